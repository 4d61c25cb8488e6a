/*
 * Provides static helpers for a caller holding an Activity: device facts such as DPI, ringer state
 * and paths, opening a URL, vibrating, keeping the screen on, and a handle-based store of fonts
 * and bitmaps. The fonts and bitmaps live in two shared static Vectors, and a handle is the index
 * returned when the item is created. getFontFeature dispatches on a feature code. A font and a
 * bitmap must be created before drawCharOnBitmap or getBitmap use their handles.
 */
package com.galtetia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.util.Vector;

public class Util
{
	/**
	 * Feature codes for getFontFeature's switch; the last two create and free bitmaps rather than
	 * fonts.
	 */
	static final int FNT_CREATE  = 0;
	static final int FNT_FREE    = 1;
	static final int FNT_GETASCENT = 2;
	static final int FNT_GETDESCENT = 3;
	static final int FNT_GETHEIGHT = 4;
	static final int FNT_GETADVANCE = 5;
	static final int FNT_GETLEFT = 6;
	static final int FNT_GETRIGHT = 7;
	static final int BMP_CREATE  = 8;
	static final int BMP_FREE    = 9;

	/**
	 * Freed slots are set to null rather than removed, so the indices of later handles never
	 * shift.
	 */
	static Vector<TextPaint> fonts = new Vector<TextPaint>();
	static Vector<Bitmap> bitmaps = new Vector<Bitmap>();

	static int getDPI(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.densityDpi;
	}

	static int getMuted(Activity activity)
	{
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate ringer modes both report muted as 1.
		return am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ? 0 : 1;
	}

	static String getInternalDataPath(Activity activity)
	{
		return activity.getFilesDir().getAbsolutePath();
	}

	static String getNativeLibraryPath(Activity activity)
	{
		return activity.getApplicationInfo().nativeLibraryDir;
	}

	static void launchURL(Activity activity, String urlString)
	{
		Uri uri = Uri.parse(urlString);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW,uri);
		activity.startActivity(launchBrowser);
	}

	static void vibrate(Activity activity, int milliseconds)
	{
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	static void keepScreenOn(Activity activity)
	{
		final Window w = activity.getWindow();
		if( w != null )
		{
			// The flag is added through runOnUiThread, so this method can be called from a non-UI
			// thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		}
	}

	static int getFontFeature(Activity activity, int nr, int feature, int extra)
	{
		switch( feature )
		{
			// nr is reused as the text size and a nonzero extra selects bold; the third font
			// created gets handle 2.
			case FNT_CREATE:
			{
				int size = nr;
				boolean bolder = extra != 0;

				Typeface typeface = bolder ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
				TextPaint tp = new TextPaint();
				tp.setTypeface(typeface);
				tp.setTextSize(size);
				tp.setColor(Color.WHITE);
				tp.setAntiAlias(true);
				tp.setSubpixelText(true);
				fonts.add(tp);

				return fonts.size() - 1;
			}
			case FNT_FREE:
			{
				fonts.set(nr,null);

				return 0;
			}
			case FNT_GETASCENT:
			{
				Paint.FontMetrics fm = fonts.get(nr).getFontMetrics();

				// Ascent is negative above the baseline, so it is negated before ceil rounds up,
				// e.g. -11.2 gives 12.
				return (int) Math.ceil(-fm.ascent);
			}
			case FNT_GETDESCENT:
			{
				Paint.FontMetrics fm = fonts.get(nr).getFontMetrics();

				return (int) Math.ceil(fm.descent);
			}
			case FNT_GETHEIGHT:
			{
				Paint.FontMetrics fm = fonts.get(nr).getFontMetrics();

				// Top to bottom covers the font's full extent, which can exceed ascent plus
				// descent.
				return (int) Math.ceil(fm.bottom - fm.top);
			}
			case FNT_GETLEFT:
			{
				return 0;
			}
			// The right edge is reported as the advance width of the single character extra, and
			// the left edge is always 0.
			case FNT_GETRIGHT:
			case FNT_GETADVANCE:
			{
				int ch = extra;
				float[] charWidth = new float[1];
				fonts.get(nr).getTextWidths("" + (char)ch,charWidth);

				return (int) Math.ceil(charWidth[0]);
			}
			case BMP_CREATE:
			{
				// nr and extra are reused as the width and height of a 32-bit ARGB bitmap.
				int w = nr;
				int h = extra;
				Bitmap bmp = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
				bitmaps.add(bmp);

				return bitmaps.size() - 1;
			}
			case BMP_FREE:
			{
				int bmpnumber = nr;
				bitmaps.get(bmpnumber).recycle();
				bitmaps.set(bmpnumber,null);

				return 0;
			}
			default:
			{
				return -1;
			}
		}
	}

	static int drawCharOnBitmap(Activity activity, int bmpnumber, int x, int y, int fontnumber, int outline, int ch)
	{
		Bitmap bmp = bitmaps.get(bmpnumber);

		Canvas canvas = new Canvas(bmp);

		TextPaint font = fonts.get(fontnumber);

		// shift letter J right by a tenth of its width
		if( (char)ch == 'J' )
		{
			float[] charWidth = new float[1];
			font.getTextWidths("" + (char)ch,charWidth);
			// A width of 14.0 gives ceil(1.4), which shifts x by 2 pixels.
			x += Math.ceil(charWidth[0]/10);
		}

		// The shadow is set on the shared TextPaint, so it stays on that font until a later call
		// changes it; radius 1 with zero offset draws a black halo.
		if( outline != 0 ) {
			font.setShadowLayer(1,0,0,Color.BLACK);
		}
		else
		{
			font.clearShadowLayer();
		}
		// x is the left edge and y is the text baseline.
		canvas.drawText("" + (char)ch, x, y, font);

		return 0;
	}

	static Bitmap getBitmap(int bmpnumber)
	{
		// Returns the stored bitmap itself, so the caller sees the pixels drawn into it.
		return bitmaps.get(bmpnumber);
	}
}
