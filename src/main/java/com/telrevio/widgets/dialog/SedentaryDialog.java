/*
 * Bottom dialog around a SedentaryPickerView. OK reads the picker's current start and end times
 * and passes both strings, start first, to OnSedentaryConfirmListener, then dismisses, while
 * cancel just dismisses. The TypeSedentary given to the constructor is pushed into the picker from
 * initView, and initListener wires the two buttons, relying on initView having filled them. Back
 * key and outside touches may close it without any listener call.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.telrevio.R;
import com.telrevio.widgets.dialog.SedentaryPickerView.TypeSedentary;

public class SedentaryDialog extends AbsCustomDialog implements
		View.OnClickListener {
	private SedentaryPickerView picker;
	private Button okBtn;
	private Button cancel_btn;
	private OnSedentaryConfirmListener onConfirmListener;
	private TypeSedentary type = TypeSedentary.SEDENTARY;

	public SedentaryDialog(Context context, TypeSedentary type) {
		super(context);
		this.type = type;
	}

	public SedentaryDialog(Context context) {
		this(context, TypeSedentary.SEDENTARY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These ids carry a _sedentary suffix, unlike the other pickers' ok_btn and cancel_btn, so
		// they must match view_sedentary_dialog.
		case R.id.ok_btn_sedentary:
			if (onConfirmListener != null) {
				// Both times are read at the moment of the tap, start then end, and a missing
				// listener still lets the dialog dismiss.
				onConfirmListener.OnConfirm(picker.getCurrStartTime(),picker.getCurrEndTime());
			}
			dismiss();
			break;
		case R.id.cancel_btn_sedentary:
			dismiss();
			break;
		}
	}

	@Override
	public void initView() {
		picker = (SedentaryPickerView) findViewById(R.id.sedentary_picker);
		picker.setType(type);
		okBtn = (Button) findViewById(R.id.ok_btn_sedentary);
		cancel_btn = (Button) findViewById(R.id.cancel_btn_sedentary);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initListener() {
		okBtn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
	}

	@Override
	public int getWindowAnimationsResId() {
		return R.style.BottomDialogAnim;
	}

	@Override
	public int getLayoutResID() {
		return R.layout.view_sedentary_dialog;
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

	@Override
	public int getBackgroundDrawableResourceId() {
		return super.getBackgroundDrawableResourceId();
	}

	@Override
	public boolean getCancelable() {
		return true;
	}

	@Override
	public boolean getCanceledOnTouchOutside() {
		return true;
	}

	public static interface OnSedentaryConfirmListener {
		public void OnConfirm(String start, String end);
	}

	public void setOnSedentaryConfirmListener(OnSedentaryConfirmListener l) {
		this.onConfirmListener = l;
	}

}
