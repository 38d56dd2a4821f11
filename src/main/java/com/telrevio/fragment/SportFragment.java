/*
 * Shows today's activity (steps, calories, distance, active minutes) from either a Bluetooth band
 * or a phone step-counter service, with an hourly line chart and a progress ring toward the step
 * target. Lifecycle calls set up the band listener, a broadcast receiver and a refresh runnable.
 * Band callbacks, broadcasts and step-service callbacks all end up as numbered messages on
 * Myhandler or as calls to initData and selectData, which run on the main thread. Daily totals are
 * shared through the UserConfig singleton, which initData reads, reconciles with the stored
 * DailySport JSON and writes back. Pending local minute records are uploaded every fifth minute,
 * and each upload result chains a download request.
 */
package com.telrevio.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.view.LineChartView;
import com.db.chart.view.XController;
import com.db.chart.view.YController;
import com.db.chart.view.animation.Animation;
import com.db.chart.view.animation.easing.BaseEasingMethod;
import com.db.chart.view.animation.easing.quint.QuintEaseOut;
import com.google.gson.Gson;
import com.telrevio.R;
import com.telrevio.bluebooth.InewAgreementListener;
import com.telrevio.bluebooth.OnWristBandListener;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.chekversion.UpdateService;
import com.telrevio.common.UI;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DownloadSportDAO;
import com.telrevio.dao.LocalSportDAO;
import com.telrevio.moldel.DailySport;
import com.telrevio.moldel.DateUtil;
import com.telrevio.moldel.DlPedoData;
import com.telrevio.moldel.LocalSport;
import com.telrevio.moldel.UploadData;
import com.telrevio.moldel.UploadEntity;
import com.telrevio.moldel.UserConfig;
import com.telrevio.moldel.WristBand;
import com.telrevio.network.Caller;
import com.telrevio.service.IStepService;
import com.telrevio.service.IStepServiceCallback;
import com.telrevio.service.StepService;
import com.telrevio.task.BackgroundThreadManager;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.QueryNetworkDataAsyncTask.OnTaskEndedListener;
import com.telrevio.task.QueryNetworkDataAsyncTask.QueryNetworkDataParam;
import com.telrevio.task.ReadOneDataTask;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Constants;
import com.telrevio.util.LogUtil;
import com.telrevio.util.TimeUtil;
import com.telrevio.util.Utils;
import com.telrevio.view.CommonSportView;
import com.telrevio.view.ProgressWheel;
import com.telrevio.view.RotateAnimation;
import com.telrevio.widgets.CircleProgressBar;
import com.telrevio.widgets.dialog.VersionDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * @description 运动
 */
public class SportFragment extends BaseFragment implements
		OnWristBandListener, InewAgreementListener, RotateAnimation.InterpolatedTimeListener {
	@ViewInject(R.id.sport_steps)
	private CommonSportView stepView;
	@ViewInject(R.id.sport_icon_image)
	private ImageView typeIcon;
	@ViewInject(R.id.sport_title_text)
	private TextView sprotTitle_text;
	@ViewInject(R.id.sport_calories)
	private CommonSportView caloryView;
	@ViewInject(R.id.sport_distance)
	private CommonSportView distanceView;
	@ViewInject(R.id.sport_time)
	private CommonSportView timeView;
	@ViewInject(R.id.sportData_Text)
	private TextView sportDataText;
	
	@ViewInject(R.id.cir_view)
	private RelativeLayout cirLayout;
	
	@ViewInject(R.id.logo_data)
	private ImageView logoImage;
	
	@ViewInject(R.id.data_pie_title)
	private TextView dataViewTitle;
	
	@ViewInject(R.id.pic_layout)
	private LinearLayout contentLayout;
	
	@ViewInject(R.id.data_circle_progress)
	private com.telrevio.widgets.CircleProgressBar circleData;

	@ViewInject(R.id.toShareActivity)
	private LinearLayout toShareActivity;
	
	@ViewInject(R.id.sync_bluetooth_data)
	private ProgressWheel progressLoading;

	@ViewInject(R.id.connect_statue)
	private TextView bluetoothStatue;
	
	@ViewInject(R.id.gsensor_text)
	private TextView gSensor_text;
	
	private RelativeLayout guide_five_layout;
	
	private View rootView;
	
	/**
	 * Localized labels for the four tabs in the order steps, calories, distance, time; initPicData
	 * refills them on each call before putting one into the chart message.
	 */
	private String[] titles=new String[4];
	private Context context;
	// 获取日常运动的数据
	private String daily_date;
	/**
	 * Created in onCreateView and set to null once unregistered, so the null checks in
	 * onDestroyView and in the receiver's own unregister branch keep unregisterReceiver to a
	 * single call.
	 */
	private StepBrocastReceiver mReceiver;

	/**
	 * A plain main-thread Handler created in initView that carries only refreshRunnable; onResume,
	 * onPause and the minute-data broadcast post and cancel it, so it must exist before onResume
	 * runs.
	 */
	private Handler handler;
	private Runnable refreshRunnable;
	/**
	 * True between onResume and onPause; the minute-data broadcast reposts the refresh only while
	 * this is true.
	 */
	private boolean active;

	/**
	 * Top of the chart's Y axis. initPicData seeds it per tab (1000, 50, 10, 50), selectData only
	 * raises it to the largest hourly value and rounds it up, and updateLineChart uses max/10 as
	 * the axis step.
	 */
	private int max = 10;
	/**
	 * Selected tab: 1 steps, 2 calories, 3 distance, 4 time; initData passes it to checkType so
	 * the big figure matches the tab after every refresh.
	 */
	private int index=1;
	/**
	 * When true, the next initData animates the progress ring from a worker thread and clears this
	 * flag; later calls set the ring in one step through message 12. syncData sets it back to
	 * true.
	 */
	private boolean flash=true;
	/**
	 * Upload gate: message 13 starts an upload only while this is true and then clears it; the
	 * upload listener sets it true on failure, and updateUploadFlag sets it true after marking the
	 * last sent row.
	 */
	private boolean uploadFrag=true;
	/**
	 * Holds the result of bindService; unbindStepService calls unbindService only while this is
	 * true.
	 */
	private boolean isBindService = false;
	byte[] data = new byte[32];
	
	// Chart
	private LineChartView mLineChart;
	private Paint mLineGridPaint;
	// Switch
	private boolean mNewInstance;
	
	// Animation params data set 1
	private static float mCurrOverlapFactor;
	/**
	 * The animation parameters are static, so every instance of the fragment shares them; onCreate
	 * resets both sets each time. getAnimation(true) reads the current set and getAnimation(false)
	 * the old set.
	 */
	private static BaseEasingMethod mCurrEasing;
	private static float mCurrStartX;
	private static float mCurrStartY;
	private static int mCurrAlpha;
	private static int[] mCurrOverlapOrder;
	
	// Animation params data set 2
	private static BaseEasingMethod mOldEasing;
	private static float mOldOverlapFactor;
	private static float mOldStartX;
	private static float mOldStartY;
	private static int mOldAlpha;
	private static int[] mOldOverlapOrder;
	
	private boolean enableRefresh;
	//Button
	private static ImageButton mAlphaBtn;
	/**
	 * A partial wake lock keeps the CPU running while the screen may be off. It is acquired in
	 * onStart and released in onPause, each guarded by isHeld so the reference count never goes
	 * above one.
	 */
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	//NEWAPI
	private List<WristBand> devs=new ArrayList<WristBand>();
	
	/**
	 * Runs before onCreateView. It reads the stored band name and address that initView, onResume
	 * and syncData test, builds the step-service Intent, and in phone-sensor mode starts and binds
	 * that service. Without Bluetooth support the host activity is finished and none of the rest
	 * runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Myhandler is created here, before any view exists, because initPicData and the step
		// callback post to it from onCreateView onward.
		mHandler = new Myhandler();
		context = getActivity();
		// 电源管理对象
		powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"Demo");
		if (!ZeronerApplication.getInstance().isSupportedBluetooth(context)) {
			getActivity().finish();
		} else {
			// 如果没有打开蓝牙,就打开蓝牙
			if (!ZeronerApplication.getInstance().isEnabledBluetooth(context)) {
				Intent intent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Asks the user to turn Bluetooth on; 0xFF is only the request code that comes
				// back with the activity result.
				startActivityForResult(intent, 0xFF);
			}
			// The Intent is built once and reused for start, bind and unbind; the extra "int" = 1
			// goes to StepService on both the start and the bind.
			if (stepServiceIntent == null) {
				Bundle bundle = null;
				
				bundle = new Bundle();
				bundle.putInt("int", 1);
				stepServiceIntent = new Intent(context, StepService.class);
				stepServiceIntent.putExtras(bundle);
			}
			
			// Phone-sensor mode starts the service and then binds it, so the started service keeps
			// running after onPause unbinds.
			if (UserConfig.getInstance(context).isGsensor()) {
				try {
					start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			deviceName = UserConfig.getInstance(context).getDerviceName();
			deviceAddress = UserConfig.getInstance(context).getDerviceAddress();

			// ConnectOk records whether a band is stored: an empty string only when both name and
			// address are null, "YY" otherwise; syncData writes it the same way.
			if (deviceAddress == null&&deviceName==null) {
				UserConfig.getInstance(context).setConnectOk("");
				UserConfig.getInstance(context).save(context);
			}else{
				UserConfig.getInstance(context).setConnectOk("YY");
				UserConfig.getInstance(context).save(context);
			}
			
			// A Spalist connection whose flag is 2 is moved to flag 3 and its boolean cleared, so
			// this step applies once per stored state.
			if(UserConfig.getInstance(context).isSpalistConnect()&&UserConfig.getInstance(context).getSpalistConnectflag()==2){
				UserConfig.getInstance(context).setSpalistConnectflag(3);
				UserConfig.getInstance(context).setSpalistConnect(false);
				UserConfig.getInstance(context).save(context);
			}
			// Init default values
			mNewInstance = false;
			
			// Both animation sets get the same defaults: overlap 1, quintic ease-out, alpha -1 and
			// start point (-1, 0), passed as they are to the chart library.
			mCurrOverlapFactor = 1;
			mCurrEasing = new QuintEaseOut();
			mCurrStartX = -1;
			mCurrStartY = 0;
			mCurrAlpha = -1;
			
			mOldOverlapFactor = 1;
			mOldEasing = new QuintEaseOut();
			mOldStartX = -1;
			mOldStartY = 0;
			mOldAlpha = -1;
		}
	}
	
	//qq运动参数
	private void accessQQ(){
		// Posts qqmap as key-value form data to the configured server URL plus the report_steps
		// path. It runs on a new thread because Android forbids network I/O on the main thread;
		// the response is only logged, and failures are printed and not retried.
		new Thread(){
			@Override
			public void run() {
				super.run();
				String serverUrl = context.getString(R.string.server_url) + "/v3/health/report_steps";
				try {
					String responseText = Caller.doPost_KeyValue(serverUrl, qqmap);
					LogUtil.i("APP", "QQ返回的信息"+responseText);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}
	
	/**
	 * Undoes onResume and onStart: stops scanning, marks the fragment inactive, cancels any
	 * pending refresh, releases the wake lock and, in phone-sensor mode, unbinds the step service
	 * without stopping it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		WristBandDevice.getInstance(context).stopLeScan();
		active = false;
		handler.removeCallbacks(refreshRunnable);
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		// 通过Activity退出APP的时候即断开Service和取消绑定
		if (UserConfig.getInstance(context).isGsensor()) {
			try {
				unbindStepService();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 加速度传感器
	public Intent stepServiceIntent = null;
	public IStepService mService = null;
	/**
	 * Passed to the step service through setSensitivity as soon as the binding connects.
	 */
	private int sensitivity = 20;

	/**
	 * Binder callback through which the step service pushes running totals. It may arrive off the
	 * main thread, so it touches no views and only forwards the values to mHandler as message 13.
	 */
	private IStepServiceCallback.Stub mCallback = new IStepServiceCallback.Stub() {

		// The last values forwarded, kept so that repeated reports can be dropped.
		private int step;
		private float distance;
		private float calorie;
		
		@Override
		public IBinder asBinder() {
			// The stub is its own binder, so asBinder returns this same object.
			return mCallback;
		}

		@Override
		public void stepsChanged(int value, float distance,
				float calorie) throws RemoteException {
			
			// All three values must differ from the last forwarded ones. If only one changes, for
			// example steps going from 100 to 101 while distance stays the same, nothing is posted
			// and the stored values stay as they were.
			if (this.step!=value&&this.distance!=distance&&this.calorie!=calorie) {
				
				this.step=value;
				this.distance=distance;
				this.calorie=calorie;
				
				Message msg = mHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("step", value);
				bundle.putFloat("distance", distance);
				bundle.putFloat("calorie", calorie);
				msg.what = 13;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	};

	/********************************************
	 * 绑定服务时使用 *
	 ********************************************/
	private ServiceConnection mConnection = new ServiceConnection() {// 用户接受scrivce返回的数据
		// Wraps the binder, then registers mCallback and sets the sensitivity straight away; a
		// RemoteException here is only printed.
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = IStepService.Stub.asInterface(service);
			try {
				mService.registerCallback(mCallback);
				mService.setSensitivity(sensitivity);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// Android calls this when the service's process goes away unexpectedly, not on a normal
		// unbind; clearing mService stops later calls into a dead binder.
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	/**
	 * The service is started before it is bound, so it is both a started and a bound service.
	 */
	private void start() {
		startStepService();
		bindStepService(); 
	}
	/* 开启计步Service */
	private void startStepService() {
		try {
			context.startService(stepServiceIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 用于绑定计步Service */
	private void bindStepService() {
		try {
			// BIND_AUTO_CREATE creates the service if it is not running; the boolean records
			// whether the bind request was accepted.
			isBindService = context.bindService(stepServiceIntent,
					mConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 取消绑定计步Service */
	private void unbindStepService() {
		try {
			if (isBindService) {
				context.unbindService(mConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout params are not applied to the
		// root. The steps below run in a fixed order: receiver, injection, initView, chart setup,
		// initData.
		rootView = inflater.inflate(R.layout.fragment_sport, null);
		
		// 从本地获取已经记录的今日的计步数据与卡路里和距离等
		// 接受手写广播
		mReceiver = new StepBrocastReceiver();
		// Fills the @ViewInject fields and binds the @OnClick methods; everything after this line
		// uses them.
		ViewUtils.inject(this, rootView);
		initView();
		loadLineView();
		initData();
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registerReceiver call in initView, unless the unregister broadcast came first.
		if (mReceiver != null) {
			context.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	
	/**
	 * Report parameters rebuilt by initData whenever the band is connected and the daily strings
	 * exist; accessQQ reads the map from its worker thread.
	 */
	private HashMap<String, Object> qqmap;
	@Override
	public void onResume() {
		// With no stored band, the sync button is clicked from code, which runs syncData to try
		// the single band found so far. The first refresh pass is posted 2 s after resume.
		super.onResume();
		active = true;
		ZeronerApplication.flag=true;
		if (deviceAddress == null&&deviceName==null) {
			progressLoading.performClick();
			
		}
		
		handler.postDelayed(refreshRunnable, 2000);
	}

	@OnClick(R.id.toShareActivity)
	public void toShare(View v) {
		UI.startShare(getActivity());
	}

	private void initView() {
		// Starts a scan when the view is created, but only when no band is stored and no scan is
		// running; getWristBand also hands this fragment to the device singleton.
		if (deviceAddress==null && deviceName==null && !getWristBand().isScanning()) {
			getWristBand().startLeScan();
		}

		// 从自己封装的数据库中获取分钟数据
		localSportDAO = (LocalSportDAO) DaoFactory
				.getInstance(context.getApplicationContext()).getDAO(
						DaoFactory.LOCAL_SPORT_DATA);// 配置SportDAO查询本地
		// The phone-sensor label is shown only in G-sensor mode.
		if (UserConfig.getInstance(context).isGsensor()) {
			gSensor_text.setVisibility(View.VISIBLE);
		}else {
			gSensor_text.setVisibility(View.GONE);
		}

		// 从自己封装的数据库中获取分钟数据
		localSportDAO = (LocalSportDAO) DaoFactory
				.getInstance(context.getApplicationContext()).getDAO(
						DaoFactory.LOCAL_SPORT_DATA);// 配置SportDAO查询本地
		clockDAO=(ClockDAO) DaoFactory.getInstance(context.getApplicationContext()).getDAO(
				DaoFactory.CLOCK_DATA);
		// Posts message 8 for the steps chart. It is handled after onCreateView returns, by which
		// time rootView and the chart view exist.
		initPicData(1);
		// 接受修改信号的广播
		IntentFilter filter = new IntentFilter();
		// Nine actions feed StepBrocastReceiver, which compares getAction against these same
		// strings; adding an action needs a line here and a branch there.
		filter.addAction("com.kunket.ACTION_SETTING_TARGET_STEP");
		filter.addAction("com.kunket.ACTION_UNREGISTER_SPORTFRAGMENT");
		filter.addAction("com.kunket.ACTION_TARGET_STEPS");
		filter.addAction("com.telrevio.ACTION_WRISTBAND_REPEAT_CONNECT");
		filter.addAction("com.telrevio.ACTION_GUIDE_LAST_LAYOUT");
		filter.addAction("com.telrevio.ACTION_MIN_SPORT_DATA");
		filter.addAction("com.telrevio.ACTION_DIALY_SPORT_DATA");
		filter.addAction("com.telrevio.ACTION_SOFTWARE_UPDATE");
		filter.addAction("com.telrevio.ACTION_BLUETOOTH_RESTART");
		// Registered on the activity context; onDestroyView or the unregister broadcast removes
		// it, whichever comes first.
		context.registerReceiver(mReceiver, filter);
		

		showStepView();
		
		handler = new Handler();
		// One refresh pass. When connected, the new protocol only updates the status row and the
		// old protocol queues a read of the daily characteristic; when disconnected, the scan is
		// restarted. It does not repost itself: onResume fires it after 2 s, and each minute-data
		// broadcast reposts it after 5 s while active.
		refreshRunnable = new Runnable() {
			@Override
			public void run() {
				if (getWristBand().isConnected()) {
					if (ZeronerApplication.newAPI) {
						
						writeTimeDataToWristBand();
					}else {
						ReadOneDataTask task = new ReadOneDataTask(context,
								Constants.BAND_CHARACTERISTIC_DAILY);
						BackgroundThreadManager.getInstance().addTask(task);
					}
					
				}else {
					getWristBand().stopLeScan();
					getWristBand().startLeScan();
				}
			}
		};
	}

	/**
	 * Sync button handler, also clicked from code by onResume. The spinner is restarted, then
	 * stopped by a 10 s timer or by onCharacteristicWriteData, whichever comes first.
	 */
	@OnClick(R.id.sync_bluetooth_data)
	public void syncData(View v) {

		bluetoothStatue.setText(getString(R.string.bluetooth_scaning));
		progressLoading.setBackgroundResource(R.drawable.bluetooth_statue);
		progressLoading.stopSpinning();
		progressLoading.spin();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				progressLoading.stopSpinning();
			}
		}, 10 * 1000);
		// No stored band: connect only when exactly one band turned up in the new-protocol scan.
		// Zero or several found shows a prompt and clears ConnectOk.
		if (deviceAddress == null&&deviceName==null) {
			if(devs!=null&&devs.size()==1){
				getWristBand().setLeDevice(new WristBand(devs.get(0).getName(), devs.get(0).getAddress()));
				getWristBand().connect();
				bluetoothStatue.setText(getString(R.string.bluetooth_connecting));
			}else {
				Toast.makeText(context, R.string.ple_bind_bara, Toast.LENGTH_SHORT).show();
				UserConfig.getInstance(context).setConnectOk("");
				UserConfig.getInstance(context).save(context);
			}			
		}else {
			UserConfig.getInstance(context).setConnectOk("YY");
			UserConfig.getInstance(context).save(context);
			
			// Stored band: queue a daily-data request, either as a write of the request bytes on
			// the new-protocol queue or as a characteristic read on the old one.
			if (ZeronerApplication.newAPI) {
				byte[] datas=getWristBand().readDialyData();
				WriteOneDataTask task = new WriteOneDataTask(context, datas);
				NewAgreementBackgroundThreadManager.getInstance().addTask(task);
			} else {
				ReadOneDataTask task = new ReadOneDataTask(context,
						Constants.BAND_CHARACTERISTIC_DAILY);
				BackgroundThreadManager.getInstance().addTask(task);
			}
			
		}
		// Setting flash before initData makes the progress ring animate again from zero.
		flash=true;
		initData();

	}

	/**
	 * Initial steps-tab state used by initView. Unlike stepsView, it uses the small steps title,
	 * posts no chart message and starts no rotation.
	 */
	public void showStepView() {
		stepView.setLayoutBackground(R.drawable.sport_circle_bg_pressed,
				R.drawable.step_select_small_pressed, getResources().getColor(
						R.color.white));
		caloryView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.calories_small,getResources().getColor(
						R.color.black));
		distanceView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.distance_small,getResources().getColor(
						R.color.black));
		timeView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.time_small,getResources().getColor(
						R.color.black));
		typeIcon.setBackgroundResource(R.drawable.steps_big);
		sprotTitle_text.setText(R.string.health_title_steps);
		sportDataText.setText(UserConfig.getInstance(context).getDailyStep());
		logoImage.setBackgroundResource(R.drawable.step_small);
		dataViewTitle.setText(R.string.health_title_steps);
	}

	/**
	 * Each tab handler highlights its own circle, resets the other three, refreshes the big figure
	 * through checkType, posts that tab's chart message through initPicData, stores index and then
	 * flips cirLayout around its centre. The centre comes from the layout's current size, so
	 * before layout the pivot is 0,0.
	 */
	@OnClick(R.id.toStepsView)
	public void stepsView(View v) {
		stepView.setLayoutBackground(R.drawable.sport_circle_bg_pressed,
				R.drawable.step_select_small_pressed, getResources().getColor(
						R.color.white));
		caloryView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.calories_small,getResources().getColor(
						R.color.black));
		distanceView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.distance_small,getResources().getColor(
						R.color.black));
		timeView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.time_small,getResources().getColor(
						R.color.black));
		logoImage.setBackgroundResource(R.drawable.step_small);
		dataViewTitle.setText(R.string.health_title_steps);
		checkType(1);
		initPicData(1);
		index=1;
		enableRefresh=true;
		float cX = cirLayout.getWidth() / 2.0f;
        float cY = cirLayout.getHeight() / 2.0f;
        RotateAnimation rotateAnim = new RotateAnimation(cX, cY, true);
        if (rotateAnim != null) {
            rotateAnim.setInterpolatedTimeListener(this);
            // fillAfter keeps the final frame once the rotation ends instead of snapping back to
            // the start.
            rotateAnim.setFillAfter(true);
            cirLayout.startAnimation(rotateAnim);
        }
	}

	@OnClick(R.id.toCaloryView)
	public void caloriesView(View v) {
		caloryView.setLayoutBackground(R.drawable.sport_circle_bg_pressed,
				R.drawable.calories_small_pressed, getResources().getColor(
						R.color.white));
		stepView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.step_small,getResources().getColor(
						R.color.black));
		distanceView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.distance_small,getResources().getColor(
						R.color.black));
		timeView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.time_small,getResources().getColor(
						R.color.black));
		logoImage.setBackgroundResource(R.drawable.calories_small);
		dataViewTitle.setText(R.string.health_title_calory);
		checkType(2);
		initPicData(2);
		index=2;
		enableRefresh=true;
		float cX = cirLayout.getWidth() / 2.0f;
        float cY = cirLayout.getHeight() / 2.0f;
        RotateAnimation rotateAnim = new RotateAnimation(cX, cY, true);
        if (rotateAnim != null) {
            rotateAnim.setInterpolatedTimeListener(this);
            rotateAnim.setFillAfter(true);
            cirLayout.startAnimation(rotateAnim);
        }
	}

	@OnClick(R.id.toDistanceView)
	public void distanceView(View v) {
		distanceView.setLayoutBackground(R.drawable.sport_circle_bg_pressed,
				R.drawable.distance_small_pressed, getResources().getColor(
						R.color.white));
		stepView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.step_small,getResources().getColor(
						R.color.black));
		caloryView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.calories_small,getResources().getColor(
						R.color.black));
		timeView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.time_small,getResources().getColor(
						R.color.black));
		logoImage.setBackgroundResource(R.drawable.distance_small);
		if(UserConfig.getInstance(context).isEnglishUnit()){
			dataViewTitle.setText(R.string.health_title_distance_englishunit);
		}else{
			dataViewTitle.setText(R.string.health_title_distance);
		}
		checkType(3);
		initPicData(3);
		index=3;
		enableRefresh=true;
		
		float cX = cirLayout.getWidth() / 2.0f;
        float cY = cirLayout.getHeight() / 2.0f;
        // Distance and time pass false to RotateAnimation, while steps and calories pass true.
        RotateAnimation rotateAnim = new RotateAnimation(cX, cY, false);
        if (rotateAnim != null) {
            rotateAnim.setInterpolatedTimeListener(this);
            rotateAnim.setFillAfter(true);
            cirLayout.startAnimation(rotateAnim);
        }
	}

	@OnClick(R.id.toTimeView)
	public void timeView(View v) {
		timeView.setLayoutBackground(R.drawable.sport_circle_bg_pressed,
				R.drawable.time_small_pressed, getResources().getColor(
						R.color.white));
		stepView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.step_small,getResources().getColor(
						R.color.black));
		distanceView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.distance_small,getResources().getColor(
						R.color.black));
		caloryView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.calories_small,getResources().getColor(
						R.color.black));
		// checkType(4) below overwrites this title with the large time title and also sets the
		// time logo.
		sprotTitle_text.setText(R.string.health_title_time);
		dataViewTitle.setText(R.string.health_title_time);
		checkType(4);
		initPicData(4);
		index=4;
		enableRefresh=true;
		
		float cX = cirLayout.getWidth() / 2.0f;
        float cY = cirLayout.getHeight() / 2.0f;
        RotateAnimation rotateAnim = new RotateAnimation(cX, cY, false);
        if (rotateAnim != null) {
            rotateAnim.setInterpolatedTimeListener(this);
            rotateAnim.setFillAfter(true);
            cirLayout.startAnimation(rotateAnim);
        }
	}

	/**
	 * Sets the large icon, title and value for a tab. The values are the cached strings in
	 * UserConfig, so they show whatever the last initData or handler pass wrote. Any type other
	 * than 1–4 changes nothing.
	 */
	public void checkType(int type) {
		switch (type) {
		case 1:
			typeIcon.setBackgroundResource(R.drawable.steps_big);
			sprotTitle_text.setText(R.string.health_title_steps_big);
			sportDataText.setText(UserConfig.getInstance(context)
					.getDailyStep());
			break;
		case 2:
			typeIcon.setBackgroundResource(R.drawable.calory_big);
			sprotTitle_text.setText(R.string.health_title_calory_big);
			sportDataText.setText(UserConfig.getInstance(context)
					.getDailycalory());
			break;
		case 3:
			typeIcon.setBackgroundResource(R.drawable.distance_big);
			sprotTitle_text.setText(R.string.health_title_distance_big);
			// The stored distance is a metre string; an empty one becomes "0.0" before parsing,
			// and the result is converted to feet and shown with one decimal.
			if (UserConfig.getInstance(context).isEnglishUnit()) {
				sportDataText.setText(String.format(
						"%.1f",
						Utils.meterToFoot(Float.parseFloat(TextUtils
								.isEmpty(UserConfig.getInstance(context)
										.getDailydistance()) ? "0.0"
										: UserConfig.getInstance(context)
												.getDailydistance()))));
			} else {
				sportDataText.setText(UserConfig.getInstance(context)
						.getDailydistance());
			}
			break;
		case 4:
			typeIcon.setBackgroundResource(R.drawable.time_big);
			// Only the time tab sets the small logo here; the other tabs set it in their click
			// handlers.
			logoImage.setBackgroundResource(R.drawable.time_small);
			sprotTitle_text.setText(R.string.health_title_time_big);
			sportDataText.setText(UserConfig.getInstance(context)
					.getDailyTime());
			break;
		}
	}

	// 将此用户微指环上传到服务器
	UploadEntity upload=null;
	List<UploadData> list=null;
	/**
	 * Synchronized on the fragment. Reads every local row whose _UPLOADED is 0 and turns each into
	 * an UploadData with a yyyyMMddHHmm time and its flag, steps, distance and calorie as strings.
	 * The whole batch is sent as Base64-encoded JSON under "udPedoData", and uploadEndedListener
	 * handles the result. Exceptions are printed and swallowed.
	 */
	public synchronized void uploadData() {
		LogUtil.e("+++ DO IN BACKGROUND +++");

		try {
			long uid = UserConfig.getInstance(context).getNewUID();
			String password = UserConfig.getInstance(context).getPassword();
			list = new ArrayList<UploadData>();
			// dataList holds exactly the batch being sent; updateUploadFlag later marks these rows
			// by timestamp, so it must not be reloaded before the task ends.
			dataList=getSportDataList();
			if(dataList.size()>0){
			for (int i = 0; i < dataList.size(); i++) {
				LocalSport sport = dataList.get(i);
				Calendar cc = Calendar.getInstance();
				// Calendar months start at zero, hence getMonth() - 1. For example, stored month
				// 3, day 7 at 14:05 formats with month 03, day 07 and time 1405.
				cc.set(sport.getYear(), sport.getMonth() - 1,
						sport.getDay(), sport.getHour(), sport.getMinute());
				String dateString = TimeUtil.getDateStrDate(cc, "yyyyMMddHHmm");
				
				list.add(new UploadData(dateString, dataList.get(i).getFlag()
						+ "", dataList.get(i).getSteps() + "", dataList.get(i)
						.getDistance() + "", dataList.get(i).getCalorie()
						+ "", dataList.get(i).get_uploaded()));
			}
			
			if (list.size() != 0 && list != null) {
				upload = new UploadEntity(uid, password, list);
				QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(getActivity(),
						R.string.message_login_loading,
						R.string.message_login_success, false, uploadEndedListener);
				String encoded = Base64.encode(upload.toJson().getBytes());
				HashMap<String, Object> requestParams = Utils.getRequestMap(
						"udPedoData", encoded);
				QueryNetworkDataParam params = new QueryNetworkDataParam(
						"udPedoData", requestParams);
				task.execute(new QueryNetworkDataParam[] { params });
			}
			}else{
				uploadFrag=true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only updates the connection label and button image from isConnected; nothing is written to
	 * the band.
	 */
	private void writeTimeDataToWristBand() {
		if (getWristBand().isConnected()) {
			bluetoothStatue.setText(getString(R.string.bluetooth_connected));
			progressLoading.setBackgroundResource(R.drawable.reflash);
		}else {
			bluetoothStatue.setText(getString(R.string.bluetooth_disconnected));
			progressLoading.setBackgroundResource(R.drawable.bluetooth_statue);
		}
		
	}

	// 回调接口
	@Override
	public void onWristBandFind(final WristBand dev) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dev.getAddress().equals(
							UserConfig.getInstance(context)
									.getDerviceAddress())) {
						// 停止扫描
						LogUtil.i("找到绑定的手环");
						if (!getWristBand().isConnected()) {
							getWristBand().stopLeScan();
							getWristBand().setLeDevice(dev);
							getWristBand().connect();
						}
					}
				}
			});
		}
	}

	@Override
	public void onWristBandConnected() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					LogUtil.i("info", "=======连接手环成功========");

				}
			});
		}
	}

	@Override
	public void onWristBandWriteLit(boolean result) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ReadOneDataTask task = new ReadOneDataTask(context,
							Constants.BAND_CHARACTERISTIC_DAILY);
					BackgroundThreadManager.getInstance().addTask(task);
				}
			});
		}
	}

	@Override
	public void onWristBandCharacteristic() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					getWristBand().writeWristBandPair();
				}
			});

		}
	}

	// 检查版本
	@SuppressWarnings("deprecation")
	public void checkViersion(String mess) {
		// The update detail holds the dialog lines separated by '$'; the backslashes escape it
		// because split takes a regular expression. An empty detail gives one empty line.
		String[] messages = mess.split("\\$");
		VersionDialog dialog = new VersionDialog(context);
		dialog.setTitle(getString(R.string.activity_help_version));
		dialog.setMessages(messages);
		dialog.setButton1(getString(R.string.common_cormfir), btn1listener);
		dialog.setButton2(getString(R.string.common_cancel), null);
		dialog.show();
	}

	/**
	 * Confirm button: starts UpdateService with the app name as an extra and shows a long toast.
	 */
	private View.OnClickListener btn1listener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent updateIntent = new Intent(context, UpdateService.class);
			updateIntent.putExtra("app_name",
					getString(R.string.app_name));

			context.startService(updateIntent);
			Toast.makeText(context, R.string.iwown_info_message,
					Toast.LENGTH_LONG).show();
		}
	};


	/**
	 * Main-thread dispatcher for numbered messages: 2 recomputes active minutes, 4 purges old
	 * rows, 8–11 redraw the chart for one field, 12 sets the progress ring and 13 stores a phone
	 * step update. The what values are tested by separate ifs, and each message matches only one
	 * of them.
	 */
	@SuppressLint("HandlerLeak")
	private class Myhandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 统计今日运动时间(分钟)
			if (msg.what == 2) {

				int min = 0;
				// Asks the DAO for today's FLAG total for this user with "0" and the source
				// letter: G in phone-sensor mode, B otherwise.
				if (UserConfig.getInstance(context).isGsensor()) {
					min = localSportDAO.querySumByFlagFlag("FLAG",
							TimeUtil.getDateYear(), TimeUtil.getDateMonth(),
							TimeUtil.getDateDay(), "0", "G",
							UserConfig.getInstance(context).getUserName());
				}else {
					min = localSportDAO.querySumByFlagFlag("FLAG",
							TimeUtil.getDateYear(), TimeUtil.getDateMonth(),
							TimeUtil.getDateDay(), "0", "B",
							UserConfig.getInstance(context).getUserName());
				}
				// Each counted unit stands for five minutes, so 12 becomes 60, which is shown and
				// cached as the daily time.
				int totalMin = min * 5;
				timeView.setSportDataText(totalMin + "");
				UserConfig.getInstance(context).setDailyTime(totalMin + "");
				UserConfig.getInstance(context).save(context);
			}

			// Deletes rows older than 15 days: 1000*3600*24*15 = 1,296,000,000 ms, which still
			// fits in an int. The subtraction is done as a long before the sum is turned into a
			// string.
			if (msg.what == 4) {
				// 只保留15天内的数据
				localSportDAO.deleteDatabyDate(System.currentTimeMillis()
						- 1000 * 3600 * 24 * 15 + "");
			}

			// 选择某一个去更新UI视图
			if (msg.what == 8)
				{
				Bundle bundle = msg.getData();
				String field = bundle.getString("steps");
				String title = bundle.getString("danwei");
				int type = bundle.getInt("type");
				selectData(field, title, type);
			}
			if(msg.what == 9) {
				String field = msg.getData().getString("calorie");
				String title = msg.getData().getString("danwei");
				int type = msg.getData().getInt("type");
				selectData(field, title, type);
			}
			if(msg.what == 10) {
				String field = msg.getData().getString("distance");
				String title = msg.getData().getString("danwei");
				int type = msg.getData().getInt("type");
				selectData(field , title, type);
			}
			if(msg.what == 11) {
				String field = msg.getData().getString("flag");
				String title = msg.getData().getString("danwei");
				int type = msg.getData().getInt("type");
				selectData(field, title, type);
			}
			if(msg.what==12){
				int number = msg.getData().getInt("number");
				// Values above 100 are capped, so 135 shows as 100.
				if (number<=100) {
					circleData.setProgressNotInUiThread(number);
				}else {
					circleData.setProgressNotInUiThread(100);
				}
			}
			// Phone step update: queue message 2 for the time figure, record the day of the first
			// step, save today's totals as DailySport JSON and let initData read them back. It may
			// also start an upload.
			if (msg.what==13) {
				mHandler.sendEmptyMessage(2);
				Bundle bundle=msg.getData();
				int currentSteps = bundle.getInt("step");
				float currentDistance = bundle.getFloat("distance");
				float currentCalorie = bundle.getFloat("calorie");
				// A count of exactly 1 marks the first step of a new count; its day is stored so
				// initData can zero the cached totals once the day changes.
				if (currentSteps==1) {
					UserConfig.getInstance(context).setPhoneStepTime(new DateUtil().getDay());
					UserConfig.getInstance(context).save(context);
				}
				DailySport dailySport = new DailySport();
			    DateUtil date = new DateUtil(new Date());
				dailySport.setYear(date.getYear());
				dailySport.setMonth(date.getMonth());
				dailySport.setDay(date.getDay());
				dailySport.setSteps(currentSteps);
				dailySport.setDistance(currentDistance);
				dailySport.setCalorie(currentCalorie);
				daily_date = new DateUtil().getYyyyMMddDate();
				dailySport.setDaily_date(daily_date);
				dailySport.setOldornew(16);
				UserConfig.getInstance(context).setDailySport(dailySport.toJson());
				UserConfig.getInstance(context).save(context);
				initData();
				
				Calendar calendar=Calendar.getInstance();
				calendar.setTime(new Date());
				// Uploads run only on minutes divisible by five while the gate is open; at 10:35
				// an upload starts and the gate closes, so later updates in the same minute skip
				// it.
				if (calendar.get(Calendar.MINUTE)%5==0&&uploadFrag) {
					
					uploadData();
					uploadFrag=false;
				}
			}
		}
	}

	/************************************** 上传服务器服务类********************************************/
	private QueryNetworkDataAsyncTask.OnTaskEndedListener uploadEndedListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {
		@Override
		public void onTaskEnded(int result) {
			if (result == 0) {
				updateUploadFlag();
			}else {
				uploadFrag=true;
			}
			QueryNetworkDataAsyncTask mTask = new QueryNetworkDataAsyncTask(
					context, R.string.message_login_logining,
					R.string.message_login_success, false, downloadEndedListener);
			DlPedoData dlPedo = new DlPedoData();
			dlPedo.setUid(UserConfig.getInstance(context).getNewUID());
			dlPedo.setPassword(UserConfig.getInstance(context).getPassword());
			dlPedo.setGranu("day");
			dlPedo.setData_type("sport");

			DownloadSportDAO DownloadDAO = (DownloadSportDAO) DaoFactory
					.getInstance(context.getApplicationContext()).getDAO(
							DaoFactory.DOWNLOAD_SPORT_DATA);
			String maxDate = DownloadDAO.getDateMax(UserConfig.getInstance(
					context).getUserName());
			// The download window starts at the latest stored day with "0000" appended, or at
			// 197001010000 when nothing is stored, and ends at today's date with "2359" appended.
			if (maxDate != null) {
				dlPedo.setStartTime(maxDate + "0000");
			} else {
				dlPedo.setStartTime("197001010000");
			}

			Calendar cc = Calendar.getInstance();
			cc.setTime(new Date());
			String endtime = TimeUtil.getDateStrDate(cc, "yyyyMMdd");
			String endtimeEnd = endtime + "2359";
			dlPedo.setEndTime(endtimeEnd);
			String dlLoad = Base64.encode(dlPedo.toJson().getBytes());
			HashMap<String, Object> requestParams = Utils.getRequestMap("dlPedoData", dlLoad);
			QueryNetworkDataParam params = new QueryNetworkDataParam(
					"dlPedoData", requestParams);
			mTask.execute(new QueryNetworkDataParam[] { params });
		}
	};

	/**
	 * Download completion is not acted on here.
	 */
	private OnTaskEndedListener downloadEndedListener = new OnTaskEndedListener() {

		@Override
		public void onTaskEnded(int result) {
		}
	};

	// 直接从本地数据库里面读取数据
	LocalSportDAO localSportDAO;
	private List<LocalSport> dataList;
	ClockDAO clockDAO;

	/**
	 * 从本地数据库读取今日每小时的数据用于画图
	 */
	@SuppressLint("UseSparseArrays")
	private void selectData(String field,String title,int type) {
		float[] values=new float[24];
		int[] indexs=new int[24];
		for (int i = 0; i <24; i++) {
			if (type==1) {
				if (UserConfig.getInstance(context).isGsensor()) {
					int num = localSportDAO.querySumDatabyHour(field,
							TimeUtil.getDateYear(), TimeUtil.getDateMonth(),
							TimeUtil.getDateDay(), i + "", "0",
							UserConfig.getInstance(context).getUserName(), "G");
					indexs[i] = num;
					values[i] = num;
				}else {
					// In band mode, distance is converted to feet per hour when English units are
					// on; the G-sensor branch above uses the raw sums.
					if (field.equalsIgnoreCase("DISTANCE")) {
						if (UserConfig.getInstance(context).isEnglishUnit()) {
							int num = localSportDAO.querySumDatabyHour(field,
									TimeUtil.getDateYear(), TimeUtil.getDateMonth(),
									TimeUtil.getDateDay(), i + "", "0",
									UserConfig.getInstance(context).getUserName(), "B");
							indexs[i] = (int) Utils.meterToFoot(num);
							values[i] = (float) Utils.meterToFoot(num);
						}else {
							int num = localSportDAO.querySumDatabyHour(field,
									TimeUtil.getDateYear(), TimeUtil.getDateMonth(),
									TimeUtil.getDateDay(), i + "", "0",
									UserConfig.getInstance(context).getUserName(), "B");
							indexs[i] = num;
							values[i] = num;
						}
					}else {
						int num = localSportDAO.querySumDatabyHour(field,
								TimeUtil.getDateYear(), TimeUtil.getDateMonth(),
								TimeUtil.getDateDay(), i + "", "0",
								UserConfig.getInstance(context).getUserName(), "B");
						indexs[i] = num;
						values[i] = num;
					}
				}
			} else {
				if (UserConfig.getInstance(context).isGsensor()) {
					int num = localSportDAO.querySumByFlag(field,
							TimeUtil.getDateYear(),
							TimeUtil.getDateMonth(), TimeUtil.getDateDay(), i + "",
							"0", "G",
							UserConfig.getInstance(context).getUserName());
					indexs[i] =num*5;
					values[i] = num*5;
				}else {
					int num = localSportDAO.querySumByFlag(field,
							TimeUtil.getDateYear(), TimeUtil.getDateMonth(), TimeUtil.getDateDay(), i + "",
							"0", "B",
							UserConfig.getInstance(context).getUserName());
					indexs[i] =num*5;
					values[i] = num*5;
				}
			}
		}
		
		// max starts from the tab's seed in initPicData, so the axis never drops below it.
		for (int i = 0; i < indexs.length; i++) {
			max=indexs[i]>max?indexs[i]:max;
		}
		// English units: below 1 becomes 1, below 2 becomes 2, below 3 becomes 3, below 50 rounds
		// up to the next multiple of 5 (17 → 20, 20 → 25), and anything else to the next multiple
		// of 50 (120 → 150).
		if(UserConfig.getInstance(context).isEnglishUnit()){
			if (max<1) {
				max = 1;
			}else if (max>=1&&max<2) {
				max = 2;
			}else if (max>=2&&max<3) {
				max = 3;
			}else if (max>=3&&max<50) {
				max = max +5-max%5;
			}else {
				max = max +50-max%50;
			}
		}else {
			// Metric: 1001–9998 rounds up by hundreds (1234 → 1300), 101–998 by tens (456 → 460),
			// and below 99 becomes 100; exact values such as 99, 100, 999, 1000 and 9999 or above
			// are kept as they are.
			if (max>1000&&max<9999) {
				max = (max+100)/100*100;
			}else if (max>100&&max<999) {
				max = (max+10)/10*10;
			}else if (max<99) {
				max = 100;
			}
		}
		loadXtitle(values);
	}
	
	/**
	 * Rebuilds the grid paint and fetches the chart view again before drawing, so the chart can be
	 * drawn from any message.
	 */
	private void loadXtitle(float[] values) {
		loadLineView();
		updateLineChart(values);
	}
	
	/**
	 * Looks up the chart in rootView and builds the dashed grid paint: 2 px dashes with 2 px gaps
	 * and a 0.25 dp stroke.
	 */
	private void loadLineView() {

		mLineChart = (LineChartView) rootView.findViewById(R.id.pic_view);
		// Chart
		mLineGridPaint = new Paint();
		mLineGridPaint.setColor(context.getResources().getColor(R.color.line));
		mLineGridPaint.setPathEffect(new DashPathEffect(new float[]{2, 2}, 0));
		mLineGridPaint.setStyle(Paint.Style.STROKE);
		mLineGridPaint.setAntiAlias(true);
		mLineGridPaint.setStrokeWidth(Tools.fromDpToPx(.25f));
	}
	private void updateLineChart(float[] values){
		// Labels appear every third hour ("0:00", "3:00", … "21:00"); the other hours get empty
		// strings so all 24 points still line up.
		String[] lables=new String[24];
		for (int i = 0; i < lables.length; i++) {
			if (i%3==0) {
				lables[i]=i+":00";
			}else {
				lables[i]="";
			}
		}
		// The chart is reset first, so each call replaces the previous line instead of adding
		// another.
		mLineChart.reset();
		LineSet dataSet = new LineSet();
		dataSet.addPoints(lables, values);
		dataSet.setDots(true)
				   .setDotsColor(Color.WHITE)
				   .setDotsRadius(Tools.fromDpToPx(1))
				   .setDotsStrokeThickness(Tools.fromDpToPx(1))
				   .setDotsStrokeColor(Color.rgb(243, 152, 0))
			       .setLineColor(Color.rgb(243, 152, 0))
			       .setLineThickness(Tools.fromDpToPx(1));
		mLineChart.addData(dataSet);
		
		// The Y axis runs from 0 to max with a step of max/10 in integer division, so 1300 gives
		// 130; the entry animation uses the current animation set.
		mLineChart
				.setBorderSpacing(Tools.fromDpToPx(1))
				.setHorizontalGrid(mLineGridPaint)
				.setXAxis(false)  
				.setXLabels(XController.LabelPosition.OUTSIDE)
				.setYAxis(false)   
			    .setYLabels(YController.LabelPosition.OUTSIDE)
				.setAxisBorderValues(0,max, max/10)
				.setLabelsMetric("")
				.show(getAnimation(true).setEndAction(mEnterEndAction));
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mLineChart.setLayoutParams(layoutParams);
		layoutParams.setMargins(10, 0, 10, 20);
	}
	private final Runnable mEnterEndAction = new Runnable() {
	
		@Override
		public void run() {
		}
	};
	/**
	 * true selects the current parameter set and false the old one; both are static and filled in
	 * onCreate.
	 */
	private Animation getAnimation(boolean newAnim) {
		
		return newAnim 
				? new Animation().setAlpha(mCurrAlpha).setEasing(mCurrEasing).setOverlap(mCurrOverlapFactor, mCurrOverlapOrder).setStartPoint(mCurrStartX, mCurrStartY)
				: new Animation().setAlpha(mOldAlpha).setEasing(mOldEasing).setOverlap(mOldOverlapFactor, mOldOverlapOrder).setStartPoint(mOldStartX, mOldStartY);
	}
			
	/**
	 * Seeds max for the tab and posts that tab's chart message. The chart is drawn when the
	 * handler runs, not within this call, and an unknown index posts nothing.
	 */
	private void initPicData(int index){
		titles[0]=getString(R.string.health_title_steps);
		titles[1]=getString(R.string.health_title_calory);
		titles[2]=getString(R.string.health_title_distance);
		titles[3]=getString(R.string.health_title_time);
		Message msg=null;
		Bundle bundle=null;
		switch (index) {
		case 1:
			max=1000;
				msg = Message.obtain();
				bundle = new Bundle();
				bundle.putString("steps", "STEPS");
				bundle.putString("title", titles[0]);
				bundle.putString("danwei", "STEPS");
				bundle.putInt("type", 1);
				msg.setData(bundle);
				msg.what = 8;
				mHandler.sendMessage(msg);
			break;
		case 2:
			max=50;
				msg = Message.obtain();
				bundle = new Bundle();
				bundle.putString("calorie", "CALORIE");
				bundle.putString("title", titles[1]);
				bundle.putString("danwei", "CALORIE");
				bundle.putInt("type", 1);
				msg.what = 9;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			break;
		case 3:
			max=10;
				msg = Message.obtain();
				bundle = new Bundle();
				bundle.putString("distance", "DISTANCE");
				bundle.putString("title", titles[2]);
				bundle.putString("danwei", "DISTANCE");
				bundle.putInt("type", 1);
				msg.what = 10;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			break;
		case 4:
			max=50;
				msg = Message.obtain();
				bundle = new Bundle();
				bundle.putString("flag", "FLAG");
				bundle.putString("title", titles[3]);
				bundle.putString("danwei", "FLAG");
				bundle.putInt("type", 0);
				msg.what = 11;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			break;

		default:
			break;
		}
	}
	
	private List<LocalSport> getSportDataList(){
		// Every local row whose _UPLOADED column is 0, i.e. not yet sent.
		return localSportDAO.queryByField("_UPLOADED", 0, null);
	}
	
	/**
	 * Marks each sent row as uploaded by its timestamp; at the last row it clears dataList and
	 * reopens the gate. An empty list marks nothing and leaves the gate as it is.
	 */
	private void updateUploadFlag(){
			//上传成功后修改服务器上传标记
			for (int i = 0; i < dataList.size(); i++) {
				if (i==dataList.size()-1) {
					localSportDAO.updateExportFlag(dataList.get(i)
							.getTimestamp());
					dataList.clear();
					uploadFrag=true;
				}else {
					localSportDAO.updateExportFlag(dataList.get(i)
							.getTimestamp());
					uploadFrag=false;
				}
				
			}
	}

	// 日常运动的数据的广播Receiver
	private class StepBrocastReceiver extends BroadcastReceiver {
		/**
		 * Handles the nine registered actions; the target-step setting and Bluetooth restart
		 * actions do nothing.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.kunket.ACTION_SETTING_TARGET_STEP")) {
				
			}// 发送这个广播去删除本地计步
			else if (intent.getAction().equals(
					"com.kunket.ACTION_UNREGISTER_SPORTFRAGMENT")) {
				// 删除15天之前的数据

				mHandler.sendEmptyMessage(4);
				// Purges old data through message 4, then unregisters itself; the null assignment
				// stops onDestroyView from unregistering a second time.
				if (mReceiver != null) {
					context.unregisterReceiver(mReceiver);
					mReceiver = null;
				}
			}
			else if (intent.getAction().equals("com.kunket.ACTION_TARGET_STEPS")) {
				// 设置目标步数
				int flag = intent.getIntExtra("flag", 0);
				// Only flag 1 pushes the user settings to a connected band: by queueing a write on
				// the new-protocol queue or by a direct write on the old one.
				if (flag == 1) {
					if (WristBandDevice.getInstance(context).isConnected()) {
						if(ZeronerApplication.newAPI){
							byte[] data = 	WristBandDevice.getInstance(context).writeWristBandUserNew();
							WriteOneDataTask task = new WriteOneDataTask(context, data);
							NewAgreementBackgroundThreadManager.getInstance().addTask(task);
						}else {
							WristBandDevice.getInstance(context).writeWristBandUser();
						}
					}
				}
			} else if (intent

					.getAction().equals("com.telrevio.ACTION_WRISTBAND_REPEAT_CONNECT")) {
				// Re-hands this fragment to the device singleton before acting. When connected,
				// the status is refreshed and the active time recomputed; otherwise the scan is
				// restarted.
				WristBandDevice.getInstance(getActivity(), SportFragment.this,SportFragment.this);
				getWristBand().setListener(SportFragment.this,
						SportFragment.this);
				if (getWristBand().isConnected()) {
					if(ZeronerApplication.newAPI){
						writeTimeDataToWristBand();
						mHandler.sendEmptyMessage(2);
					}else {
						WristBandDevice.getInstance(context)
						.readWristBandDailyData();
						mHandler.sendEmptyMessage(2);
					}
				} else {
					WristBandDevice.getInstance(context).stopLeScan();
					WristBandDevice.getInstance(context).startLeScan();
				}
			}
			else if (intent.getAction().equals("com.telrevio.ACTION_MIN_SPORT_DATA")) {
				
				// The 5 s repost of the refresh runs only while the fragment is resumed.
				if (active) {
					handler.postDelayed(refreshRunnable, 5000);
				}

					mHandler.sendEmptyMessage(2);
					
					// The reflush flag is acted on once: a click is performed on the step view and
					// the flag is cleared and saved.
					if (UserConfig.getInstance(context).isReflush()&& getActivity()!=null) {
						stepView.performClick();
						UserConfig.getInstance(context).setReflush(false);
						UserConfig.getInstance(context).save(context);
					}

			} else if (intent.getAction()
					.equals("com.telrevio.ACTION_DIALY_SPORT_DATA")) {
					
						initData();
			} else if ("com.telrevio.ACTION_SOFTWARE_UPDATE".equals(intent
					.getAction())) {
				// A null update detail is passed as an empty string, so the split in checkViersion
				// still works.
				checkViersion(UserConfig.getInstance(context)
						.getUpdateDetail() == null ? "" : UserConfig
						.getInstance(context).getUpdateDetail());
			} else if (intent.getAction().equals("com.telrevio.ACTION_BLUETOOTH_RESTART")) {
		
			}
		}
	}
	
	/**
	 * Returns an empty DailySport when nothing is stored, otherwise the Gson-parsed object;
	 * callers still compare its date with today.
	 */
	public DailySport getDailySport(){

		DailySport dailySport;
		if(TextUtils.isEmpty(UserConfig.getInstance(context).getDailySport())){
			dailySport=new DailySport();
		}else{
			Gson gson=new Gson();
			dailySport=gson.fromJson(UserConfig.getInstance(context).getDailySport(), DailySport.class);
		}
		
		return dailySport;
	}

	// 初始化数据
	@SuppressLint("UseSparseArrays")
	private void initData() {
		
		
		// Main refresh: status row, cached totals, today's DailySport, the tab figures, the
		// progress ring, a day rollover in phone-sensor mode and the external step report. It
		// reads and writes UserConfig, so message 13 saves its DailySport before calling here.
		ZeronerApplication.connectStatue=true;
		if (getWristBand().isConnected()) {
			bluetoothStatue.setText(getString(R.string.bluetooth_connected));
			progressLoading.setBackgroundResource(R.drawable.reflash);
		}else {
			bluetoothStatue.setText(getString(R.string.bluetooth_disconnected));
			progressLoading.setBackgroundResource(R.drawable.bluetooth_statue);
		}
		// 必须进行空判断
		DateUtil dateUtil=new DateUtil();
		// A null string counts as zero; a non-numeric string makes parseInt or parseFloat throw.
		int step_count =UserConfig.getInstance(context).getDailyStep()==null?0: Integer.parseInt(UserConfig.getInstance(context).getDailyStep());
		float distance_count = UserConfig.getInstance(context).getDailydistance()==null?0:Float.parseFloat(UserConfig.getInstance(context).getDailydistance());
		float calorie_count = UserConfig.getInstance(context).getDailycalory()==null?0:Float.parseFloat(UserConfig.getInstance(context).getDailycalory());
		String dialyTime = UserConfig.getInstance(context).getDailyTime()==null?"": UserConfig.getInstance(context).getDailyTime();
		
		//比较时间，获取计步值
		DailySport dialySport=getDailySport();
		// The stored DailySport wins only when its date is today by both checks; its values are
		// then written back to the cached strings with calories and distance as %.1f.
		if (dialySport!=null&&DateUtil.valueOf(dialySport.getDaily_date()).isToday()&&dialySport.getDaily_date().equals(dateUtil.getYyyyMMddDate())) {
			step_count = dialySport.getSteps();
			distance_count = dialySport.getDistance();
			calorie_count =dialySport.getCalorie();
			UserConfig.getInstance(context).setDailyStep(String.valueOf(step_count));
			UserConfig.getInstance(context).setDailycalory(String.format(
					"%.1f", calorie_count));
			UserConfig.getInstance(context).setDailydistance(String.format(
					"%.1f", distance_count ));
			UserConfig.getInstance(context).save(context);
		}
		
		stepView.setSportDataText(step_count + "");
		if (UserConfig.getInstance(context).isEnglishUnit()) {
			distanceView.setSportDataText(String.format(
					"%.1f",
					Utils.meterToFoot(Float.parseFloat(TextUtils
							.isEmpty(UserConfig.getInstance(context)
									.getDailydistance()) ? "0.0"
									: UserConfig.getInstance(context)
											.getDailydistance()))));
		} else {
			distanceView.setSportDataText(String.format(
					"%.1f", distance_count));
		}
		caloryView.setSportDataText(String.format(
				"%.1f", calorie_count ));
		timeView.setSportDataText(dialyTime);
		// Refreshes the big figure of whichever tab is selected.
		if (index==1) {
			checkType(1);
		}else if (index==2) {
			checkType(2);
		}else if (index==3) {
			checkType(3);
		}else if (index==4) {
			checkType(4);
		}
		// 设置多少步
		if (flash) {
			flash=false;
				int count=Integer.parseInt(UserConfig.getInstance(context).getTaget_step()==null?"0":UserConfig.getInstance(context).getTaget_step());
				float mCount = 0;
				if (count==0) {
					mCount = 10000f;
				}else {
					mCount = count;
				}
				// Percentage of the target, with 0 treated as a 10000-step target: 4500 steps
				// against 10000 gives 45.
				final int progress=(int) (step_count*100/mCount);
				Runnable progressRunnable=new Runnable() {
					@Override
					public void run() {
						// The worker thread sets the ring to 0, 1, … up to progress - 1 with a 30
						// ms pause between steps, showing any value above 100 as 100.
						for (int i = 0; i < progress; i++) {
							if (i<=100) {
								circleData.setProgressNotInUiThread(i);
							}else {
								circleData.setProgressNotInUiThread(100);
							}
							try {
								Thread.sleep(30);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				new Thread(progressRunnable).start();
		}else {
				int count=Integer.parseInt(UserConfig.getInstance(context).getTaget_step()==null?"0":UserConfig.getInstance(context).getTaget_step());
				float mCount = 0;
				if (count==0) {
					mCount = 10000f;
				}else {
					mCount = count;
				}
				final int progress=(int) (step_count*100/mCount);
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putInt("number", progress);
				msg.setData(bundle);
				msg.what=12;
				mHandler.sendMessage(msg);
		}
		
		if (UserConfig.getInstance(context).isGsensor()) {
			
			// When the stored first-step day differs from today's day, the cached calories, steps
			// and distance are reset to 0.
			if (new DateUtil().getDay()!=UserConfig.getInstance(context).getPhoneStepTime()) {
				UserConfig.getInstance(context).setDailycalory(String.valueOf(0));
				UserConfig.getInstance(context).setDailyStep(String.valueOf(0));
				UserConfig.getInstance(context).setDailydistance(String.valueOf(0));
				UserConfig.getInstance(context).save(context);
			}
		}

		// Runs only when the band is connected and the distance, step and time strings all exist,
		// so every parse below has a value to read.
		if (getWristBand().isConnected()&&UserConfig.getInstance(context).getDailydistance()!=null&&UserConfig.getInstance(context).getDailyStep()!=null&&UserConfig.getInstance(context).getDailyTime()!=null) {
			qqmap = new HashMap<String, Object>();
			qqmap.put("access_token", UserConfig.getInstance(context).getQqToken());
			qqmap.put("oauth_consumer_key", "YOUR_QQ_APP_ID");
			qqmap.put("openid", UserConfig.getInstance(context).getQqOpenId());
			qqmap.put("pf", "qzone");
			// time is in seconds since the epoch; distance and calories are truncated to ints, and
			// duration converts minutes to seconds, so 45 becomes 2700.
			qqmap.put("time", System.currentTimeMillis()/1000);
			qqmap.put("distance", (int)Float.parseFloat(UserConfig.getInstance(context).getDailydistance()));
			qqmap.put("steps", Integer.parseInt(UserConfig.getInstance(context).getDailyStep()));
			qqmap.put("calories", (int)Float.parseFloat(UserConfig.getInstance(context).getDailycalory()));
			qqmap.put("duration", (int)Float.parseFloat(UserConfig.getInstance(context).getDailyTime()) * 60);
			accessQQ();
			LogUtil.i("APP", UserConfig.getInstance(context).getDailydistance()+"");
		}

	}
	
	/*手环监听*/
	private WristBandDevice getWristBand() {
		// Hands this fragment to the device singleton on every call, then returns the instance
		// looked up by context.
		WristBandDevice.getInstance(getActivity(), this, this);
		return WristBandDevice.getInstance(context);
	}

	/* 自带手环 */
	private String deviceAddress, deviceName;

	private Myhandler mHandler;

	private AlertDialog.Builder conflictBuilder;
	
	@Override
	public void interpolatedTime(float interpolatedTime) {
		if (enableRefresh) {
			if (interpolatedTime > 0.5f) {
				enableRefresh = false;
			}
		}
	}

	@Override
	public void onWristBandFindNewAgreement(final WristBand dev) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!devs.contains(dev)) {
						devs.add(dev);
					}
				}
			});
		}
	}

	@Override
	public void onCharacteristicWriteData() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressLoading.stopSpinning();					
				}
			});
		}
	}
}
