/*
 * Shows a name and a number inside one LinearLayout inflated from view_gps_one_text. The initial
 * texts are read from XML attributes and later changed through the setters, which GpsOneFragment
 * uses for its speed, time, calorie and average-speed panels.
 */
package com.telrevio.gps.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.R;

/**
 * 跑步记录地图上面文本显示
 */

public class GpsOneTextView extends LinearLayout {
	private TextView name;
	private TextView num;
	private String nameText;
	private String numText;

	/**
	 * Inflates nothing, so name and num stay null; only the attribute constructor binds them.
	 */
	public GpsOneTextView(Context context) {
		super(context);
	}

	public GpsOneTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_gps_one_text, this);
		name = (TextView) findViewById(R.id.gps_name_tv);
		num = (TextView) findViewById(R.id.gps_num_tv);
		// Attributes are read by index 0 and 1, so they follow the declared order in that
		// styleable. The array is recycled once read.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.button_resourse);
		nameText = array.getString(0);
		numText = array.getString(1);
		name.setText(nameText);
		num.setText(numText);
		array.recycle();
	}

	public void setNameText(int nameText) {
		name.setText(nameText);
	}

	public void setNumText(String numText) {
		num.setText(numText);
	}

	public void setNumTextSize(float numTextSize) {
		// Size is in dp.
		num.setTextSize(TypedValue.COMPLEX_UNIT_DIP, numTextSize);
	}

	public void setNameTextSize(float nameTextSize) {
		name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nameTextSize);

	}
/**
 * 设置name的文字
 * @param nameText
 */
	public void setNameText(String nameText) {
		name.setText(nameText);
	}
/**
 * 设置num的文字
 * @param numText
 */
	public void setNumText(int numText) {
		// The int is taken as a string resource ID, not as a number to display.
		num.setText(numText);
	}

	public String getNameText() {
		return name.getText().toString();
	}

	public String getNumText() {
		return num.getText().toString();
	}
}
