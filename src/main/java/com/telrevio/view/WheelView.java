/*
 * Draws the gallery's children first, then two lines one item apart around the vertical centre,
 * framing the selected row.
 */
package com.telrevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The picker wheel: a {@link TosGallery} that marks the selected row in its middle with two lines.
 */
public class WheelView extends TosGallery {

	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(0xff1e90ff);
		mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// With a height of 200 and 40-pixel items, the lines fall at y 80 and 120.
		float half = getItemHeight() / 2f;
		float center = getHeight() / 2f;
		canvas.drawLine(0, center - half, getWidth(), center - half, mLinePaint);
		canvas.drawLine(0, center + half, getWidth(), center + half, mLinePaint);
	}
}
