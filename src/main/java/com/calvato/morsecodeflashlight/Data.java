/*
 * Encodes upper-case text as a Morse string of dots and dashes, ending each letter or digit with
 * '+' and turning each space into '++'; other characters are left as they are.
 */
package com.calvato.morsecodeflashlight;

import android.util.Log;

public class Data {

	public static String convertNameToMorse(String text) {
		
		// Each replacement writes only '.', '-' and '+', which no later pattern matches, so the
		// order of the chain cannot encode its own output twice; for example "SOS" becomes
		// "...+---+...+". Lower-case letters are not matched, so the caller upper-cases first.
		String replaced = text.replaceAll(" ", "++").replaceAll("A",".-+")
				.replaceAll("B","-...+").replaceAll("C","-.-.+").replaceAll("D","-..+").replaceAll("E",".+")
				.replaceAll("F","..-.+").replaceAll("G","--.+").replaceAll("H","....+").replaceAll("I","..+")
				.replaceAll("J",".---+").replaceAll("K","-.-+").replaceAll("L",".-..+").replaceAll("M","--+")
				.replaceAll("N","-.+").replaceAll("O","---+").replaceAll("P",".--.+").replaceAll("Q","--.-+")
				.replaceAll("R",".-.+").replaceAll("S","...+").replaceAll("T","-+").replaceAll("U","..-+")
				.replaceAll("V","...-+").replaceAll("W",".--+").replaceAll("X","-..-+").replaceAll("Y","-.--+")
				.replaceAll("Z","--..+").replaceAll("0","-----+").replaceAll("1",".----+").replaceAll("2","..---+")
				.replaceAll("3","...--+").replaceAll("4","....-+").replaceAll("5",".....+").replaceAll("6","-....+")
				.replaceAll("7","--...+").replaceAll("8","---..+").replaceAll("9","----.+");
		
		Log.e("replaced",replaced);
		return replaced;
	}
}
