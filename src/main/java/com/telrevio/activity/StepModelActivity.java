/*
 * Lets the user choose how steps are counted: by wristband, by phone sensor, or with the GPS map,
 * plus an optional laboratory entry. Both the wristband and phone choices record the time of the
 * switch, set the Gsensor flag and reset the saved daily step, distance and calorie strings to
 * "0". They then close every tracked activity and broadcast the main-activity finish action. The
 * wristband choice stops StepService and starts a device search. The phone choice first drops a
 * live band connection and then starts the main screen. The GPS choice only opens MapActivity on
 * top of this screen.
 */
package com.telrevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telrevio.R;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.TimeService;
import com.telrevio.common.UI;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.UserConfig;
import com.telrevio.service.StepService;
import com.telrevio.util.ServiceUtil;
import com.telrevio.view.SelectImageInfoView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class StepModelActivity  extends BaseActivity{
    @ViewInject(R.id.button_back_menu)
    private Button backTomenu;
    
    @ViewInject(R.id.step_model_device)
    private SelectImageInfoView stepModelDevice;
    
    @ViewInject(R.id.step_model_gps)
    private SelectImageInfoView stepModelGps;
    
    @ViewInject(R.id.step_model_phone)
    private SelectImageInfoView stepModelPhone;
    
    @ViewInject(R.id.laboratory)
    private SelectImageInfoView laboratory;
    
    private Context mContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step);
        mContext = this;
        ViewUtils.inject(this);
        setTitleText(R.string.activity_step_model);
        init();
    }
    
    private void init(){
    	stepModelDevice.setAarrowDisply(false);
    	stepModelGps.setAarrowDisply(false);
    	stepModelPhone.setAarrowDisply(false);
    	laboratory.setAarrowDisply(false);
    	// The phone row is always hidden here. The laboratory row is made visible only when
    	// iwownlibindex is 1; otherwise it keeps its layout visibility.
    	stepModelPhone.setVisibility(View.GONE);
        if (ZeronerApplication.iwownlibindex==1) {
        	laboratory.setVisibility(View.VISIBLE);
        }
        
        
    }
    
    @OnClick(R.id.button_back_menu)
    public void backTomenu(View v){
        finish();
    }
    
    @OnClick(R.id.step_model_device)
    public void toDeviceStepModel(View v){
    	long time  = System.currentTimeMillis();
		// The Gsensor flag is false for wristband counting. The counters are reset as "0" strings,
		// which ShareActivity parses as 0.
		UserConfig.getInstance(mContext).setSwitchWristband(time);
		UserConfig.getInstance(mContext).setGsensor(false);
		UserConfig.getInstance(mContext).setDailycalory("0");
		UserConfig.getInstance(mContext).setDailyStep("0");
		UserConfig.getInstance(mContext).setDailydistance("0");
		UserConfig.getInstance(mContext).save(mContext);
		Intent stepServiceIntent = new Intent(mContext,
				StepService.class);
		// The phone step service is stopped so it no longer counts once the band takes over.
		mContext.stopService(stepServiceIntent);
		ZeronerApplication application = (ZeronerApplication) getApplication();
		// Popping the tracked activities and broadcasting the finish action clear the old screens
		// before the device search is started.
		application.getScreenManager().popAllActivity();
		mContext.sendBroadcast(new Intent(
				"com.kunket.ACTION_MAINACTIVITY_FINISH"));
		UI.startDeviceSearch(this);
		finish();
    }
    
    @OnClick(R.id.step_model_phone)
    public void toPhoneStepModel(View v){
    	// switching to phone counting drops the current wristband connection
    	if (WristBandDevice.getInstance(mContext).isConnected()) {
    		Intent intent = new Intent(mContext, TimeService.class);
    		mContext.stopService(intent);
    		ServiceUtil.cancleAlarmManager(mContext);
    		ZeronerApplication.flag = false;
    		WristBandDevice.getInstance(mContext).disconnect();
    		// Clearing the saved address and saving it records that no band is paired after the
    		// disconnect.
    		UserConfig.getInstance(mContext).setDerviceAddress("");
    		UserConfig.getInstance(mContext).save(mContext);
    	}
    	long time  = System.currentTimeMillis();
		UserConfig.getInstance(mContext).setSwitchPhone(time);
		// Gsensor true marks phone counting, the reverse of toDeviceStepModel.
		UserConfig.getInstance(mContext).setGsensor(true);
		UserConfig.getInstance(mContext).setDailycalory("0");
		UserConfig.getInstance(mContext).setDailyStep("0");
		UserConfig.getInstance(mContext).setDailydistance("0");
		UserConfig.getInstance(mContext).save(mContext);
		ZeronerApplication application = (ZeronerApplication) getApplication();
		application.getScreenManager().popAllActivity();
		mContext.sendBroadcast(new Intent(
				"com.kunket.ACTION_MAINACTIVITY_FINISH"));
		UI.startMain(this);
		finish();
    }
    
    @OnClick(R.id.laboratory)
    public void toLaboratory(View v){
    	UI.startIwown(this);
    	
    }
    @OnClick(R.id.step_model_gps)
    public void toGpsStepModel(View v){
    	// Unlike the other two choices, this changes no settings and leaves this screen on the
    	// back stack.
    	Intent intent = new Intent(mContext,MapActivity.class);
		startActivity(intent);
    }
    
    
}
