/*
 * Lays out WheelViews side by side, each fed a NumberAdapter of padded numbers, and reads their
 * selected positions back as a Date. The constructor builds hour and minute wheels with a colon
 * between them and turns them to the current time. setType(DATE) replaces these, once, with year,
 * month and day wheels. fitDays keeps the day wheel's count equal to the chosen month's length; it
 * runs when a year or month wheel settles, in setDate and in getDate.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.view.TosGallery;
import com.telrevio.view.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * Time picker made of two wheels, hours (0 to 23) and minutes (0 to 59); it starts at the current
 * time. Type DATE puts year, month and day wheels in their place, the day wheel as long as the month.
 */
public class DatetimePickerView extends LinearLayout {

	public enum Type {
		TIME, DATE
	}

	/**
	 * Year wheel position p stands for FIRST_YEAR + p.
	 */
	private static final int FIRST_YEAR = 1900;

	private Type type = Type.TIME;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private NumberAdapter dayAdapter;

	public DatetimePickerView(Context context) {
		this(context, null);
	}

	public DatetimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		hourWheel = addWheel(context, new NumberAdapter(context, 24, ""));
		TextView colon = new TextView(context);
		colon.setText(":");
		colon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		colon.setTextColor(Color.BLACK);
		addView(colon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		minuteWheel = addWheel(context, new NumberAdapter(context, 60, ""));
		Calendar now = Calendar.getInstance();
		set(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}

	/**
	 * Cyclic, with unselected rows at 0.3 alpha; zero width with weight 1 makes all wheels share
	 * the row's width equally.
	 */
	static WheelView addWheel(LinearLayout parent, Context context, BaseAdapter adapter) {
		WheelView wheel = new WheelView(context);
		wheel.setScrollCycle(true);
		wheel.setUnselectedAlpha(0.3f);
		wheel.setAdapter(adapter);
		parent.addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	private WheelView addWheel(Context context, BaseAdapter adapter) {
		return addWheel(this, context, adapter);
	}

	public void setType(Type type) {
		this.type = type == null ? Type.TIME : type;
		if (this.type == Type.DATE && yearWheel == null) {
			// Drops the hour wheel, the colon and the minute wheel; the yearWheel check makes this
			// happen only once.
			removeAllViews();
			Context context = getContext();
			Calendar now = Calendar.getInstance();
			// Runs from FIRST_YEAR through the current year: the count is that year minus
			// FIRST_YEAR, plus 1.
			yearWheel = addWheel(context, new NumberAdapter(context, FIRST_YEAR,
					now.get(Calendar.YEAR) - FIRST_YEAR + 1, ""));
			yearWheel.setScrollCycle(false);
			// Positions 0..11, shown as 01..12, match the zero-based Calendar.MONTH.
			monthWheel = addWheel(context, new NumberAdapter(context, 1, 12, ""));
			dayAdapter = new NumberAdapter(context, 1, 31, "");
			dayWheel = addWheel(context, dayAdapter);
			// A new year or month can change the month's length, so the days are refitted once
			// either wheel settles.
			TosGallery.OnEndFlingListener fit = new TosGallery.OnEndFlingListener() {
				@Override
				public void onEndFling(TosGallery v) {
					fitDays();
				}
			};
			yearWheel.setOnEndFlingListener(fit);
			monthWheel.setOnEndFlingListener(fit);
			setDate(now.getTime());
		}
	}

	/** Turns the wheels to the given day (DATE) or time of day (TIME). */
	public void setDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if (type != Type.DATE) {
			set(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
			return;
		}
		yearWheel.setSelection(cal.get(Calendar.YEAR) - FIRST_YEAR);
		monthWheel.setSelection(cal.get(Calendar.MONTH));
		// Year and month are set first, so the day count matches that month before the day is
		// chosen; day 31 becomes position 30.
		fitDays();
		dayWheel.setSelection(cal.get(Calendar.DAY_OF_MONTH) - 1);
	}

	/** Gives the day wheel as many days as the chosen month has, keeping the day where it fits. */
	private void fitDays() {
		Calendar cal = Calendar.getInstance();
		// clear() drops the current time fields, and day 1 keeps set() from rolling into the next
		// month; getActualMaximum then gives 28 to 31.
		cal.clear();
		cal.set(FIRST_YEAR + yearWheel.getSelectedItemPosition(), monthWheel.getSelectedItemPosition(), 1);
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Clamped before the count shrinks: position 30 (day 31) in a 30-day month becomes 29.
		// setCount then notifies the wheel, which clamps and lays out again.
		dayWheel.setSelection(Math.min(dayWheel.getSelectedItemPosition(), days - 1));
		dayAdapter.setCount(days);
	}

	/** Turns the wheels to the given hour of the day and minute. */
	public void set(int hour, int minute) {
		// The cyclic wheels wrap out-of-range values: hour 25 selects 1, and -1 selects 23.
		hourWheel.setSelection(hour);
		minuteWheel.setSelection(minute);
	}

	/** Today at the chosen hour and minute, or (DATE) the chosen day at midnight. */
	public Date getDate() {
		Calendar cal = Calendar.getInstance();
		if (type == Type.DATE) {
			fitDays();
			cal.clear();
			cal.set(FIRST_YEAR + yearWheel.getSelectedItemPosition(), monthWheel.getSelectedItemPosition(),
					dayWheel.getSelectedItemPosition() + 1);
			return cal.getTime();
		}
		cal.set(Calendar.HOUR_OF_DAY, hourWheel.getSelectedItemPosition());
		cal.set(Calendar.MINUTE, minuteWheel.getSelectedItemPosition());
		// Seconds and milliseconds are zeroed; the date part stays today's.
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/** Two-digit numbers first .. first+count-1 (first 0 unless given), each followed by suffix. */
	static class NumberAdapter extends BaseAdapter {
		private final Context context;
		private final int first;
		private int count;
		private final String suffix;
		/**
		 * Carried in each view's layout params, which TosGallery reads as its item height.
		 */
		private final int itemHeight;

		NumberAdapter(Context context, int count, String suffix) {
			this(context, 0, count, suffix);
		}

		NumberAdapter(Context context, int first, int count, String suffix) {
			this.context = context;
			this.first = first;
			this.count = count;
			this.suffix = suffix;
			itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		}

		void setCount(int count) {
			this.count = count;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			// %02d pads to two digits, so first 1 at position 0 gives "01"; wider numbers such as
			// years print in full.
			return String.format("%02d%s", first + position, suffix);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A given convertView is cast as one of these TextViews and only gets new text.
			TextView v = (TextView) convertView;
			if (v == null) {
				v = new TextView(context);
				v.setLayoutParams(new TosGallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
				v.setGravity(Gravity.CENTER);
				v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				v.setTextColor(Color.BLACK);
			}
			v.setText((String) getItem(position));
			return v;
		}
	}
}
