/*
 * Shows and edits the daily step target. initView shows the saved target, or "10000" when none is
 * saved. Tapping the target row opens SprotTargetDialog. On confirm, the listener saves the new
 * value and broadcasts ACTION_TARGET_STEPS with flag 1, then closes the dialog and the screen.
 */
package com.telrevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telrevio.R;
import com.telrevio.view.SelectImageInfoView;
import com.telrevio.widgets.dialog.SprotTargetDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TargetSettingActivity extends BaseActivity {
	
	@ViewInject(R.id.set_steps_target)
	private SelectImageInfoView stepsTarget;
	
	@ViewInject(R.id.button_back_menu)
	private Button backtomenu;
	
	private Context mContext;
	
	private SprotTargetDialog targetDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_target_setting);
		mContext = this;
		ViewUtils.inject(this);
		setTitleText(R.string.title_steps_target);
		initView();
	}
	
	private void initView(){
		// The "10000" default is only displayed; nothing is saved until a target is confirmed.
		stepsTarget.setMessageImageText(getUserConfig().getTaget_step() == null ? "10000"
				: getUserConfig().getTaget_step());
	}
	
	@OnClick(R.id.steps_target)
	public void setStepsTarget(View v) {
		targetDialog = new SprotTargetDialog(mContext);
		targetDialog.setOnTargetConfirmListener(targetListener);
		targetDialog.show();
	}
	
	private SprotTargetDialog.OnTargetConfirmListener targetListener = new SprotTargetDialog.OnTargetConfirmListener() {

		@Override
		public void OnTargetConfirm(String target) {
			stepsTarget.setMessageImageText(target);
			
			getUserConfig().setTaget_step(target);
			getUserConfig().save(mContext);
			
			Intent intent = new Intent(
					"com.kunket.ACTION_TARGET_STEPS");
			intent.putExtra("flag", 1);
			mContext.sendBroadcast(intent);
			// The dialog is dismissed before finish. onDestroy dismisses it again if it is still
			// open, for example after leaving with back.
			targetDialog.dismiss();
			finish();
			
			
		}
	};
	
    @Override
	protected void onDestroy() {
    	if (targetDialog != null) {
			targetDialog.dismiss();
		}
		super.onDestroy();
	}
    
    @OnClick(R.id.button_back_menu)
	public void backTomenu(View v){
		finish();
	}
}
