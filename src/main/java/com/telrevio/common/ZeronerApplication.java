/*
 * Process-wide application object. onCreate stores the instance for getInstance, installs the
 * crash handler, starts the chat helper, loads the bundled font and ringtone, and configures the
 * global ImageLoader. Static fields act as shared switches read and written by other classes, such
 * as newAPI, which RecorderService uses to pick a wristband write method. Instance methods either
 * query system services for network and Bluetooth state or delegate contacts, credentials and
 * logout to hxSDKHelper.
 */
package com.telrevio.common;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.telrevio.R;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.Map;

/**
 * @ClassName: ZeronerApplication
 * @Description: 应用程序 主要加载文件
 * 
 */
public class ZeronerApplication extends Application {

	public static Typeface unifont;// 中文显示

	/* 对话框加载 */
	public static boolean flag = true;

	/* 手机来电提醒开关 */
	public static boolean phoneAlert = true;

	/* 短信来电提醒开关 */
	public static boolean smsAlert = true;

	/* 是否使用新的固件 true:数组模式 false:位模式 */
	public static boolean newAPI = true;

	/* 是否第一次加载 */
	public static boolean firstFlat = true;

	public static int smsFlag = 0;
	public static boolean iwownLib = false;

	public static boolean connectStatue = false;
	public static boolean resetConnect = false;

	// 播放来电提示音乐
	public static MediaPlayer mPlayer;

	// 开启历史上用多久了提醒
	public static int ALERT_FLAG = 0;
	// 开启6个局初始化标志位
	public static int ALERT_FLAG_FIRST = 0;
	// 设置久坐22点结束标识
	public static int SENDARY_FLAG = 0;

	// iwown的选择厂商
	public static int iwownlibindex = 2;

	// 运动方式 1 走路 2 跑步 3 骑车
	public static int sportType = 1;

	/**
	 * Built when the class loads, before onCreate; the contact and credential methods below rely
	 * on onInit having run in onCreate.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that getInstance, which returns null until here, works for code
		// reached from the later setup steps.
		appContext = this;
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		screenManager = ScreenManager.getScreenManager();

		hxSDKHelper.onInit(appContext);

		// unifont and mPlayer stay null until these lines run; the font file name must match an
		// asset in the package.
		unifont = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"chinese.TTF");

		// 默认来电提示铃声
		mPlayer = MediaPlayer.create(this, R.raw.song);

		// 图片加载配置
		// This configuration tuning is custom. You can tune every option,
		// you may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(
						new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				// You can pass your own memory cache implementation
				.memoryCacheSize(2 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
				// connectTimeout (5
				// s),
				// readTimeout
				// (30 s)
				.writeDebugLogs() // Remove for release app
				.build();
		// Must run before any image is displayed. The config caps memory-cached bitmaps at 480 by
		// 800 and limits the memory cache to 2*1024*1024 = 2,097,152 bytes. It loads with 3
		// threads at priority NORM_PRIORITY - 2 (5 - 2 = 3), serves the newest request first
		// (LIFO), and times downloads out after 5 s to connect and 30 s to read.
		ImageLoader.getInstance().init(config);

	}

	private ScreenManager screenManager;

	public static ZeronerApplication getInstance() {
		return appContext;
	}

	private static ZeronerApplication appContext;

	public void setScreenManager(ScreenManager screenManager) {
		this.screenManager = screenManager;
	}

	public ScreenManager getScreenManager() {
		return screenManager;
	}

	/**
	 * @return true网络可用
	 */
	public boolean isNetworkConnected() {
		// Returns false when there is no active network; a connection still being set up counts as
		// available.
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 是否支持蓝牙
	 */
	public boolean isSupportedBluetooth(Context context) {
		// 获取本地蓝牙适配器，即蓝牙设备。
		BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		// 是否支持蓝牙4.0
		boolean isSupported_4_0 = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
		// A device without the BLE feature reports false even if classic Bluetooth exists;
		// otherwise the result is just whether an adapter was found.
		if (!isSupported_4_0)
			return false;// 设备不支持蓝牙4.0
		// 设备支持蓝牙，但可能没有蓝牙设备。
		return bluetoothAdapter != null;// true:支持蓝牙&&支持蓝牙4.0 false:不支持蓝牙或者不支持蓝牙4.0
	}

	/**
	 * 蓝牙是否开启
	 */
	public boolean isEnabledBluetooth(Context context) {
		// 获取本地蓝牙适配器，即蓝牙设备。
		BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		// 是否支持蓝牙4.0
		boolean isSupported_4_0 = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
		// Same two checks as isSupportedBluetooth, then the adapter's on/off state decides.
		if (!isSupported_4_0)
			return false;// 设备不支持蓝牙4.0
		// 设备支持蓝牙，但可能没有蓝牙设备。
		if (bluetoothAdapter == null)
			return false;// 设备可能没有蓝牙设备
		// 判断蓝牙开关是否开启
		return bluetoothAdapter.isEnabled();// true:蓝牙可用 false:默认蓝牙不可用
	}

	/**
	 * Contacts, user name, password and logout below all pass straight to hxSDKHelper; getUserName
	 * and setUserName map to its HX id.
	 */
	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	// 当前用户昵称
	public static String currentUserNick = "";

	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	public void logout(EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

	}

}
