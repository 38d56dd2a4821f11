/*
 * Shows whether a newer app build or wristband firmware is available and starts either update.
 * onCreate compares the server app version with the local one and queues version-info and battery
 * commands to the band. It then parses the stored device info and, if there is any, asks the
 * server about firmware through checkFmVersion. FmVersonListener fills `response` and re-enables
 * the firmware row. The click handlers read that state to choose a dialog, a toast or the hardware
 * screen. For oadmode 0 or 1, `response` is read only after the listener has set it, because the
 * row stays unclickable until then.
 */
package com.telrevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telrevio.R;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.chekversion.UpdateService;
import com.telrevio.common.UI;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.FMdeviceInfo;
import com.telrevio.moldel.FwupdateResponse;
import com.telrevio.moldel.Fwupdaterequest;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Util;
import com.telrevio.util.Utils;
import com.telrevio.view.SelectImageInfoView;
import com.telrevio.widgets.dialog.BottomDialog;
import com.telrevio.widgets.dialog.VersionDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class UpdateActivity extends BaseActivity{
	
	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	@ViewInject(R.id.app_upgrade)//应用升级控件
	private SelectImageInfoView   appUpgrade;
	@ViewInject(R.id.firmware_update)//固件更新控件
	private SelectImageInfoView   firmware_update;	
	private Context mContext;
	private FMdeviceInfo  fMdeviceInfo;
	private int serverVersion;//服务器上版本号
	private int localVersion;//本地版本号
	private FwupdateResponse response;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        ViewUtils.inject(this);
        mContext = this;
        setTitleText(R.string.activity_update_text);
        localVersion = getUserConfig().getAppVision();		
		// A missing stored server version counts as "1"; a non-numeric string makes parseInt
		// throw. Example: stored "3" with local 2 shows "v.3" and the red update icon, while
		// stored "2" shows the installed version name and no icon.
		serverVersion = Integer.parseInt(UserConfig.getInstance(mContext).getVer()==null?"1": UserConfig.getInstance(mContext).getVer());
        if(serverVersion > localVersion){
        	appUpgrade.setMessageImageText("v."+serverVersion);
        	appUpgrade.setUpdateIconDisply(true);
        }else{
        	appUpgrade.setMessageImageText(Util.getClientVersionName(mContext));
        	appUpgrade.setUpdateIconDisply(false);
        }   
        // With newAPI the firmware row starts with its red icon hidden; only a server reply with
        // needupdate 1, or confirming an update, shows it again.
        if (ZeronerApplication.newAPI){
        	firmware_update.setVisibility(View.VISIBLE);
        	firmware_update.findViewById(R.id.update_red_icon).setVisibility(View.GONE);
        }
		// Each command is built as bytes by the band singleton and queued on the shared background
		// manager, version request first and power request second.
		byte[] versionData = WristBandDevice.getInstance(mContext).getFmVersionInfo();
		WriteOneDataTask versionTask = new WriteOneDataTask(mContext, versionData);
		NewAgreementBackgroundThreadManager.getInstance().addTask(versionTask);
		byte[] powerData = WristBandDevice.getInstance(mContext).getPower();
		WriteOneDataTask powerTask = new WriteOneDataTask(mContext, powerData);
		NewAgreementBackgroundThreadManager.getInstance().addTask(powerTask);

		// With no stored device info, fMdeviceInfo stays null: no server check runs, and a
		// firmware tap goes straight to the hardware screen.
		if (!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())) {
			fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
		}
		if (fMdeviceInfo != null) {
			// Modes 0 and 1 need `response` when tapped, so taps are blocked here until
			// FmVersonListener re-enables the row after a successful query.
			if (fMdeviceInfo.getOadmode() == 1 || fMdeviceInfo.getOadmode() == 0) {
				firmware_update.setClickable(false);
			}
			checkFmVersion();
			firmware_update.setMessageImageText(fMdeviceInfo.getSwversion());
		}
		// The firmware row is made visible whether or not newAPI is set.
		firmware_update.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Builds the firmware query from the saved account and device model, with needFW fixed at 1.
	 * Platform is "Nordic" for oadmode 2, "TI" for 0 or 1, and left unset for any other mode. The
	 * request JSON is Base64-encoded and wrapped in a request map under the "fwupdaterequest" key
	 * before the async task runs. Callers must have set fMdeviceInfo first.
	 */
	private void checkFmVersion() {
		QueryNetworkDataAsyncTask fmTask = new QueryNetworkDataAsyncTask(UpdateActivity.this,R.string.message_login_loading,
				R.string.message_login_success,false, FmVersonListener);
		HashMap<String, Object> params = new HashMap<>();
		Fwupdaterequest fwupdaterequest = new Fwupdaterequest();
		fwupdaterequest.setUid(UserConfig.getInstance(mContext).getNewUID());
		fwupdaterequest.setPassword(UserConfig.getInstance(mContext).getPassword());
		fwupdaterequest.setDevicemodel(fMdeviceInfo.getModel());
		fwupdaterequest.setNeedFW(1);
		if (fMdeviceInfo.getOadmode() == 2) {
			fwupdaterequest.setPlatform("Nordic");
		} else if (fMdeviceInfo.getOadmode() == 1 || fMdeviceInfo.getOadmode() == 0) {
			fwupdaterequest.setPlatform("TI");
		}
		fwupdaterequest.setDeviceversion(fMdeviceInfo.getIntSwversion());
		String requestJson = fwupdaterequest.toJson();
		String requestB64e = Base64.encode(requestJson.getBytes());
		HashMap<String, Object> requsetparams = Utils.getRequestMap("fwupdaterequest", requestB64e);
		QueryNetworkDataAsyncTask.QueryNetworkDataParam param = new QueryNetworkDataAsyncTask.QueryNetworkDataParam("fwupdaterequest", requsetparams);
		fmTask.execute(param);

	}
	/**
	 * Only status 0 counts as success. The reply is then read back from UserConfig as JSON and
	 * kept in `response` for firmWareUpdate. Any other status leaves the row as it was, so for
	 * modes 0 and 1 it stays unclickable.
	 */
	private QueryNetworkDataAsyncTask.OnTaskEndedListener FmVersonListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {	// 固件升级

		@Override
		public void onTaskEnded(int status) {
			if (status == 0) {
				response = jsonToObj(UserConfig.getInstance(mContext).getFmVersionInfo());
				firmware_update.setClickable(true);
				if (response.getNeedupdate() == 1) {
					firmware_update.findViewById(R.id.update_red_icon)
							.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	private FwupdateResponse jsonToObj(String jsonString){
		Gson gson=new Gson();
		return gson.fromJson(jsonString, FwupdateResponse.class);
	}
	@OnClick(R.id.app_upgrade)//应用升级
	public void versionOnclik(View v){
		 // The update notes are split on '$' into one dialog line each; for example "Fixes$Speed"
		 // gives two lines. With no newer server version, only a toast appears.
		 if(serverVersion > localVersion){	    	
				VersionDialog version = new VersionDialog(mContext);
				String arr[] =UserConfig.getInstance(mContext).getUpdateDetail().split("\\$");	
				version.setTitle(getString(R.string.activity_help_version));
				version.setMessages(arr);
				version.setButton1(getString(R.string.common_cormfir), btn1listener);
				version.setButton2(getString(R.string.common_cancel), null);
				version.show();
			} else {
				Toast.makeText(UpdateActivity.this, R.string.activity_hasNew, android.widget.Toast.LENGTH_SHORT).show();
			}
	}
	/**
	 * 升级应用
	 */
	private View.OnClickListener btn1listener = new View.OnClickListener() {
		// Starts UpdateService with the app's display name as the "app_name" extra; the dialog's
		// cancel button has no listener.
		@Override
		public void onClick(View v) {
			Intent updateIntent = new Intent(UpdateActivity.this, UpdateService.class);
			updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
			startService(updateIntent);
		}
	};
	
	/**
	 * Modes other than 0 and 1 (for example 2, Nordic), or no device info at all, open the
	 * hardware screen. For 0 and 1 the server answer decides: needupdate 1 shows the confirm
	 * dialog, 0 shows a toast, and any other value does nothing. The LE scan is stopped after
	 * every branch.
	 */
	@OnClick(R.id.firmware_update)//固件升级
	public void firmWareUpdate(View v){
		if (fMdeviceInfo != null) {
			if (fMdeviceInfo.getOadmode() != 1 && fMdeviceInfo.getOadmode() != 0) {
				UI.startHardwareActivity(this);
			} else {

				int update = response.getNeedupdate();
				if (update == 1) {
					BottomDialog bottom = new BottomDialog(mContext);
					bottom.setTitle(getString(R.string.activity_help_version));
					String fmInfo = getString(R.string.fm_info_message) ;
					bottom.setMessage(fmInfo);
					bottom.setButton1(getString(R.string.common_cormfir), btn2listener);
					bottom.setButton2(getString(R.string.common_cancel), null);
					bottom.show();
				} else if (update == 0) {

					Toast.makeText(mContext, R.string.activity_hasNew, android.widget.Toast.LENGTH_SHORT).show();
				}
			}
		} else {

			UI.startHardwareActivity(this);
		}
		WristBandDevice.getInstance(mContext).stopLeScan();
	}
	private View.OnClickListener btn2listener = new View.OnClickListener() {
		// Queues the band's update command on the same background manager and shows the red icon
		// on the firmware row.
		@Override
		public void onClick(View v) {
			byte[] data = WristBandDevice.getInstance(mContext).updateDevice();
			WriteOneDataTask writeOneData = new WriteOneDataTask(mContext, data);
			NewAgreementBackgroundThreadManager.getInstance().addTask(writeOneData);
			firmware_update.findViewById(R.id.update_red_icon).setVisibility(View.VISIBLE);
		}
	};
	private FMdeviceInfo jsonToFMdeviceInfo(String jsonString) {
		Gson gson = new Gson();
		return gson.fromJson(jsonString, FMdeviceInfo.class);
	}
	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}
}
