/*
 * Drives MainActivity under Robolectric, swapping in a camera that records every flash mode the
 * app sets and a MediaPlayer info provider that counts how often the beep is loaded. The flash and
 * await helpers pump the main looper while the app's flashing thread posts updates, so a test can
 * wait on the Flash button's icon to see a run start and end. The tests cover the views at launch,
 * the encoded text and torch changes, the timing of each speed, stopping a run, and turning the
 * beep off and on.
 */
package com.calvato.morsecodeflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Robolectric's camera, also keeping each flash mode the app sets, and refusing a second open
	 * while the first is held, as a phone does.
	 */
	@Implements(Camera.class)
	public static class TorchCamera extends ShadowCamera {
		/**
		 * Static, so it is shared by every camera instance and cleared in setUp; StringBuffer's
		 * synchronized appends let the test thread read what another thread writes.
		 */
		static final StringBuffer modes = new StringBuffer();
		static boolean inUse;

		@Implementation
		protected static synchronized Camera open() {
			// A second open before release throws, so a run that starts while another still holds
			// the camera fails here.
			if (inUse) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			inUse = true;
			return ShadowCamera.open();
		}

		@Implementation
		@Override
		protected void release() {
			inUse = false;
			super.release();
		}

		@Implementation
		@Override
		protected void setParameters(Camera.Parameters params) {
			// Each mode is followed by a space, so a run that lights the torch and darkens it for
			// each symbol leaves "torch off " once per symbol.
			modes.append(params.getFlashMode()).append(' ');
			super.setParameters(params);
		}
	}

	/** How often the beep was loaded, by MediaPlayer.create and by each playBeep. */
	final AtomicInteger beepLoads = new AtomicInteger();
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void setUp() {
		// The host's part: Robolectric's MediaPlayer plays a source once it is told its media info.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// Any media source other than the raw beep resource fails the test.
			assertEquals(DataSource.toDataSource(
					"android.resource://com.calvato.morsecodeflashlight/" + R.raw.beep), source);
			beepLoads.incrementAndGet();
			// A 100 ms beep with no preparation delay.
			return new MediaInfo(100, 0);
		});
		// The buffer is static and would otherwise carry modes over from an earlier test.
		TorchCamera.modes.setLength(0);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	static int art(View view) {
		// The id of the drawable the background was made from, which tells start from stop and
		// sound on from off.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Runs what the flashing thread posts, one task at a time, until done. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Twenty seconds, in nanoseconds.
		long deadline = System.nanoTime() + 20_000_000_000L;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < deadline);
			// An idle looper means the flashing thread has not posted yet, so sleep briefly;
			// otherwise run a single task so each state, such as the stop icon, can be seen before
			// a later task replaces it.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(2);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	void awaitFlashArt(int art) throws InterruptedException {
		await(() -> art(activity.btn_Flash) == art);
	}

	/** Types the message, picks the speed, presses Flash and waits for the run to end. */
	long flash(String message, RadioButton speed) throws InterruptedException {
		long begin = System.nanoTime();
		activity.et_Tekst.setText(message);
		speed.setChecked(true);
		activity.btn_Flash.performClick();
		// Waiting for stop first matters, because the button already shows start before the run
		// begins.
		awaitFlashArt(R.drawable.stop);
		awaitFlashArt(R.drawable.start);
		return System.nanoTime() - begin;
	}

	@Test
	public void launcherStartsMainActivityWithItsViews() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.calvato.morsecodeflashlight");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity started = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		for (View view : new View[] { started.et_Tekst, started.rb_Slow, started.rb_Normal, started.rb_Fast,
				started.btn_Flash, started.btn_Sound, started.sv_Scroll, started.tv_Encoded }) {
			assertTrue(view.isShown());
		}
		assertTrue(started.rb_Normal.isChecked());
		// Checking Fast unchecks Normal, so the speed buttons act as one group.
		started.rb_Fast.setChecked(true);
		assertFalse(started.rb_Normal.isChecked());
		assertEquals(R.drawable.start, art(started.btn_Flash));
		assertEquals(R.drawable.soundon, art(started.btn_Sound));
	}

	@Test
	@Config(shadows = TorchCamera.class)
	public void flashesAMessageAndStartsAnotherRun() throws Exception {
		flash("sos e", activity.rb_Fast);

		// Letters are separated by two spaces, and the word gap adds four more before the e.
		assertEquals("...  ---  ...      .  ", activity.tv_Encoded.getText().toString());
		// sos e has 3 + 3 + 3 + 1 = 10 symbols, so ten torch and off pairs.
		assertEquals("torch off ".repeat(10), TorchCamera.modes.toString());
		assertTrue(shadowOf(activity.cam).isReleased());

		flash("t", activity.rb_Fast);
		assertEquals("-  ", activity.tv_Encoded.getText().toString());

		// A quick second press runs the message again once the first run has released the camera.
		TorchCamera.modes.setLength(0);
		activity.btn_Flash.performClick();
		activity.btn_Flash.performClick();
		// The message is still t, a single symbol, so two runs leave two pairs.
		await(() -> TorchCamera.modes.toString().equals("torch off ".repeat(2)));
		await(() -> shadowOf(activity.cam).isReleased());
	}

	@Test
	public void encodedViewScrollsToItsNewestSymbols() {
		// Fifty lines overflow the scroll view; idling lets layout finish before the append.
		activity.tv_Encoded.setText("...  ---  ...  \n".repeat(50));
		shadowOf(Looper.getMainLooper()).idle();
		activity.tv_Encoded.append(".");
		assertTrue(activity.sv_Scroll.getScrollY() > 0);
	}

	@Test
	public void eachSpeedKeepsItsOwnTimings() throws Exception {
		// Held as doubles so the ratios below are not integer division.
		double slow = flash("e", activity.rb_Slow);
		double normal = flash("e", activity.rb_Normal);
		double fast = flash("e", activity.rb_Fast);

		// 900, 480 and 300 ms of lit and dark time
		assertTrue(slow / normal > 1.4);
		assertTrue(normal / fast > 1.3);
	}

	@Test
	public void stopEndsARunAndLeavingTheAppEndsTheNext() throws Exception {
		activity.et_Tekst.setText("sos sos sos");
		activity.btn_Flash.performClick();
		awaitFlashArt(R.drawable.stop);
		// Waiting for the first symbol makes the stop land in the middle of the run.
		await(() -> activity.tv_Encoded.length() > 0);
		activity.btn_Flash.performClick();
		awaitFlashArt(R.drawable.start);
		// The whole message would be far longer than 8 characters, so a short text shows the run
		// ended early.
		assertTrue(activity.tv_Encoded.length() < 8);
		assertTrue(shadowOf(activity.cam).isReleased());

		activity.btn_Flash.performClick();
		awaitFlashArt(R.drawable.stop);
		// Tearing the activity down while a run is going ends that run.
		controller.pause().stop().destroy();
		awaitFlashArt(R.drawable.start);
		assertTrue(activity.tv_Encoded.length() < 8);
		assertTrue(shadowOf(activity.cam).isReleased());
	}

	@Test
	public void soundButtonTogglesTheBeepOfEachSymbol() throws Exception {
		activity.btn_Sound.performClick();
		assertEquals(R.drawable.soundoff, art(activity.btn_Sound));
		// The baseline includes the load made when the activity created its player.
		int loads = beepLoads.get();
		flash("it", activity.rb_Fast);
		assertEquals(loads, beepLoads.get());

		activity.btn_Sound.performClick();
		assertEquals(R.drawable.soundon, art(activity.btn_Sound));
		flash("it", activity.rb_Fast);
		// i and t give three symbols, and each playBeep loads the beep once.
		assertEquals(loads + 3, beepLoads.get());
	}
}
