package com.telrevio.widgets.dialog;

import android.content.Context;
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
 * time.
 */
public class DatetimePickerView extends LinearLayout {

	public enum Type {
		TIME
	}

	private Type type = Type.TIME;
	private WheelView hourWheel;
	private WheelView minuteWheel;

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
		colon.setTextColor(0xff000000);
		addView(colon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		minuteWheel = addWheel(context, new NumberAdapter(context, 60, ""));
		Calendar now = Calendar.getInstance();
		set(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}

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
		// TIME is the only kind: both wheels stay.
		this.type = type == null ? Type.TIME : type;
	}

	/** Turns the wheels to the given hour of the day and minute. */
	public void set(int hour, int minute) {
		hourWheel.setSelection(hour);
		minuteWheel.setSelection(minute);
	}

	/** Today at the chosen hour and minute. */
	public Date getDate() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hourWheel.getSelectedItemPosition());
		cal.set(Calendar.MINUTE, minuteWheel.getSelectedItemPosition());
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/** Two-digit numbers 0 .. count-1, each followed by suffix. */
	static class NumberAdapter extends BaseAdapter {
		private final Context context;
		private final int count;
		private final String suffix;
		private final int itemHeight;

		NumberAdapter(Context context, int count, String suffix) {
			this.context = context;
			this.count = count;
			this.suffix = suffix;
			itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return String.format("%02d%s", position, suffix);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v = (TextView) convertView;
			if (v == null) {
				v = new TextView(context);
				v.setLayoutParams(new TosGallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
				v.setGravity(Gravity.CENTER);
				v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				v.setTextColor(0xff000000);
			}
			v.setText((String) getItem(position));
			return v;
		}
	}
}
