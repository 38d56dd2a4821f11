/*
 * Bottom sheet with two tappable rows and a cancel button. A row tap reports one boolean through
 * OnGenderConfirmListener, true for the gender_boy row and false for gender_girl, then dismisses.
 * initView looks the views up, initListener routes their clicks to this dialog and onClick does
 * the dispatch, so initListener depends on initView having run first.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telrevio.R;

public class GenderDialog extends AbsCustomDialog implements View.OnClickListener{
	private LinearLayout boy,girl;
	private Button cancel;
	private GenderDialog.OnGenderConfirmListener onConfirmListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public GenderDialog(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		boy = (LinearLayout) findViewById(R.id.gender_boy);
		girl = (LinearLayout) findViewById(R.id.gender_girl);
		// The cancel button lives under the generic dialog_btn2 id, which the switch in onClick
		// must match.
		cancel = (Button) findViewById(R.id.dialog_btn2);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initListener() {
		boy.setOnClickListener(this);
		girl.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	public interface OnGenderConfirmListener{
		public void OnConfirm(boolean isBoy);
	}

	@Override
	public int getWindowAnimationsResId() {
		return R.style.BottomDialogAnim;
	}

	@Override
	public int getLayoutResID() {
		return R.layout.view_gender_dialog;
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
		return Gravity.BOTTOM | Gravity.CENTER;
	}
	
	public void setOnGenderConfirmListener(GenderDialog.OnGenderConfirmListener l){
		this.onConfirmListener = l;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, a row tap still dismisses, so the choice is simply dropped.
		switch(v.getId()){
		case R.id.gender_boy:
			if(onConfirmListener != null){
				onConfirmListener.OnConfirm(true);
			}
			dismiss();
			break;
		case R.id.gender_girl:
			if(onConfirmListener != null){
				onConfirmListener.OnConfirm(false);
			}
			dismiss();
			break;
		case R.id.dialog_btn2:
			dismiss();
			break;
		}
	}

}
