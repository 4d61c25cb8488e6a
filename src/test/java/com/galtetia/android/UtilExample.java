/*
 * Prints the activity's DPI, mute state and data path, then builds one font and one bitmap handle
 * through getFontFeature. It sizes the bitmap from summed character advances and the font height,
 * and draws each character at a running x with the baseline at the ascent. It thresholds each
 * pixel into a row of text, then frees the bitmap handle before the font handle.
 */
package com.galtetia.android;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Does the native game's part: renders a line of text through Util and prints it in '#'.
@RunWith(RobolectricTestRunner.class)
public class UtilExample
{
	@Test
	public void render()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		System.out.println("dpi " + Util.getDPI(activity));
		System.out.println("muted " + Util.getMuted(activity));
		System.out.println("data " + Util.getInternalDataPath(activity));
		Util.keepScreenOn(activity);

		String text = System.getProperty("text", "Sailor");
		int font = Util.getFontFeature(activity, 24, Util.FNT_CREATE, 0);
		// Width is the sum of each character's advance, so the bitmap fits the whole string.
		int width = 0;
		for( char ch : text.toCharArray() )
		{
			width += Util.getFontFeature(activity, font, Util.FNT_GETADVANCE, ch);
		}
		int height = Util.getFontFeature(activity, font, Util.FNT_GETHEIGHT, 0);
		int ascent = Util.getFontFeature(activity, font, Util.FNT_GETASCENT, 0);
		// For BMP_CREATE the first slot carries the width and extra carries the height, and the
		// result is a bitmap handle.
		int bmp = Util.getFontFeature(activity, width, Util.BMP_CREATE, height);
		int x = 0;
		for( char ch : text.toCharArray() )
		{
			// A y of ascent puts the baseline ascent rows down, so the tallest glyph tops reach
			// row 0; the 1 is the outline argument.
			Util.drawCharOnBitmap(activity, bmp, x, ascent, font, 1, ch);
			x += Util.getFontFeature(activity, font, Util.FNT_GETADVANCE, ch);
		}

		Bitmap bitmap = Util.getBitmap(bmp);
		for( int y = 0; y < height; y++ )
		{
			StringBuilder row = new StringBuilder();
			for( int i = 0; i < width; i++ )
			{
				// Reads the green channel (bits 8 to 15): a white pixel 0xffffffff gives 0xff,
				// above 0x7f, so it prints '#'.
				row.append(((bitmap.getPixel(i, y) >> 8) & 0xff) > 0x7f ? '#' : ' ');
			}
			System.out.println(row);
		}
		Util.getFontFeature(activity, bmp, Util.BMP_FREE, 0);
		Util.getFontFeature(activity, font, Util.FNT_FREE, 0);
	}
}
