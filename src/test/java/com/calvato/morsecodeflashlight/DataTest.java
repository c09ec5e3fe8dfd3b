/*
 * Checks Data.convertNameToMorse on a sentence with every letter and digit, and on characters
 * outside its table.
 */
package com.calvato.morsecodeflashlight;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	@Test
	public void encodesEveryLetterAndDigitAndSpaces() {
		assertEquals("-+....+.+++--.-+..-+..+-.-.+-.-+++-...+.-.+---+.--+-.+++..-.+---+-..-+++"
				+ ".---+..-+--+.--.+...+++---+...-+.+.-.+++-+....+.+++.-..+.-+--..+-.--+++-..+---+--.+++"
				+ "-----+.----+..---+...--+....-+.....+-....+--...+---..+----.+",
				Data.convertNameToMorse("THE QUICK BROWN FOX JUMPS OVER THE LAZY DOG 0123456789"));
	}

	@Test
	public void passesOtherCharactersThrough() {
		// S becomes ... and T becomes -, each followed by +, while ?, the lowercase a and ! come
		// out unchanged with no + after them.
		assertEquals("...+?-+a!", Data.convertNameToMorse("S?Ta!"));
	}
}
