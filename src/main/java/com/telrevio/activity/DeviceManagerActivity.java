/*
 * Scans for wristbands, lists them, and connects to the one the user taps, saving its name and
 * address in UserConfig. Work is routed through MyHandler messages: 2 shows a loading dialog and
 * connects, 4 stops the spinner, 5 starts it, 6 clears the list and rescans, and 0 handles a
 * confirmed write by marking the connection and restarting MainActivity. Scan callbacks add
 * devices on the UI thread. The characteristic callback calls writeWristBandLit(true), and a true
 * write result or a write-data callback leads to message 0. Back navigation also clears the
 * activity stack and restarts MainActivity.
 */
package com.telrevio.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrevio.MainActivity;
import com.telrevio.R;
import com.telrevio.adapter.DeviceSearchAdapter;
import com.telrevio.bluebooth.InewAgreementListener;
import com.telrevio.bluebooth.OnWristBandListener;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.UserConfig;
import com.telrevio.moldel.WristBand;
import com.telrevio.util.LogUtil;
import com.telrevio.view.ProgressWheel;
import com.telrevio.widgets.dialog.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: DeviceManagerActivity
 * @Description: 这是设备管理界面，用于搜索并连接设备
 *
 */
public class DeviceManagerActivity extends BaseActivity implements OnWristBandListener, InewAgreementListener{

	@ViewInject(R.id.button_back_menu)
	private Button backToMenu;
	@ViewInject(R.id.dervice_manager_list)
	private ListView deviceList;
	@ViewInject(R.id.progress_bar_loading)
	private ProgressWheel progressLoading;
	@ViewInject(R.id.device_statue)
	private TextView deviceStatue;
	@ViewInject(R.id.device_name_connect)
	private TextView deviceName;
	@ViewInject(R.id.device_statue_layout)
	private RelativeLayout statueLayout;
	private Context mContext;
	private LoadingDialog dialog;
	/**
	 * Backs the list adapter; it is changed only on the main thread and deduplicated with
	 * contains, so WristBand equality decides what counts as the same device.
	 */
	private List<WristBand> devs = new ArrayList<WristBand>();
	private DeviceSearchAdapter mAdapter;
	private MyHandler mHandler;
	private BluetoothBrocastReceiver mReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manager);
		mContext = this;
		ViewUtils.inject(this);
		mHandler = new MyHandler();
		setTitleText(R.string.search_devices_title);
		initView();
		initData();
		// After 10 seconds message 4 stops the spinner, whatever state the scan is in.
		mHandler.sendEmptyMessageDelayed(4, 10000L);
		ZeronerApplication.connectStatue = false;
		mReceiver = new BluetoothBrocastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telrevio.ACTION_BLUETOOTH_RESTART");
		// Registered here and unregistered in onDestroy, so both must stay paired.
		registerReceiver(mReceiver, filter);
	}

	@OnClick(R.id.button_back_menu)
	public void toMenu(View v){
		ZeronerApplication application = (ZeronerApplication) getApplication();
		// The stack is cleared and a finish broadcast is sent before a fresh MainActivity is
		// started, so the user lands on a single main screen.
		application.getScreenManager().popAllActivity();
		Intent intent = new Intent(mContext, MainActivity.class);
		mContext.sendBroadcast(new Intent("com.kunket.ACTION_MAINACTIVITY_FINISH"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		application.getScreenManager().removeActivity(DeviceManagerActivity.this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			ZeronerApplication application = (ZeronerApplication) getApplication();
			application.getScreenManager().popAllActivity();
			Intent intent = new Intent(mContext, MainActivity.class);
			mContext.sendBroadcast(new Intent("com.kunket.ACTION_MAINACTIVITY_FINISH"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			application.getScreenManager().removeActivity(DeviceManagerActivity.this);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void initData() {
		mAdapter = new DeviceSearchAdapter(mContext, devs);
		deviceList.setAdapter(mAdapter);
		deviceList.setOnItemClickListener(listener);
	}
	
	private void initView() {
		// No Bluetooth support closes the screen. If Bluetooth is off, the enable request uses
		// code 255, and onActivityResult then stops any scan and disconnects.
		if (!ZeronerApplication.getInstance().isSupportedBluetooth(mContext)) {
			DeviceManagerActivity.this.finish();
		} else if (!ZeronerApplication.getInstance().isEnabledBluetooth(mContext)) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, 255);
		}else{
			// The status row is shown only when the connected device's name matches the saved
			// name, ignoring case.
			if (getWristBand().isConnected()&&getWristBand().getLeDevice().getName().equalsIgnoreCase(getUserConfig().getDerviceName())) {
				statueLayout.setVisibility(View.VISIBLE);
				deviceName.setText(getUserConfig().getDerviceName());
				deviceStatue.setText(R.string.connect_ok);
			}
			if (getWristBand().isConnected()) {
				progressLoading.setText(getString(R.string.serach_device_unbind));
			}else{
				progressLoading.setText(getString(R.string.serach_device_start));
			}
		}
	}
	
	@OnClick(R.id.progress_bar_loading)
	public void progressLoading(View v){
		// Tapping the wheel posts message 6, which resets the list and connection before starting
		// a scan.
		mHandler.sendEmptyMessage(6);
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Order matters: stop the spinner, save the chosen name and address, drop any current
			// link, set the new target, then let message 2 connect. The dialog text in message 2
			// reads the saved name.
			mHandler.sendEmptyMessage(4);
			getUserConfig().setDerviceName(devs.get(position).getName());
			getUserConfig().setDerviceAddress(devs.get(position).getAddress());
			getUserConfig().save(mContext);
			if (getWristBand().isConnected()) {
				getWristBand().disconnect();
			}
			getWristBand().setLeDevice(devs.get(position));
			mHandler.sendEmptyMessage(2);
		}
	};
	private void searchWristband() {
		// The guard avoids starting a second scan, and clearing the target device first keeps a
		// scan from being tied to an old choice.
		if (!getWristBand().isScanning()) {
			getWristBand().setLeDevice(null);
			getWristBand().startLeScan();
		}
	}
	
	private WristBandDevice getWristBand(){
		// Passes this activity as both listener arguments before fetching the device, so each
		// access registers this screen's callbacks.
		WristBandDevice.getInstance(this, this, this);
		return WristBandDevice.getInstance(mContext);
	}
	
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0: the connection is confirmed. Names containing "v6" open the system
			// Bluetooth settings with request 30, whose result performs the same MainActivity
			// restart; other names restart it at once. Both "YY" branches do the same thing.
			// Spalist connect flag 2 is then saved.
			if (msg.what == 0) {
				progressLoading.setText(getString(R.string.serach_device_unbind));
				if (!ZeronerApplication.newAPI) {
					getWristBand().writeWristBandLit(false);
				}
				if (getUserConfig().getDerviceName().contains("v6")) {
					Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
					startActivityForResult(intent, 30);
				}else{
					if (UserConfig.getInstance(mContext).getConnectOk().equalsIgnoreCase("YY")) {
						ZeronerApplication.flag = true;
						ZeronerApplication application = (ZeronerApplication) getApplication();
						application.getScreenManager().popAllActivity();
						Intent intent = new Intent(mContext, MainActivity.class);
						mContext.sendBroadcast(new Intent("com.kunket.ACTION_MAINACTIVITY_FINISH"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						application.getScreenManager().removeActivity(DeviceManagerActivity.this);
					}else{
						ZeronerApplication.flag = true;
						ZeronerApplication application = (ZeronerApplication) getApplication();
						application.getScreenManager().popAllActivity();
						Intent intent = new Intent(mContext, MainActivity.class);
						mContext.sendBroadcast(new Intent("com.kunket.ACTION_MAINACTIVITY_FINISH"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						application.getScreenManager().removeActivity(DeviceManagerActivity.this);
					}
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				getUserConfig().setSpalistConnectflag(2);
				getUserConfig().save(mContext);
				mHandler.sendEmptyMessage(4);
				progressLoading.setText(getString(R.string.serach_over));
			}else if(msg.what == 2){
					// The dialog is dismissed by a 10-second delayed post. The 500 ms sleep runs
					// on the handler's thread before connect is called.
					String title = "";
					String message = getString(R.string.searching_devices_dialog_message,getUserConfig().getDerviceName());
					dialog = new LoadingDialog(mContext);
					dialog.setTitle(title);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setMessage(message);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							
						}
					});
					dialog.show();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					}, 10000);
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					getWristBand().connect();
					progressLoading.setText(getString(R.string.serach_over));
			}else if(msg.what == 3){
				// Message 3 posts 5 to start the spinner, clears ZeronerApplication.flag, stops
				// scanning and disconnects if connected, then scans from a new thread.
				new Thread(){
					public void run() {
						Looper.prepare();
						mHandler.sendEmptyMessage(5);
						ZeronerApplication.flag =false;
						if (WristBandDevice.getInstance(mContext).isConnected()) {
							WristBandDevice.getInstance(mContext).stopLeScan();
							WristBandDevice.getInstance(mContext).disconnect();
						}
						searchWristband();
					}
				}.start();
				Looper.loop();
			} else if (msg.what == 4) {
				progressLoading.stopSpinning();
			} else if(msg.what == 5){
				progressLoading.spin();
				progressLoading.setText(getString(R.string.serach_device_searching));
			} else if(msg.what == 6){
				// Message 6 is a full reset: it stops the spinner, empties the list, stops any
				// scan, disconnects, rescans, restarts the spinner and hides the status row.
				ZeronerApplication.flag =false;
				mHandler.sendEmptyMessage(4);
				devs.clear();
				mAdapter.notifyDataSetChanged();
				if (WristBandDevice.getInstance(mContext).isScanning()) {
					WristBandDevice.getInstance(mContext).stopLeScan();
				}
				if (WristBandDevice.getInstance(mContext).isConnected()) {
					WristBandDevice.getInstance(mContext).disconnect();
				}
				searchWristband();
				mHandler.sendEmptyMessage(5);
				statueLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed so it does not outlive its window when the activity is
		// destroyed.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onWristBandFind(final WristBand dev) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Scan callbacks may arrive off the main thread, so the list and adapter are
				// updated inside runOnUiThread.
				if (!devs.contains(dev)) {
					devs.add(dev);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 255 is the enable-Bluetooth prompt. For 255 and 254 any scan and link are
		// stopped, with exceptions ignored, and only 254 with RESULT_OK starts a new scan.
		if (requestCode == 255 || requestCode == 254) {
			try {
				getWristBand().stopLeScan();
				getWristBand().disconnect();
			} catch (Exception e) {}
		}
		if (resultCode == RESULT_OK&&requestCode == 254) {
			getWristBand().startLeScan();//如果在蓝牙设置界面开启了蓝牙开关
		}
		// Request 30 comes back from the system Bluetooth settings opened for "v6" devices; both
		// branches restart MainActivity.
		if (requestCode==30) {
			if (UserConfig.getInstance(mContext).getConnectOk().equalsIgnoreCase("YY")) {
				ZeronerApplication.flag = true;
				ZeronerApplication application = (ZeronerApplication) getApplication();
				application.getScreenManager().popAllActivity();
				Intent intent = new Intent(mContext, MainActivity.class);
				mContext.sendBroadcast(new Intent("com.kunket.ACTION_MAINACTIVITY_FINISH"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				application.getScreenManager().removeActivity(DeviceManagerActivity.this);
			}else{
				ZeronerApplication.flag = true;
				ZeronerApplication application = (ZeronerApplication) getApplication();
				application.getScreenManager().popAllActivity();
				Intent intent = new Intent(mContext, MainActivity.class);
				mContext.sendBroadcast(new Intent("com.kunket.ACTION_MAINACTIVITY_FINISH"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				application.getScreenManager().removeActivity(DeviceManagerActivity.this);
			}
		}
	}

	@Override
	public void onWristBandConnected() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Same name check as initView, so the status row appears only for the device the
				// user saved.
				if (getWristBand().isConnected()&&getWristBand().getLeDevice().getName().equalsIgnoreCase(getUserConfig().getDerviceName())) {
					statueLayout.setVisibility(View.VISIBLE);
					deviceName.setText(getUserConfig().getDerviceName());
					deviceStatue.setText(R.string.connect_ok);
				}
			}
		});
	}

	@Override
	public void onWristBandWriteLit(final boolean result) {
		runOnUiThread(new Runnable() {
			
			public void run() {
				// On a true result, devices without newAPI first get writeWristBandLit(false),
				// then message 0 follows after 500 ms.
				if (result) {
					if (!ZeronerApplication.newAPI) {
						getWristBand().writeWristBandLit(false);
					}
					mHandler.sendEmptyMessageDelayed(0,500);
				}
			}
		});
	}

	@Override
	public void onWristBandCharacteristic() {
		runOnUiThread(new Runnable() {
			
			public void run() {
				// Runs once the device's characteristics are ready; the outcome comes back through
				// onWristBandWriteLit.
				getWristBand().writeWristBandLit(true);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onWristBandFindNewAgreement(final WristBand dev) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!devs.contains(dev)) {
					devs.add(dev);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onCharacteristicWriteData() {
		// 回调可能不在主线程，切回主线程处理
		runOnUiThread(new Runnable() {
			
			public void run() {
				// Message 0 can therefore arrive both from here and from onWristBandWriteLit, and
				// it repeats the MainActivity restart each time.
				mHandler.sendEmptyMessage(0);
				LogUtil.i("info","我又跑回来执行了回调了多少次");
			}
		});
	}
	private class BluetoothBrocastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.telrevio.ACTION_BLUETOOTH_RESTART")){
			}
		}
	}
}
