/*
 * Draws a full pale ring and, over it, an arc from 12 o'clock whose sweep is the progress share of
 * 360 degrees. The setter clamps progress to 0..100 and keeps it in a volatile field. It then
 * calls postInvalidate, which may be called off the UI thread, to redraw on the UI thread.
 */
package com.telrevio.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing today's share of the step target in percent (0 to 100); the progress may be set
 * from any thread.
 */
public class CircleProgressBar extends View {

	/**
	 * Protected so subclasses can restyle the ring and the arc.
	 */
	protected final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private volatile int progress;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(6 * density);
		ringPaint.setColor(0xffE0E0E0);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(6 * density);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(0xffFB8C00);
	}

	public void setProgressNotInUiThread(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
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
		// The sweep is 360 × progress / 100, so progress 25 gives a 90-degree arc ending at 3
		// o'clock.
		canvas.drawArc(bounds, -90, 360f * progress / 100f, false, arcPaint);
	}
}
