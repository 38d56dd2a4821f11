/*
 * On OK the picker's getResultWeight() string becomes the target passed to the listener, after
 * which the dialog dismisses; cancel dismisses alone. The TypeTarget, STEPTARGET unless given, is
 * stored by the constructor and applied to the picker in initView, which also finds the two
 * buttons that initListener then wires, so initListener needs initView first. Back key and outside
 * touches close it too, bypassing the listener.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.telrevio.R;
import com.telrevio.view.TargetdialogView;
import com.telrevio.view.TargetdialogView.TypeTarget;

/**
 * Bottom dialog around a TargetdialogView; the confirmed target is delivered through
 * OnTargetConfirm.
 */
public class SprotTargetDialog extends AbsCustomDialog implements
		View.OnClickListener {
	private TargetdialogView picker;
	private Button okBtn;
	private Button cancel_btn;
	private OnTargetConfirmListener onConfirmListener;
	private TypeTarget type = TypeTarget.STEPTARGET;

	public SprotTargetDialog(Context context, TypeTarget type) {
		super(context);
		this.type = type;
	}

	public SprotTargetDialog(Context context) {
		this(context, TypeTarget.STEPTARGET);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shares the ok_btn and cancel_btn ids with the height and weight dialogs; each resolves
		// against its own layout, view_target_dialog here.
		case R.id.ok_btn:
			if (onConfirmListener != null) {
				// Even for a step target the value is read through getResultWeight(), at the
				// moment OK is tapped.
				onConfirmListener.OnTargetConfirm(picker.getResultWeight());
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
		// setType must follow the lookup, since picker is null until findViewById returns it.
		picker = (TargetdialogView) findViewById(R.id.target_picker);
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
		return R.layout.view_target_dialog;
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

	public static interface OnTargetConfirmListener {
		public void OnTargetConfirm(String target);
	}

	public void setOnTargetConfirmListener(OnTargetConfirmListener l) {
		this.onConfirmListener = l;
	}

}
