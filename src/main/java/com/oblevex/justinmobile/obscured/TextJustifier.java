/*
 * Finds how much of a line fits a width, measuring each word with the given paint.
 */
package com.oblevex.justinmobile.obscured;

import android.graphics.Paint;

final class TextJustifier
{
	private TextJustifier() {}

	/**
	 * Returns {part, leftover}: the longest run of whole words from the line's start that fits the
	 * width (at least one word), with the space after it when words follow, and the width left over.
	 * When the rest of the line fits, the part is the whole line and the leftover Float.MIN_VALUE.
	 */
	static Object[] justify(String line, Paint paint, float spaceWidth, float availableWidth)
	{
		String[] words = line.split(" ");
		float width = paint.measureText(words[0]);
		int end = words[0].length();
		for (int i = 1; i < words.length; i++)
		{
			float wordWidth = paint.measureText(words[i]);
			if (width + spaceWidth + wordWidth > availableWidth)
			{
				// e.g. words 10 wide, space 5, width 30: "ab cd" fits at 25, "ef" would reach 40,
				// so the part is "ab cd " and the leftover 5. The first word is always kept, so
				// the leftover can be negative.
				return new Object[] { line.substring(0, end + 1), Float.valueOf(availableWidth - width) };
			}
			width += spaceWidth + wordWidth;
			end += 1 + words[i].length();
		}
		// Float.MIN_VALUE is the smallest positive float, not a negative one.
		return new Object[] { line, Float.valueOf(Float.MIN_VALUE) };
	}
}
