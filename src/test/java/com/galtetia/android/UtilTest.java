/*
 * Robolectric tests fix Util's contract. They cover device queries (DPI, ringer mute, paths) and
 * side effects (view intent, vibration, keep-screen-on). They also cover the integer-handle API
 * behind getFontFeature for fonts and bitmaps. The draw, reference and darkPixels helpers render
 * one glyph on a 40x40 bitmap and compare it with a plain Canvas drawText that uses the Paint that
 * Util.fonts holds for the same handle.
 */
package com.galtetia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilTest
{
	/**
	 * JUnit makes a new instance for each test method, so each test gets a fresh activity.
	 */
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Here nr is a size or a handle, which picks the operation, and extra is its operand.
	 */
	int feature(int nr, int which, int extra)
	{
		return Util.getFontFeature(activity, nr, which, extra);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void dpiFollowsDensity()
	{
		// The xhdpi qualifier sets density 320, which getDPI reports.
		assertEquals(320, Util.getDPI(activity));
	}

	@Test
	public void mutedUnlessRingerNormal()
	{
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertEquals(0, Util.getMuted(activity));
		am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// Silent and vibrate both count as muted; only normal gives 0.
		assertEquals(1, Util.getMuted(activity));
		am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertEquals(1, Util.getMuted(activity));
	}

	@Test
	public void paths()
	{
		assertEquals(activity.getFilesDir().getAbsolutePath(), Util.getInternalDataPath(activity));
		activity.getApplicationInfo().nativeLibraryDir = "/data/app/lib";
		assertEquals("/data/app/lib", Util.getNativeLibraryPath(activity));
	}

	@Test
	public void launchURLStartsView()
	{
		Util.launchURL(activity, "https://example.com/a");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.com/a"), intent.getData());
	}

	@Test
	public void vibrateForMilliseconds()
	{
		Util.vibrate(activity, 150);
		assertEquals(150, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void keepScreenOnFromAnotherThread() throws Exception
	{
		// The call comes from a non-UI thread, and the flag is checked only after the main looper
		// runs its pending tasks.
		Thread t = new Thread(() -> Util.keepScreenOn(activity));
		t.start();
		t.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void fonts()
	{
		int f = feature(24, Util.FNT_CREATE, 0);
		int g = feature(24, Util.FNT_CREATE, 1);
		// Font handles are consecutive here: the second create returns one more than the first.
		assertEquals(f + 1, g);
		int ascent = feature(f, Util.FNT_GETASCENT, 0);
		int descent = feature(f, Util.FNT_GETDESCENT, 0);
		assertTrue(ascent > 0 && descent > 0);
		assertTrue(feature(f, Util.FNT_GETHEIGHT, 0) >= ascent + descent);
		assertEquals(0, feature(f, Util.FNT_GETLEFT, 'W'));
		assertEquals(feature(f, Util.FNT_GETADVANCE, 'W'), feature(f, Util.FNT_GETRIGHT, 'W'));
		assertTrue(feature(f, Util.FNT_GETADVANCE, 'W') > feature(f, Util.FNT_GETADVANCE, 'i'));
		assertEquals(0, feature(f, Util.FNT_FREE, 0));
		// After FNT_FREE, the freed handle throws on use while handle g still works, and the
		// unknown selector 99 returns -1.
		assertThrows(NullPointerException.class, () -> feature(f, Util.FNT_GETASCENT, 0));
		assertTrue(feature(g, Util.FNT_GETASCENT, 0) > 0);
		assertEquals(-1, feature(f, 99, 0));
	}

	@Test
	public void bitmaps()
	{
		// This creates a 30 by 20 bitmap: the width goes in nr and the height in extra.
		int b = feature(30, Util.BMP_CREATE, 20);
		Bitmap bmp = Util.getBitmap(b);
		assertEquals(30, bmp.getWidth());
		assertEquals(20, bmp.getHeight());
		assertEquals(Bitmap.Config.ARGB_8888, bmp.getConfig());
		feature(b, Util.BMP_FREE, 0);
		// BMP_FREE recycles the bitmap and drops the handle, so getBitmap then returns null.
		assertTrue(bmp.isRecycled());
		assertNull(Util.getBitmap(b));
	}

	Bitmap draw(int f, int ch, int outline)
	{
		// The glyph is drawn at x 5 with its baseline at y 30 on a 40x40 bitmap.
		int b = feature(40, Util.BMP_CREATE, 40);
		Util.drawCharOnBitmap(activity, b, 5, 30, f, outline, ch);
		return Util.getBitmap(b);
	}

	Bitmap reference(int f, int ch, float x)
	{
		Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		new Canvas(bmp).drawText("" + (char)ch, x, 30, Util.fonts.get(f));
		return bmp;
	}

	int darkPixels(Bitmap bmp)
	{
		int[] pixels = new int[40 * 40];
		bmp.getPixels(pixels, 0, 40, 0, 0, 40, 40);
		int n = 0;
		for( int p : pixels )
		{
			// Counts pixels that are not fully transparent and whose blue channel is below 0x80.
			n += (p >>> 24) != 0 && (p & 0xff) < 0x80 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void drawChar()
	{
		int f = feature(24, Util.FNT_CREATE, 0);
		Bitmap plain = draw(f, 'H', 0);
		assertTrue(plain.sameAs(reference(f, 'H', 5)));
		// With outline 0 the glyph pixel at (7,25) is white.
		assertEquals(0xffffffff, plain.getPixel(7, 25));
		assertTrue(darkPixels(draw(f, 'H', 1)) > 0);
		// Outline 1 adds dark pixels, while outline 0 leaves none.
		assertEquals(0, darkPixels(draw(f, 'H', 0)));
		// 'J' is drawn shifted right by the ceiling of a tenth of its measured width: a width of
		// 13 gives ceil(1.3) = 2, so the reference x is 7.
		float shift = (float) Math.ceil(Util.fonts.get(f).measureText("J") / 10);
		assertTrue(draw(f, 'J', 0).sameAs(reference(f, 'J', 5 + shift)));
	}
}
