/*
 * Bottom sheet offering two choices, camera or album, plus a cancel button. initView finds the
 * rows and caption views, initListener routes their clicks to this dialog, and onClick turns a row
 * tap into one OnConfirm(boolean) call on the optional listener before dismissing. The caption
 * setters write straight into views found by initView, so they work only after it has run.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrevio.R;

public class CameraDialog extends AbsCustomDialog implements View.OnClickListener{
	private RelativeLayout photo;
	private RelativeLayout album;
	private Button cancel;
	private OnCameraConfirmListener onConfirmListener;
    /**
     * Caption views filled by either setText overload; they stay null until initView runs.
     */
    private TextView cameraTop,cameraCenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public CameraDialog(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		photo = (RelativeLayout) findViewById(R.id.head_camera);
		album = (RelativeLayout) findViewById(R.id.head_photoalum);
		cancel = (Button) findViewById(R.id.head_cancel);
		cameraTop = (TextView)findViewById(R.id.camera_dialog_top);
		cameraCenter = (TextView)findViewById(R.id.camera_dialog_center);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initListener() {
		photo.setOnClickListener(this);
		album.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	public interface OnCameraConfirmListener{
		public void OnConfirm(boolean isCamera);
	}
	
	public void setText(String top,String center){
		cameraTop.setText(top);
		cameraCenter.setText(center);
	}
	
	/**
	 * Takes string resource ids that TextView looks up, not numbers to display.
	 */
	public void setText(int top,int center){
		cameraTop.setText(top);
		cameraCenter.setText(center);
	}

	@Override
	public int getWindowAnimationsResId() {
		return R.style.BottomDialogAnim;
	}

	@Override
	public int getLayoutResID() {
		return R.layout.view_head_dialog;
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
		// CENTER adds only horizontal centering here, since BOTTOM already sets the vertical axis:
		// the window sits at the bottom, centered across.
		return Gravity.BOTTOM | Gravity.CENTER;
	}
	
	public void setOnCameraConfirmListener(OnCameraConfirmListener l){
		this.onConfirmListener = l;
	}

	@Override
	public void onClick(View v) {
		// Camera reports true and album false, then both dismiss; cancel only dismisses, and
		// clicks on any other id are ignored with the dialog left open.
		switch(v.getId()){

		case R.id.head_camera:
			if(onConfirmListener != null){
				onConfirmListener.OnConfirm(true);
			}
            dismiss();
			break;
		case R.id.head_photoalum:
			if(onConfirmListener != null){
				onConfirmListener.OnConfirm(false);
			}
            dismiss();
			break;
		case R.id.head_cancel:
			dismiss();
			break;
		}
	}
}
