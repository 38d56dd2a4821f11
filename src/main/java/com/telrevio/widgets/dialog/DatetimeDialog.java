/*
 * Shows a DatetimePickerView in a bottom sheet, setting its type and then its starting time in
 * initData. On OK, the picker's Date and its text form go to the listener, and both buttons close
 * the dialog.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.telrevio.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bottom dialog around a {@link DatetimePickerView} that opens on the given time; OK reports the
 * chosen time as a Date and as "HH:mm" (type DATE: the chosen day, as "yyyy-MM-dd").
 */
public class DatetimeDialog extends AbsCustomDialog implements View.OnClickListener {

	public interface OnConfirmListener {
		public void OnConfirm(Date date, String dateStr);
	}

	private final Date initDate;
	private final DatetimePickerView.Type type;
	private DatetimePickerView picker;
	private Button okBtn;
	private Button cancelBtn;
	private OnConfirmListener onConfirmListener;

	public DatetimeDialog(Context context, Date date, DatetimePickerView.Type type) {
		super(context);
		// A null date opens the picker on the current time.
		this.initDate = date == null ? new Date() : date;
		this.type = type;
	}

	public void setOnConfirmListener(OnConfirmListener l) {
		onConfirmListener = l;
	}

	@Override
	public void initView() {
		picker = (DatetimePickerView) findViewById(R.id.widgets_datetime_picker);
		okBtn = (Button) findViewById(R.id.widgets_datetime_ok);
		cancelBtn = (Button) findViewById(R.id.widgets_datetime_cancel);
	}

	@Override
	public void initData() {
		// The type must be set first, since setType(DATE) builds the date wheels that setDate then
		// turns.
		picker.setType(type);
		picker.setDate(initDate);
	}

	@Override
	public void initListener() {
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// OK without a listener, and Cancel, only dismiss.
		if (v.getId() == R.id.widgets_datetime_ok && onConfirmListener != null) {
			Date date = picker.getDate();
			// Locale.US keeps the digits ASCII whatever the device locale; a null type formats as
			// HH:mm, the same as TIME.
			onConfirmListener.OnConfirm(date,
					new SimpleDateFormat(type == DatetimePickerView.Type.DATE ? "yyyy-MM-dd" : "HH:mm",
							Locale.US).format(date));
		}
		dismiss();
	}

	@Override
	public int getWindowAnimationsResId() {
		return R.style.BottomDialogAnim;
	}

	@Override
	public int getLayoutResID() {
		return R.layout.widgets_datetime_dialog;
	}

	@Override
	public int getWidth() {
		return LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getHeight() {
		return LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getGravity() {
		return Gravity.BOTTOM;
	}
}
