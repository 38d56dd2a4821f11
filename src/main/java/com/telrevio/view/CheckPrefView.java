/*
 * A settings row that inflates its title and check box from widgets_check_pref into itself, then
 * passes the checked state, the listener and the enabled state through to the box.
 */
package com.telrevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.R;

/**
 * Settings row: a title (android:text in the layout) and a check box; tapping anywhere on the row
 * toggles the box. A disabled row can not be toggled.
 */
public class CheckPrefView extends LinearLayout {

	private TextView titleView;
	private CheckBox checkBox;

	public CheckPrefView(Context context) {
		this(context, null);
	}

	public CheckPrefView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 12 dp in pixels at the sides, with half of it above and below.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad / 2, pad, pad / 2);
		// Inflated with this as root, so the layout's children join this row and findViewById
		// finds them.
		LayoutInflater.from(context).inflate(R.layout.widgets_check_pref, this);
		titleView = (TextView) findViewById(R.id.widgets_check_pref_title);
		checkBox = (CheckBox) findViewById(R.id.widgets_check_pref_box);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CheckPrefView);
		// getText keeps styled text and gives null when android:text is not set, which leaves the
		// title empty.
		titleView.setText(array.getText(R.styleable.CheckPrefView_android_text));
		array.recycle();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle fires the box's OnCheckedChangeListener just as a tap on the box would.
				checkBox.toggle();
			}
		});
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
		checkBox.setOnCheckedChangeListener(l);
	}

	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	public boolean isCheck() {
		return checkBox.isChecked();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// A disabled row gets no click callback, so the row toggle stops; the box and title are
		// disabled separately because children keep their own enabled state.
		super.setEnabled(enabled);
		checkBox.setEnabled(enabled);
		titleView.setEnabled(enabled);
		titleView.setAlpha(enabled ? 1f : 0.5f);
	}
}
