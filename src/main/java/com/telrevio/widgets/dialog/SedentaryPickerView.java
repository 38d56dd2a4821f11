/*
 * Shows a horizontal row of two 24-entry hour wheels split by a black dash, for picking a start
 * hour and an end hour. At construction the wheels are set from UserConfig's stored sedentary
 * period, or from positions 9 and 18 when no period is stored. The getters return the adapter
 * items at the current selections as text.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.moldel.UserConfig;
import com.telrevio.view.WheelView;

/**
 * Picker of the sedentary reminder's period: a start hour and an end hour, each given as "HH:00".
 * It opens on the period saved last, or 09:00 - 18:00.
 */
public class SedentaryPickerView extends LinearLayout {

	public enum TypeSedentary {
		SEDENTARY
	}

	private TypeSedentary type = TypeSedentary.SEDENTARY;
	private WheelView startWheel;
	private WheelView endWheel;

	public SedentaryPickerView(Context context) {
		this(context, null);
	}

	public SedentaryPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// The start wheel is added first, then the dash, then the end wheel, so the row reads
		// start - end from left to right.
		startWheel = DatetimePickerView.addWheel(this, context,
				new DatetimePickerView.NumberAdapter(context, 24, ":00"));
		TextView dash = new TextView(context);
		dash.setText("-");
		dash.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		dash.setTextColor(Color.BLACK);
		addView(dash, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		endWheel = DatetimePickerView.addWheel(this, context,
				new DatetimePickerView.NumberAdapter(context, 24, ":00"));
		UserConfig config = UserConfig.getInstance(context);
		// An empty or null stored time counts as nothing saved, so the wheels fall back to
		// positions 9 and 18.
		if (TextUtils.isEmpty(config.getSedentaryTime())) {
			startWheel.setSelection(9);
			endWheel.setSelection(18);
		} else {
			// The stored hours are used directly as wheel positions, so they must fall within
			// 0..23 for the 24-entry adapters.
			startWheel.setSelection(config.getStartHour());
			endWheel.setSelection(config.getEndHour());
		}
	}

	public void setType(TypeSedentary type) {
		// A null argument falls back to SEDENTARY, so the field is never null.
		this.type = type == null ? TypeSedentary.SEDENTARY : type;
	}

	public String getCurrStartTime() {
		// The cast assumes the adapter returns Strings; the result is whatever the adapter lists
		// at the selected position.
		return (String) startWheel.getAdapter().getItem(startWheel.getSelectedItemPosition());
	}

	public String getCurrEndTime() {
		return (String) endWheel.getAdapter().getItem(endWheel.getSelectedItemPosition());
	}
}
