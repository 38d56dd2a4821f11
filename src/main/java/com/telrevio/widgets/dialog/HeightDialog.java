/*
 * Bottom dialog that wraps a HeightviewView picker and, on OK, hands the picker's current
 * getResultHeight() string to OnHeightConfirmListener before dismissing; cancel just dismisses.
 * The picker type is fixed at construction and applied to the picker in initView, so it must be
 * set before the view is built. Back key and outside touches may also close it, and those paths
 * never reach the listener.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.telrevio.R;
import com.telrevio.view.HeightviewView;
import com.telrevio.view.HeightviewView.TypeHeight;

public class HeightDialog extends AbsCustomDialog implements
		View.OnClickListener {
	private HeightviewView picker;
	private Button okBtn;
	private Button cancel_btn;
	private OnHeightConfirmListener onConfirmListener;
	/**
	 * Both constructors overwrite this, the one-argument form with HEGHT, so the initializer alone
	 * never decides the type.
	 */
	private TypeHeight type = TypeHeight.HEGHT;
	public HeightDialog(Context context, TypeHeight type) {
		super(context);
		this.type = type;
	}
	public HeightDialog(Context context) {
		this(context, TypeHeight.HEGHT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			if (onConfirmListener != null) {
				// The picker is read at tap time, so the value is whatever it shows when OK is
				// pressed.
				onConfirmListener.OnConfirm(picker.getResultHeight());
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
		picker = (HeightviewView) findViewById(R.id.anything_pecker);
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
		return R.layout.view_height_dialog;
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

	public static interface OnHeightConfirmListener {
		public void OnConfirm(String height);
	}

	public void setOnHeightConfirmListener(OnHeightConfirmListener l) {
		this.onConfirmListener = l;
	}

}
