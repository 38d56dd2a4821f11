/*
 * Runs a wristband firmware update screen. It shows the band's stored info, sends two server
 * queries (one for a bootloader image, one for an application image) and downloads each newer
 * image to external storage. Tapping the progress ring, with battery at least 50%, queues an
 * update command to the band and then BLE-scans for an advertiser carrying the 1530 service UUID;
 * the device name picks the image and DfuService is started. DfuService progress comes back as
 * local broadcasts, received only between onResume and onPause. bootloaderFlag and deviceName
 * carry state from the DFU start to its completion handling.
 */
package com.telrevio.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telrevio.R;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.FileUtils;
import com.telrevio.firmwareDFU.DfuService;
import com.telrevio.moldel.FMdeviceInfo;
import com.telrevio.moldel.FwupdateResponse;
import com.telrevio.moldel.Fwupdaterequest;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.util.Base64;
import com.telrevio.util.LogUtil;
import com.telrevio.util.Utils;
import com.telrevio.view.TasksCompletedView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class HardwareUpdateActivity extends BaseActivity {
	@ViewInject(R.id.button_back_menu)private Button backTomenu;
	@ViewInject(R.id.iwown_watch_name)private TextView iwownName;
	@ViewInject(R.id.iwown_barcode)private TextView iwown_barcode;
	@ViewInject(R.id.iwown_model)private TextView iwown_model;
	@ViewInject(R.id.iwown_power)private TextView power;
	@ViewInject(R.id.iwown_version_code)private TextView iwown_version_code;
	@ViewInject(R.id.iwown_date)private TextView iwown_date;
	/**
	 * Serves as both progress display and update button; it is clickable only after the
	 * application image downloads or a matching DFU device is seen.
	 */
	@ViewInject(R.id.tasks_view)private TasksCompletedView mProgressBar;
	@ViewInject(R.id.error_message_push)private TextView error_message;
	private Myhandler mHandler;
	private FMdeviceInfo fMdeviceInfo;
    private Context mContext;
    private String deviceName;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True when the last DFU started sent the bootloader image; it chooses the completion branch
     * in updateProgressBar and adds a delayed toast on click.
     */
    private boolean bootloaderFlag=false;
    private static final long SCAN_DURATION = 10 * 1000;
    private boolean mIsScanning = false;
   @Override
   protected void onCreate(Bundle savedInstanceState) {
   	super.onCreate(savedInstanceState);
   	setContentView(R.layout.activity_hardware);
   	ViewUtils.inject(this);
   	setTitleText(R.string.firmwareupdate_version_update);
   	mContext=this;
   	if(!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo()))
   	{
   		fMdeviceInfo=jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
   	}else if(WristBandDevice.getInstance(mContext).isConnected()){
   		byte[] versionData=WristBandDevice.getInstance(mContext).getFmVersionInfo();
   		WriteOneDataTask versionTask=new WriteOneDataTask(mContext, versionData);
   		NewAgreementBackgroundThreadManager.getInstance().addTask(versionTask);
   		fMdeviceInfo=new FMdeviceInfo();
   	}
   	mHandler =new Myhandler();
	final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
    mBluetoothAdapter = bluetoothManager.getAdapter();
   	initView();
   }

   private void initView() {
	   // A scan starts 2 s after opening even without a tap, so a band already advertising in DFU
	   // mode can be found directly.
	   mHandler.sendEmptyMessageDelayed(2, 2000);
	   mProgressBar.setOnClickListener(updateClickListener);
	   mProgressBar.setClickable(false);
	   // Both queries run as async tasks, so their listeners may fire in either order.
	   checkFmVersionBootloader();
	   checkFmVersion();
	   iwownName.setText(R.string.iwown_watch_name);
	   power.setText(getString(R.string.iwown_power,UserConfig.getInstance(mContext).getPower())+"%");
	   if(WristBandDevice.getInstance(mContext).isConnected()){
		   // Any model string containing "5+" is displayed as "I5 Plus".
		   if(fMdeviceInfo.getModel().indexOf("5+")!=-1)
		   {
			   iwown_model.setText(getString(R.string.iwown_model,"I5 Plus"));
		   }else{
			   iwown_model.setText(getString(R.string.iwown_model,fMdeviceInfo.getModel()));
		   }
		   
		   iwown_barcode.setText(getString(R.string.iwown_product_barcode,fMdeviceInfo.getBleAddr()));
		   iwown_version_code.setText(getString(R.string.iwown_fm_version,fMdeviceInfo.getSwversion()));
	   }
   }
   @OnClick(R.id.button_back_menu)
   public void backToMenu(View view){
	   // Leaving through the back button or the back key deletes /Zeroner/bootloader.hex; V6.hex
	   // is not touched.
	   FileUtils.deleteFile("/Zeroner/bootloader.hex");
   	   finish();
   }
   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	if( keyCode==KeyEvent.KEYCODE_BACK)     
	{
   		FileUtils.deleteFile("/Zeroner/bootloader.hex");
	}
	// The key event is still passed on, so the normal back handling runs after the delete.
	return super.onKeyDown(keyCode, event);
	}
   /**
    * The request is built as JSON (uid, password, model, needFW=1, platform, band version),
    * Base64-encoded and put in a map under "fwupdaterequest". If the band is not connected nothing
    * is sent, and the ring keeps the checking text.
    */
   private void checkFmVersion(){
	   mProgressBar.setProgressText(getString(R.string.dfu_version_check));
	   QueryNetworkDataAsyncTask asyncTask=new QueryNetworkDataAsyncTask(
   			this,
   			R.string.message_login_loading, 
   			R.string.message_login_success, 
   			false, 
   			FmVersonListener);
   	HashMap<String,Object> requestParams=new HashMap<String,Object>();
   	Fwupdaterequest fwupdaterequest=new Fwupdaterequest();
   	fwupdaterequest.setUid(UserConfig.getInstance(mContext).getNewUID());
   	fwupdaterequest.setPassword(UserConfig.getInstance(mContext).getPassword());
   	if(WristBandDevice.getInstance(mContext).isConnected()){
   		fwupdaterequest.setDevicemodel(fMdeviceInfo.getModel());
   		fwupdaterequest.setNeedFW(1);
   		// oadmode 2 maps to "Nordic", and 0 or 1 map to "TI"; any other value leaves the platform
   		// unset.
   		if(fMdeviceInfo.getOadmode()==2){
   			fwupdaterequest.setPlatform("Nordic");
   		}else if(fMdeviceInfo.getOadmode()==1||fMdeviceInfo.getOadmode()==0){
   			fwupdaterequest.setPlatform("TI");
   		}
   			fwupdaterequest.setDeviceversion(fMdeviceInfo.getIntSwversion());
   		final String requestJson=fwupdaterequest.toJson();
   			final String requestB64e=Base64.encode(requestJson.getBytes());
   			requestParams=Utils.getRequestMap("fwupdaterequest", requestB64e);
   		QueryNetworkDataAsyncTask.QueryNetworkDataParam data=
	    		new QueryNetworkDataAsyncTask.QueryNetworkDataParam("fwupdaterequest",requestParams);
   	 	asyncTask.execute(data);
   	}  
   
   }
   private void checkFmVersionBootloader(){
	   mProgressBar.setProgressText(getString(R.string.dfu_version_check));
	   QueryNetworkDataAsyncTask asyncTask=new QueryNetworkDataAsyncTask(
   			this,
   			R.string.message_login_loading, 
   			R.string.message_login_success, 
   			false, 
   			bootLaoderFmVersonListener);
   	HashMap<String,Object> requestParams=new HashMap<String,Object>();
   	Fwupdaterequest fwupdaterequest=new Fwupdaterequest();
   	fwupdaterequest.setUid(UserConfig.getInstance(mContext).getNewUID());
   	fwupdaterequest.setPassword(UserConfig.getInstance(mContext).getPassword());
   	// The bootloader query always reports model "I5+-DFU" and, below, version 10, whatever the
   	// band actually runs.
   	fwupdaterequest.setDevicemodel("I5+-DFU");
   	fwupdaterequest.setNeedFW(1);
   	if(WristBandDevice.getInstance(mContext).isConnected()){
   		if(fMdeviceInfo.getOadmode()==2){
   			fwupdaterequest.setPlatform("Nordic");
   		}else if(fMdeviceInfo.getOadmode()==1||fMdeviceInfo.getOadmode()==0){
   			fwupdaterequest.setPlatform("TI");
   		}
   			fwupdaterequest.setDeviceversion(10);
   		final String requestJson=fwupdaterequest.toJson();
   			final String requestB64e=Base64.encode(requestJson.getBytes());
   			requestParams=Utils.getRequestMap("fwupdaterequest", requestB64e);
   		QueryNetworkDataAsyncTask.QueryNetworkDataParam data=
	    		new QueryNetworkDataAsyncTask.QueryNetworkDataParam("fwupdaterequest",requestParams);
   	 	asyncTask.execute(data);
   	}  
   
   }
   private QueryNetworkDataAsyncTask.OnTaskEndedListener FmVersonListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {
		
		@Override
		public void onTaskEnded(int result) {
			// Result 0 is success and 2001 shows a login-error toast; any other code is ignored.
			switch (result) {
			case 0:
		    	// The response is parsed from the string stored in UserConfig, not from the task
		    	// result, and both listeners read that same field.
		    	FwupdateResponse fwupdateResponse=jsonToObj(UserConfig.getInstance(mContext).getFmVersionInfo());
		    	int update=fwupdateResponse.getNeedupdate();
		    	if(update==1){
		    		String url=fwupdateResponse.getFw();
		    		HttpUtils http = new  HttpUtils();  
		    		// An existing file is deleted and recreated empty before the download writes
		    		// to it; an IOException there is only printed.
		    		File Hex = new File(Environment.getExternalStorageDirectory(),
    	                      "/Zeroner/V6.hex");
		    		if(Hex.exists()){
		    			Hex.delete();
		    			try {
							Hex.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
		    		}
		    		// Only a successful download enables the ring. A failure is just logged,
		    		// leaving the ring disabled with the checking text.
		    		http.download(url, Hex.getPath(), null, true, true,new RequestCallBack<File>() {
								
								@Override
								public void onLoading(long total, long current, boolean isUploading) {
								}
								
								@Override
								public void onFailure(HttpException error, String msg) {
									
									LogUtil.i("错误信息"+msg);
								}
								
								@Override
								public void onSuccess(ResponseInfo<File> response) {
									mProgressBar.setProgressText(getString(R.string.activity_update_text));
									mProgressBar.setClickable(true);
								}
							});
		    	}else{
		    		// With no update needed, the ring shows the up-to-date text and stays
		    		// unclickable.
		    		mProgressBar.setProgressText(getString(R.string.dfu_version_more));
		    	}
				break;
			case 2001:
        		Toast.makeText(mContext, R.string.message_login_error, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	private QueryNetworkDataAsyncTask.OnTaskEndedListener bootLaoderFmVersonListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {
		
		@Override
		public void onTaskEnded(int result) {
			switch (result) {
			case 0:
				FwupdateResponse fwupdateResponse=jsonToObj(UserConfig.getInstance(mContext).getFmVersionInfo());
		    	int update=fwupdateResponse.getNeedupdate();
		    	// For the bootloader image neither outcome changes the UI, and needupdate other
		    	// than 1 does nothing.
		    	if(update==1){
		    		String url=fwupdateResponse.getFw();
		    		HttpUtils http = new  HttpUtils();  
		    		File Hex = new File(Environment.getExternalStorageDirectory(),
    	                      "/Zeroner/bootloader.hex");
		    		if(Hex.exists()){
		    			Hex.delete();
		    			try {
							Hex.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
		    		}
		    		http.download(url, Hex.getPath(), null, true, true,new RequestCallBack<File>() {
								
								@Override
								public void onLoading(long total, long current, boolean isUploading) {
								}
								
								@Override
								public void onFailure(HttpException error, String msg) {
									LogUtil.i("错误信息"+msg);
								}
								
								@Override
								public void onSuccess(ResponseInfo<File> response) {
								}
							});
		    	}
				break;
			case 2001:
        		Toast.makeText(mContext, R.string.message_login_error, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

   private View.OnClickListener updateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty power value counts as low. A non-numeric value makes parseInt throw
			// NumberFormatException.
			if(TextUtils.isEmpty(UserConfig.getInstance(mContext).getPower())){
	    		Toast.makeText(mContext, R.string.dfu_prower_low, Toast.LENGTH_SHORT).show();
	    	}else{
	    		if(Integer.parseInt(UserConfig.getInstance(mContext).getPower())>=50){
	    			// Message 1 queues the update command, and message 2 starts the scan 3.5 s
	    			// later.
	    			mHandler.sendEmptyMessage(1);
	    			mHandler.sendEmptyMessageDelayed(2, 3500);
	    		}else{
	    			Toast.makeText(mContext, R.string.dfu_prower_low, Toast.LENGTH_SHORT).show();
	    		}
	    		// Checked regardless of the power result, so the reminder toast also appears when
	    		// the update was refused.
	    		if(bootloaderFlag){
	    			mHandler.postDelayed(new Runnable() {
	    				@Override
	    				public void run() {
	    					Toast.makeText(mContext, R.string.dfu_app_up_again, Toast.LENGTH_SHORT).show();
	    				}
	    			}, 5000);
	    		}
	    	}
	   }
   };
   /**
    * Gson returns null for a null string, so a missing stored response leads to a
    * NullPointerException at getNeedupdate.
    */
   private  FwupdateResponse jsonToObj(String jsonString) {
	   Gson gson = new Gson();
	   return gson.fromJson(jsonString, FwupdateResponse.class);
	 }
   private  FMdeviceInfo jsonToFMdeviceInfo(String jsonString) {
	   Gson gson = new Gson();
	   return gson.fromJson(jsonString, FMdeviceInfo.class);
	 }
   @Override
	protected void onResume() {
		super.onResume();
		final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
			// Registered here and unregistered in onPause, so DFU broadcasts sent while the screen
			// is paused are not received.
			manager.registerReceiver(mDfuUpdateReceiver, makeDfuUpdateIntentFilter());
	}
   private static IntentFilter makeDfuUpdateIntentFilter() {
	   final IntentFilter intentFilter = new IntentFilter();
	   intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
	   intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
	   intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
	   return intentFilter;
   }
   private BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
   	@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
            if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
				// A missing progress extra defaults to 0, and missing part extras default to 1.
				final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
				final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);

				updateProgressBar(progress, currentPart, totalParts, false);
            } else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
				final int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				// The error code is passed as the progress with error=true. Unless it equals one
				// of the named constants, the default branch ignores it.
				updateProgressBar(error, 0, 0, true);
				}
		}
   };
	@Override
	protected void onPause() {
		super.onPause();
		final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
    	manager.unregisterReceiver(mDfuUpdateReceiver);
	}
   private void updateProgressBar(final int progress, final int currentPart, final int totalParts, final boolean error) {
		// The named DfuService states do nothing except CONNECTING, which stops this activity's
		// scan; other values are percentages.
		switch (progress) {
			case DfuService.PROGRESS_ABORTED:
				break;
			case DfuService.PROGRESS_COMPLETED:
				break;
			case DfuService.PROGRESS_DISCONNECTING:
				break;
			case DfuService.PROGRESS_VALIDATING:
				break;
			case DfuService.PROGRESS_STARTING:
				break;
			case DfuService.PROGRESS_CONNECTING:
				stopScan();
				break;
			default:
				if (!error)
				{
					mProgressBar.setProgress(progress);
					 // 99 is treated as finished: the ring jumps to 100 and shows the done text.
					 if(progress==99){
						 mProgressBar.setProgress(100);
						 mProgressBar.setCircleColor(false);
						 mProgressBar.setProgressText(getString(R.string.activity_update_over));
						 // After a bootloader transfer, the ring becomes clickable for the
						 // application pass. Five seconds later a "tap update again" toast
						 // appears, and the address saved in deviceName by message 1 is written
						 // back to UserConfig.
						 if(bootloaderFlag){
							 mProgressBar.setClickable(true);
							 mProgressBar.setProgressText(getString(R.string.activity_update_waitting));
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mHandler.sendEmptyMessage(4);
									UserConfig.getInstance(mContext).setDerviceAddress(deviceName);
									UserConfig.getInstance(mContext).save(mContext);
								}
							}, 5000);
						 }else{
							 // After an application transfer, a new scan starts at once (message
							 // 2), and 10 s later scanning stops and the ring is disabled.
							 mHandler.sendEmptyMessage(2);
							 mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											stopScan();
											mProgressBar.setClickable(false);
										}
									}, 10000)	;
							}
					 // This text is set after either branch, whenever progress reaches 99.
					 error_message.setText(R.string.dfu_app_error);
					 }
				}
				break;
		}
	}

	private void onTransferCompleted() {
		clearUI();
		showToast(R.string.dfu_success);
	}
	
	public void onUploadCanceled() {
		clearUI();
		showToast(R.string.dfu_aborted);
	}

	/**
	 * Empty body, so onTransferCompleted and onUploadCanceled only show their toast.
	 */
	private void clearUI() {
		
	}
	private void showToast(final int messageResId) {
		Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts a BLE scan, results go to mLEScanCallback; the scan is stopped after SCAN_DURATION.
	 */
	private void startScan() {
	        // Each call posts its own stop after SCAN_DURATION (10 s). An earlier call's stop can
	        // therefore end a scan that a later call started.
	        mBluetoothAdapter.startLeScan(mLEScanCallback);
	        mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopScan();
				}
			}, SCAN_DURATION);
	}
	/**
	 * stop scanning for bluetooth devices.
	 */
	private void stopScan() {
		mBluetoothAdapter.stopLeScan(mLEScanCallback);
	}
	private BluetoothAdapter.LeScanCallback mLEScanCallback =new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,byte[] scanRecord) {
    		try{
    			// A matching advertisement enables the ring and stops both this scan and
    			// WristBandDevice's scan, even if the name below matches neither case.
    			if ( device != null ) {
              	  if(isIwownDev(scanRecord)){
                    	mProgressBar.setClickable(true);
                      	//搜索到指定的设备，停止搜索
                  	  	if(WristBandDevice.getInstance(mContext).isScanning()) {
                  	  		WristBandDevice.getInstance(mContext).stopLeScan();
                  	  	}
                  	  	stopScan();
                  	  	//根据设备名称选择升级文件
                      	if(device.getName().equalsIgnoreCase("I5+-DFU1")){
                      		 final Intent startService = new Intent(HardwareUpdateActivity.this, DfuService.class);
	         		    	 File Hex = new File(Environment.getExternalStorageDirectory(),
		                     "/Zeroner/V6.hex");
      		                  startService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", device.getAddress());
      						  LogUtil.i("info", "搜索的MAC=================>application："+device.getAddress());
      		                  startService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", "iwownV6");
      		                  startService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
      		                  startService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH",  Hex.getPath());
      		                  startService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", DfuService.TYPE_APPLICATION);
		                  
	    		       	     startService(startService);
                		     bootloaderFlag=false;
            		}else if(device.getName().equalsIgnoreCase("I5+-DFU")) {
            			final Intent startService =new Intent(HardwareUpdateActivity.this, DfuService.class);
                		File	Hex =new File(Environment.getExternalStorageDirectory(),
                		"/Zeroner/bootloader.hex");
            			Uri uri = Uri.fromFile(Hex);
              			startService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", device.getAddress());
              			LogUtil.i("info", "搜索的MAC=================>bootloader："+device.getAddress());
              			startService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", "iwownI6bootloader");
              			startService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
              			startService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH",  Hex.getPath());
              			startService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", DfuService.TYPE_BOOTLOADER);
              			startService.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI", uri );
              			startService(startService);
              			bootloaderFlag=true;
                	}
              	  }
    		 }
    		}catch (Exception e){
    			LogUtil.e("Invalid data in Advertisement packet " + e.toString());
    		}
    	}
    };
	@SuppressLint("HandlerLeak")
	private class Myhandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
	   			byte data[]=WristBandDevice.getInstance(mContext).updateDevice();
		   		WriteOneDataTask updateTask=new WriteOneDataTask(mContext,data);
		    	NewAgreementBackgroundThreadManager.getInstance().addTask(updateTask);
		    	// The stored band address is moved into deviceName and cleared from UserConfig,
		    	// then restored after a bootloader transfer completes.
		    	deviceName=UserConfig.getInstance(mContext).getDerviceAddress();
		    	UserConfig.getInstance(mContext).setDerviceAddress(null);
		    	UserConfig.getInstance(mContext).save(mContext);
		    	mProgressBar.setProgressText(getString(R.string.activity_update_loading));
		    	mProgressBar.setClickable(false);
			}else if(msg.what==2){
				//点击update 后延迟扫描
				startScan();
			}else if(msg.what==3){
				//bootloader 下延迟扫描
				startScan();
				mProgressBar.setClickable(true);
			}else if(msg.what==4){
	            Toast.makeText(mContext, "请再次点击升级按钮", Toast.LENGTH_SHORT).show();
			}
		
		}
   	}
   //解析蓝牙广播数据，判断其中是否含有 1530
    private boolean isIwownDev(byte[] scanReord) {
    	// Walks the advertisement as AD structures: a length byte, a type byte, then length-1
    	// payload bytes. A zero length ends the walk.
    	int i=0;
    	int AD_HEAD_LENGTH=2;
    	int len; 
    	int type;
    	byte []data=null;
    	while(i<scanReord.length){
    	len=scanReord[i];
    	if(len==0) 
    		break;
    	type=scanReord[i+1];
    	data=new byte[len-1];
    	for(int j=0;j<len-1;j++){
    		data[j]=scanReord[i+AD_HEAD_LENGTH+j];
    	}
    	 //偶数长度的数据按两字节一组交换顺序
    	 byte[] tmpData=new byte[len-1];
        int j=0;
        do
        {
            // The condition depends only on len, so an even-length payload is byte-swapped pair by
            // pair and an odd one is copied as is. Example: field 03 03 30 15 gives payload 30 15,
            // swapped to 15 30, hex "1530", so the method returns true.
            if(len-1 > 0  && (len-1) % 2 == 0 )
            {
                tmpData[j]=data[j+1];
                tmpData[j+1]=data[j];
                j+=2;
            }else{
                tmpData[j]=data[j];
                j++;
            }
        }while (j<data.length);
    		// Skips the length byte plus len bytes (type and payload) to reach the next structure.
    		i=i+len+1;  
    		System.out.println("len="+len+";type:"+type+" hex:"+bytesToString(tmpData));
    		// The match is a substring search over the hex of one field, so "1530" found anywhere
    		// in a field counts.
    		if(bytesToString(tmpData).indexOf("1530")>-1){
    			return true;
    		}
    	} 
    	return false;
    	}   
    public String bytesToString(byte[] data){
    	// Each byte becomes two uppercase hex digits, and negative bytes print as unsigned, e.g.
    	// (byte)0xF0 gives "F0".
    	StringBuilder r= new StringBuilder(data.length); 
    	for(byte   byteChar   :   data) 
    	r.append(String.format("%02X",   byteChar)); 
    	return   r.toString(); 
    }  
}
