/*
 * Draws a ring with a quarter-circle bar that turns while spinning, plus a centred line of text. A
 * self-reposting Runnable advances the angle and redraws every 30 ms while the spinning flag
 * holds. Window detach drops the queued step, and attach restarts it if the flag is still set.
 */
package com.telrevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round busy indicator: a rim with an arc that turns while spinning, and a line of text in the
 * middle (search and sync state).
 */
public class ProgressWheel extends View {

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private String text = "";
	private boolean spinning;
	private int angle;

	private final Runnable spinStep = new Runnable() {
		@Override
		public void run() {
			if (spinning) {
				// Each step adds 10 degrees and wraps at 360 (350 becomes 0), so a full turn is 36
				// steps, about one second at 30 ms apart.
				angle = (angle + 10) % 360;
				invalidate();
				postDelayed(this, 30);
			}
		}
	};

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(4 * density);
		rimPaint.setColor(0x331E88E5);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(4 * density);
		barPaint.setColor(0xff1E88E5);
		textPaint.setColor(0xff212121);
		textPaint.setTextSize(14 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	public void spin() {
		if (!spinning) {
			spinning = true;
			// Dropping any queued step first keeps a single chain of steps, so the bar does not
			// turn at double speed.
			removeCallbacks(spinStep);
			post(spinStep);
		}
	}

	public void stopSpinning() {
		spinning = false;
		removeCallbacks(spinStep);
		// Reset to 0 so the next spin starts the bar at the top.
		angle = 0;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(spinStep);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (spinning) {
			post(spinStep);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = rimPaint.getStrokeWidth();
		// Inset by the stroke width on each side so the stroke, drawn centred on the oval's edge,
		// stays inside the view.
		float size = Math.min(getWidth(), getHeight()) - 2 * inset;
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		bounds.set(left, top, left + size, top + size);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (spinning) {
			// Canvas angles start at 3 o'clock, so minus 90 puts the bar's start at 12 o'clock
			// when angle is 0.
			canvas.drawArc(bounds, angle - 90, 90, false, barPaint);
		}
		// ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
		// the glyphs sit centred on the middle.
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, getWidth() / 2f, y, textPaint);
	}
}
