package com.telrevio.moldel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * One character drawn as the band's 1-bit glyph, 16 dots high: 8 dots wide (16 bytes) when
 * size is below 16, else 16 dots wide (32 bytes). Rows go top to bottom, each row's bytes left
 * to right, the leftmost dot in the highest bit.
 */
public class PebbleBitmap {

	private static final int HEIGHT = 16;
	private static Typeface typeface;

	public byte[] data;

	public static PebbleBitmap fromString(Context context, String text, int size, int threshold) {
		// size only picks the cell width: below 16 gives 8 dots, 16 and up gives 16. The text is
		// always drawn 16 px high.
		int width = size < 16 ? 8 : 16;
		Bitmap bitmap = Bitmap.createBitmap(width, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A white background makes untouched pixels read as dark 0, so they stay unset.
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(HEIGHT);
		paint.setTypeface(getTypeface(context));
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Centres the line box: baseline = (16 - (descent - ascent)) / 2 - ascent; with ascent -15
		// and descent 4 that is -1.5 + 15 = 13.5. Text wider than the cell is cut off at the
		// right.
		canvas.drawText(text, 0, (HEIGHT - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent, paint);

		PebbleBitmap glyph = new PebbleBitmap();
		// 1 byte per row for 8 dots, 2 for 16, so data is 16 or 32 bytes.
		int rowBytes = width / 8;
		glyph.data = new byte[rowBytes * HEIGHT];
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = bitmap.getPixel(x, y);
				// 0 for white and 255 for black, from the mean of the three colour channels.
				int dark = 255 - (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
				// a dot is set when the pixel is darker than threshold (1 = any ink)
				if (dark >= Math.max(threshold, 1)) {
					// x / 8 picks the byte of the row and x % 8 the bit from the top: x = 10 sets
					// 0x20 of the row's second byte.
					glyph.data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		// Only the dot bytes are kept; the drawing bitmap is freed here.
		bitmap.recycle();
		return glyph;
	}

	/**
	 * synchronized so that calls at the same moment load the font once and all share it.
	 */
	private static synchronized Typeface getTypeface(Context context) {
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), "chinese.TTF");
			} catch (RuntimeException e) {
				// A missing or unreadable font asset falls back to the default typeface, which is
				// then kept, so the asset is not tried again.
				typeface = Typeface.DEFAULT;
			}
		}
		return typeface;
	}
}
