/*
 * Runs location tracking as a foreground service, switched on and off by EventServiceStatusChanged
 * posts on the event bus. A true flag shows a notification, registers the callback, takes a wake
 * lock and starts MyLocationManager listening; false undoes these steps. Clients bind through
 * bindService and reach the instance via TrackRecordBinder.
 */
package com.telrevio.gps.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.telrevio.R;
import com.telrevio.activity.LoadingActivity;
import com.telrevio.gps.events.EventServiceStatusChanged;
import com.telrevio.gps.util.LastLocationValidate;
import com.telrevio.gps.util.WakeLockUtil;
import com.telrevio.util.LogUtil;

import de.greenrobot.event.EventBus;

public class TrackRecordService extends Service {
	/**
	 * Holds the latest fix, written by locationCallback.
	 */
	private Location mCurrentLocation;
	private LocationManagerProxy locationManagerProxy = null;
	private LastLocationValidate mLocationValider = null;
	private AMapLocation aMapLocation;
	private WakeLockUtil wakeLockUtil;

	@Override
	public void onCreate() {
		super.onCreate();
		wakeLockUtil = new WakeLockUtil(this);
		// Registering lets onEventMainThread receive status events on the main thread.
		EventBus.getDefault().register(this);
		LogUtil.e("locationservice", "locationservicestart");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering first means no status event can start tracking again during teardown.
		EventBus.getDefault().unregister(this);
		// Destroyed while tracking (no stop event came): the wake lock and the callback end with it. The
		// screen stops the listening at its end; one made anew (a turn of the phone) has already started
		// it again through this service, before this destroy.
		wakeLockUtil.releaseWakeLock();
		MyLocationManager.getInstance().unRegistLocationCallback(locationCallback);
		LogUtil.e("locationservice", "locationservicestop");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The binder is created on the first bind and reused for every later bind.
		if (mBinder == null) {
			mBinder = new TrackRecordBinder();
		}
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}

	public static void bindService(Context context, ServiceConnection conn) {
		Intent intent = new Intent(context, TrackRecordService.class);
		// Binding goes through the application context, so the binding is not tied to the caller;
		// BIND_AUTO_CREATE creates the service, and runs onCreate, if it is not running.
		context.getApplicationContext().bindService(intent, conn,
				BIND_AUTO_CREATE);
	}

	/**
	 * 绑定时返回的binder, 用于获取服务实例
	 */
	public TrackRecordBinder mBinder = null;

	public class TrackRecordBinder extends Binder {
		public TrackRecordService getService() {
			return TrackRecordService.this;
		}
	}

	public void onEventMainThread(EventServiceStatusChanged event) {
		LogUtil.e("service", "\u63a5\u53d7\u5230\u662f\u5426\u6682\u505c\u7684\u6d88\u606f" + event.flag);
		// A true flag starts tracking and a false one stops it.
		if (event.flag) {
			// 启动定位
			startForeground();
		} else {
			// 停用定位
			stopForeground();
		}
	}

	public void startForeground() {
		Notification localNotification = new Notification(
				R.drawable.ic_launcher, getString(R.string.app_name),
				System.currentTimeMillis());

		Intent localIntent = new Intent(this, LoadingActivity.class);
		// Tapping the notification opens LoadingActivity; request code and flags are both 0.
		PendingIntent localPendingIntent = PendingIntent.getActivity(this, 0,
				localIntent, 0);

		localNotification.setLatestEventInfo(this,
				getString(R.string.app_name),
				getString(R.string.please_doing_background),
				localPendingIntent);

		// 使用Service类的startForeground调用在前台模式中运行该服务。
		startForeground(273, localNotification);

		// The callback is registered before listening starts, so the first accepted fix reaches
		// it.
		MyLocationManager.getInstance().registLocationCallback(
				locationCallback);
		wakeLockUtil.acquireWakeLock();
		MyLocationManager.getInstance().startListenLocation();
		LogUtil.e("locationservice", "\u5f00\u59cb\u5b9a\u4f4d");

	}

	// 停用定位
	public void stopForeground() {
		// 退出前台模式并删除关联的状态栏通知，服务仍作为一般的后台服务运行。
		stopForeground(true);
		// Teardown releases the wake lock, drops the callback, then stops listening.
		wakeLockUtil.releaseWakeLock();
		MyLocationManager.getInstance().unRegistLocationCallback(
				locationCallback);
		MyLocationManager.getInstance()
				.stopListenLocation();
		LogUtil.e("locationservice", "\u7ed3\u675f\u5b9a\u4f4d");

	}

	// 接受到位置数据的变动，自己去记录
	private MyLocationManager.LocationCallback locationCallback = new MyLocationManager.LocationCallback() {

		@Override
		public void locationChanged(Location newLocation) {
			// Runs on MyLocationManager's handler thread.
			mCurrentLocation = newLocation;
		}
	};

}
