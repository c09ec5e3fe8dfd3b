/*
 * Reads typed text, encodes it with Data.convertNameToMorse and plays it on the camera torch, with
 * an optional beep, while echoing each symbol into a scrolling text view. Pressing Flash starts a
 * background thread that takes cameraLock, picks the dot and dash times from the speed radio
 * buttons, turns the button into a stop control, opens the camera and walks the encoded string one
 * character at a time. The volatile needToExit flag, set by the stop button or by onDestroy, cuts
 * the walk short; afterwards the camera is released, the lock freed and the button restored.
 */
package com.calvato.morsecodeflashlight;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public class MainActivity extends Activity {

	Button btn_Flash;
	Button btn_Sound;
	EditText et_Tekst;
	RadioButton rb_Slow;
	RadioButton rb_Normal;
	RadioButton rb_Fast;
	TextView tv_Encoded;

	ScrollView sv_Scroll;
	MediaPlayer mp;
	Camera cam;
	Parameters params;

	int defaultShort = 100;
	int defaultLong = 400;

	int normalShort = 90;
	int normalLong = 300;

	/**
	 * Fast halves the default times (50 and 200 ms) and slow multiplies them by 15/10 (150 and 600
	 * ms); the integer division is exact for these defaults.
	 */
	int fastShort = (defaultShort / 2);
	int fastLong = (defaultLong / 2);

	int slowShort = ((defaultShort * 15) / 10);
	int slowLong = ((defaultLong * 15) / 10);

	/**
	 * Set by each run from the checked radio button; speedShort is also the dark gap after every
	 * flash. If no button is checked they keep their earlier values, which are 0 on the first run.
	 */
	int speedShort;
	int speedLong;

	/**
	 * Volatile because the UI thread sets it and the flashing thread reads it before each
	 * character.
	 */
	volatile boolean needToExit = false;

	boolean sound = true;

	/**
	 * Held by a run from its start until it has released the camera, so a second run, from a quick
	 * second press or a new screen, waits instead of opening the camera while it is in use.
	 */
	static final ReentrantLock cameraLock = new ReentrantLock();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mp = new MediaPlayer();
		mp.setLooping(true);
		mp.release();
		// The player from R.raw.beep is the one kept; playBeep resets and reloads it before each
		// beep.
		mp = MediaPlayer.create(this, R.raw.beep);

		btn_Flash = findViewById(R.id.btn_Flash);
		btn_Sound = findViewById(R.id.btn_Sound);
		et_Tekst = findViewById(R.id.et_Tekst);
		rb_Slow = findViewById(R.id.rb_Slow);
		rb_Normal = findViewById(R.id.rb_Normal);
		rb_Fast = findViewById(R.id.rb_Fast);
		tv_Encoded = findViewById(R.id.tv_Encoded);
		sv_Scroll = findViewById(R.id.sv_Scroll);

		btn_Flash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startFlashing();
			}
		});

		btn_Sound.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sound) {
					sound = false;
					btn_Sound.setBackgroundResource(R.drawable.soundoff);
				} else {
					sound = true;
					btn_Sound.setBackgroundResource(R.drawable.soundon);
				}
			}
		});

		tv_Encoded.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Scrolls to the bottom after each appended symbol, so the newest output stays in
				// view.
				sv_Scroll.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Makes a running flash thread skip its remaining characters and release the camera.
		needToExit = true;
		this.finish();
		super.onDestroy();
	}

	/**
	 * reset() returns the player to idle so the data source can be set again; prepare() loads the
	 * beep before it starts, and doFlash stops it when the torch goes off.
	 */
	public void playBeep() throws IOException {
		mp.reset();
		mp.setDataSource(this,
				Uri.parse("android.resource://com.calvato.morsecodeflashlight/"
						+ R.raw.beep));
		mp.prepare();
		mp.start();
	}

	/**
	 * Keeps the torch on for speed ms, then off for speedShort, so a dash at normal speed takes
	 * 300 + 90 = 390 ms. Needs cam and params opened by startFlashing.
	 */
	public void doFlash(int speed) throws InterruptedException {
		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		cam.setParameters(params);
		Thread.sleep(speed);
		mp.stop();

		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		cam.setParameters(params);
		Thread.sleep(speedShort);
	}

	// this function is executed when the user presses the "Flash"-button
	private void startFlashing() {

		final Handler handler = new Handler();

		Runnable r = new Runnable() {

			@Override
			public void run() {
				// Waits for any earlier run to release the camera; the lock is held until after
				// cam.release() below.
				cameraLock.lock();

				// handler was created on the UI thread in startFlashing, so posted view changes
				// run there.
				handler.post(new Runnable() {

					@Override
					public void run() {
						tv_Encoded.setText("");
					}
				});

				// choose flashing speed
				if (rb_Slow.isChecked()) {
					speedShort = slowShort;
					speedLong = slowLong;
				}

				if (rb_Normal.isChecked()) {
					speedShort = normalShort;
					speedLong = normalLong;
				}

				if (rb_Fast.isChecked()) {
					speedShort = fastShort;
					speedLong = fastLong;
				}

				runOnUiThread(new Runnable() {
					public void run() {
						btn_Flash.setBackgroundResource(R.drawable.stop);
						// While running, a press only sets needToExit and does not start a second
						// run.
						btn_Flash.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								needToExit = true;
							}
						});
					}
				});

				// Initialize camera parameters
				cam = Camera.open();
				params = cam.getParameters();
				cam.startPreview();

				String tekst = et_Tekst.getText().toString().toUpperCase();

				tekst = Data.convertNameToMorse(tekst);

				// start flashing
				for (int j = 0; j < tekst.length(); j++) {

					// check if the user has pressed the stop button
					if (needToExit) {
						Thread.currentThread().interrupt();
					}

					// After a stop the loop skips the remaining characters instead of leaving, so
					// the cleanup below always runs.
					if (!needToExit) {
						String l = Character.toString(tekst.charAt(j));

						try {

							// print and "flash" a dash
							if (l.equals("-")) {
								// print
								handler.post(new Runnable() {
									public void run() {
										tv_Encoded.append("-");
									}
								});

								// then flash
								if (sound)
									playBeep();
								doFlash(speedLong);
							}

							// print and "flash" a dot
							else if (l.equals(".")) {
								// print
								handler.post(new Runnable() {
									public void run() {
										tv_Encoded.append(".");
									}
								});

								// then flash
								if (sound)
									playBeep();
								doFlash(speedShort);
							}

							// if there's no dash or dot, it'll print and wait
							// between the letters of the alphabet in morse code
							else {
								// print
								handler.post(new Runnable() {
									public void run() {
										tv_Encoded.append("  ");
									}
								});
								Thread.sleep(speedLong);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The camera is released before the lock is freed, so a waiting run can open it.
				cam.stopPreview();
				cam.release();
				// Cleared before unlocking so the next run does not start with a stop already
				// pending.
				needToExit = false;
				cameraLock.unlock();

				runOnUiThread(new Runnable() {
					public void run() {
						btn_Flash.setBackgroundResource(R.drawable.start);
						// Restores the start listener so the next press begins a new run.
						btn_Flash.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								startFlashing();
							}
						});
					}
				});
			}
		};
		// The run sleeps between flashes, so it works on its own thread to keep the screen
		// responsive.
		new Thread(r).start();
	}
}
