package com.telrevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telrevio.moldel.SleepStatusFlag;

import java.util.ArrayList;
import java.util.List;

/**
 * Last night's sleep as a row of bars, one per sleep phase: a bar's width is its share of the
 * night, its height its value (deep sleep higher and darker than light sleep), with the labels
 * under the bars. Touching a bar reports that phase; lifting the finger reports the release.
 */
public class BarView extends View {

	public interface OnBarClickListener {
		/**
		 * @param data      the phase's length in minutes
		 * @param flag      true for deep sleep
		 * @param startTime minutes from the start of the night to the start of the phase
		 */
		public void onBarClick(int data, boolean flag, int startTime);
	}

	public interface onBarClickUpListener {
		public void onBarClickUP();
	}

	/**
	 * A phase with no SleepStatusFlag at its index is drawn as light sleep.
	 */
	private static final int COLOR_DEEP = 0xff3949AB;
	private static final int COLOR_LIGHT = 0xff90CAF9;

	private List<Integer> dataList = new ArrayList<Integer>();
	private int maxValue = 100;
	private List<String> bottomTexts = new ArrayList<String>();
	private List<Integer> barWidths = new ArrayList<Integer>();
	private List<SleepStatusFlag> sleeps = new ArrayList<SleepStatusFlag>();
	private OnBarClickListener barClickListener;
	private onBarClickUpListener barClickUpListener;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Index of the bar under the finger, or -1 for none. That bar is drawn translucent.
	 */
	private int touched = -1;

	public BarView(Context context) {
		this(context, null);
	}

	public BarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(0xff616161);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setOnBarClickListener(OnBarClickListener l) {
		barClickListener = l;
	}

	public void setOnBarClickListenerUp(onBarClickUpListener l) {
		barClickUpListener = l;
	}

	/** The bars' heights; max is the value of a full-height bar. */
	public void setDataList(ArrayList<Integer> data, int max) {
		// The list is kept, not copied, so later changes to it show on the next redraw. A max of 0
		// or less becomes 1, so onDraw never divides by zero.
		dataList = data == null ? new ArrayList<Integer>() : data;
		maxValue = max <= 0 ? 1 : max;
		invalidate();
	}

	/** Labels under the bars, the bars' widths and the sleep phases they stand for. */
	public void setButtonTextAndWidth(ArrayList<String> texts, ArrayList<Integer> widths,
			ArrayList<SleepStatusFlag> sleepFlags) {
		bottomTexts = texts == null ? new ArrayList<String>() : texts;
		barWidths = widths == null ? new ArrayList<Integer>() : widths;
		sleeps = sleepFlags == null ? new ArrayList<SleepStatusFlag>() : sleepFlags;
		invalidate();
	}

	private int barCount() {
		// Only indexes present in both heights and widths are drawn. Extra entries in either list
		// are ignored.
		return Math.min(dataList.size(), barWidths.size());
	}

	/** Pixels per unit of bar width, so that all bars fill the view's width. */
	private float widthScale() {
		long total = 0;
		for (int i = 0; i < barCount(); i++) {
			total += barWidths.get(i);
		}
		// Widths are relative: 30, 90 and 60 in a 360 px view give scale 2, so the bars are 60,
		// 180 and 120 px. No bars or a zero total gives scale 0.
		return total <= 0 ? 0 : getWidth() / (float) total;
	}

	private int barAt(float x) {
		float scale = widthScale();
		float left = 0;
		for (int i = 0; i < barCount(); i++) {
			float right = left + barWidths.get(i) * scale;
			// The left edge is inside and the right edge outside, so a border belongs to the
			// right-hand bar. Past the last bar this gives -1.
			if (x >= left && x < right) {
				return i;
			}
			left = right;
		}
		return -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A bottom strip 1.5 text sizes high is kept for the labels.
		float textHeight = textPaint.getTextSize() * 1.5f;
		float chartHeight = getHeight() - textHeight;
		float scale = widthScale();
		float left = 0;
		for (int i = 0; i < barCount(); i++) {
			float right = left + barWidths.get(i) * scale;
			boolean deep = i < sleeps.size() && sleeps.get(i).isDeepFlag();
			barPaint.setColor(deep ? COLOR_DEEP : COLOR_LIGHT);
			// setColor also sets alpha, so the alpha has to be set after it.
			barPaint.setAlpha(i == touched ? 160 : 255);
			// Height is value / maxValue of the chart area: 30 of max 60 in a 200 px chart gives
			// top 100.
			float top = chartHeight - chartHeight * dataList.get(i) / maxValue;
			canvas.drawRect(left, top, right, chartHeight, barPaint);
			if (i < bottomTexts.size()) {
				String text = bottomTexts.get(i);
				// The label starts at the bar's left edge. It is pulled left so it ends inside the
				// view, but never starts before x = 0.
				float x = Math.max(0, Math.min(left, getWidth() - textPaint.measureText(text)));
				canvas.drawText(text, x, getHeight() - textPaint.descent(), textPaint);
			}
			left = right;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int i = barAt(event.getX());
			// A finger moving within one bar reports once. Only bars with a sleep phase report.
			// Moving off all bars keeps the last one highlighted.
			if (i != touched && i >= 0 && i < sleeps.size()) {
				touched = i;
				invalidate();
				if (barClickListener != null) {
					barClickListener.onBarClick(sleeps.get(i).getTime(),
							sleeps.get(i).isDeepFlag(), sleeps.get(i).getStartTime());
				}
			}
			// Returning true on DOWN keeps the following MOVE and UP events coming to this view.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling always reports, even when no bar was touched.
			touched = -1;
			invalidate();
			if (barClickUpListener != null) {
				barClickUpListener.onBarClickUP();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
