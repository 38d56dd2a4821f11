package com.telrevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.telrevio.widgets.CircleProgressBar;

/**
 * Firmware update ring: the share done (0 to 100) as an arc over a pale ring, with a line of text
 * in the middle. The ring turns green once the work is over (setCircleColor(false)).
 */
public class TasksCompletedView extends CircleProgressBar {

	private static final int COLOR_WORKING = 0xff1E88E5;
	private static final int COLOR_DONE = 0xff43A047;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String progressText = "";

	public TasksCompletedView(Context context) {
		this(context, null);
	}

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Wider than the base's 6dp; the base insets by the ring's stroke width, so the wider ring
		// still fits.
		ringPaint.setStrokeWidth(8 * density);
		arcPaint.setStrokeWidth(8 * density);
		// A butt cap ends the arc exactly at its share; a round cap would reach past both ends.
		arcPaint.setStrokeCap(Paint.Cap.BUTT);
		arcPaint.setColor(COLOR_WORKING);
		textPaint.setColor(0xff212121);
		textPaint.setTextSize(16 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress) {
		// Callable from any thread; the base clamps to 0..100 and posts the redraw.
		setProgressNotInUiThread(progress);
	}

	public void setProgressText(String text) {
		progressText = text == null ? "" : text;
		// postInvalidate, so the text may be set from any thread.
		postInvalidate();
	}

	/** true: the colour of work in progress; false: the colour of finished work. */
	public void setCircleColor(boolean working) {
		arcPaint.setColor(working ? COLOR_WORKING : COLOR_DONE);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Text is drawn after the ring so it sits on top.
		super.onDraw(canvas);
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(progressText, getWidth() / 2f, y, textPaint);
	}
}
