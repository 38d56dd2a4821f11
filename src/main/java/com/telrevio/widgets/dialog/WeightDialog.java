/*
 * Bottom dialog holding a WeightviewView; OK sends the picker's getResultWeight() string to
 * OnWeightConfirmListener and dismisses, cancel only dismisses. The constructor stores the picker
 * type, defaulting to WEIGHT, initView applies it to the picker and finds the buttons, and
 * initListener attaches them, so that step depends on initView. The dialog may also close by back
 * key or outside touch, and then the listener hears nothing.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.telrevio.R;
import com.telrevio.view.WeightviewView;
import com.telrevio.view.WeightviewView.TypeHeight;

public class WeightDialog extends AbsCustomDialog implements
		View.OnClickListener {
	private WeightviewView picker;
	private Button okBtn;
	private Button cancel_btn;
	private OnWeightConfirmListener onConfirmListener;
	/**
	 * This TypeHeight is the enum nested in WeightviewView, not the one in HeightviewView.
	 */
	private TypeHeight type = TypeHeight.WEIGHT;

	public WeightDialog(Context context, TypeHeight type) {
		super(context);
		this.type = type;
	}

	public WeightDialog(Context context) {
		this(context, TypeHeight.WEIGHT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			// A null listener means OK still dismisses without reporting.
			if (onConfirmListener != null) {
				onConfirmListener.OnWeightConfirm(picker.getResultWeight());
			}
			dismiss();
			break;
		case R.id.cancel_btn:
			dismiss();
			break;
		}
	}

	@Override
	public void initView() {
		// Same anything_pecker id as the height dialog, resolved here inside view_weight_dialog.
		picker = (WeightviewView) findViewById(R.id.anything_pecker);
		picker.setType(type);
		okBtn = (Button) findViewById(R.id.ok_btn);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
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
		return R.layout.view_weight_dialog;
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

	public static interface OnWeightConfirmListener {
		public void OnWeightConfirm(String weight);
	}

	public void setOnWeightConfirmListener(OnWeightConfirmListener l) {
		this.onConfirmListener = l;
	}

}
