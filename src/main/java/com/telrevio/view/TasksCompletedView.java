package com.telrevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Firmware update ring: the share done (0 to 100) as an arc over a pale ring, with a line of text
 * in the middle. The ring turns green once the work is over (setCircleColor(false)).
 */
public class TasksCompletedView extends View {

	private static final int COLOR_WORKING = 0xff1E88E5;
	private static final int COLOR_DONE = 0xff43A047;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress;
	private String progressText = "";

	public TasksCompletedView(Context context) {
		this(context, null);
	}

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(8 * density);
		ringPaint.setColor(0xffE0E0E0);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(8 * density);
		arcPaint.setColor(COLOR_WORKING);
		textPaint.setColor(0xff212121);
		textPaint.setTextSize(16 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	public void setProgressText(String text) {
		progressText = text == null ? "" : text;
		postInvalidate();
	}

	/** true: the colour of work in progress; false: the colour of finished work. */
	public void setCircleColor(boolean working) {
		arcPaint.setColor(working ? COLOR_WORKING : COLOR_DONE);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = ringPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight()) - 2 * inset;
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		bounds.set(left, top, left + size, top + size);
		canvas.drawArc(bounds, 0, 360, false, ringPaint);
		canvas.drawArc(bounds, -90, 360f * progress / 100f, false, arcPaint);
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(progressText, getWidth() / 2f, y, textPaint);
	}
}
