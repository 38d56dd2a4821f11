/*
 * Keeps one shared location subscription and fans out the best fix seen so far. Every non-null fix
 * from the "lbs" or "gps" provider is compared with the kept one, and an EventGpsSignal with 1 or
 * 2 is posted. A fix that is the first, or is judged better, replaces the kept one and goes to the
 * Handler. The Handler turns it into a micro-degree TrackPoint, posts EventNewTrackPoint and calls
 * each registered LocationCallback. startListenLocation and stopListenLocation switch the
 * subscription under the instance lock, and isListenLocation makes repeated calls do nothing.
 */
package com.telrevio.gps.service;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.gps.events.EventGpsSignal;
import com.telrevio.gps.events.EventNewTrackPoint;
import com.telrevio.gps.moldel.TrackPoint;
import com.telrevio.gps.util.LastLocationValidate;
import com.telrevio.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyLocationManager {

	/**
	 * Last accepted fix, null until the first one arrives; stopping does not clear it, so
	 * getCurrentLocation still returns it afterwards.
	 */
	private Location mCurrentLocation;
	// 校验新定位是否比上次保存的定位更好
	private LastLocationValidate mLocationValider = null;

	// 当前的定位服务是否开启
	private volatile boolean isListenLocation;

	/**
	 * Only the AMapLocation overload of onLocationChanged does any work; the other callbacks are
	 * empty.
	 */
	private AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// A null fix is dropped without posting a signal event.
			if (location != null) {
				// 定位时间为0时使用当前时间
				if (location.getTime() == 0)
					location.setTime(System.currentTimeMillis());

				// 和之前保存的定位信息校验, 1: 有效, 2: 无效
				int gpsStatus;
				// The status comes from the validator alone, while the acceptance test below adds
				// its own null check, so the first fix is kept whatever the validator answers.
				if (mLocationValider.isBetterLocation(location,
						mCurrentLocation))
					gpsStatus = 1;
				else
					gpsStatus = 2;

				// Posted for every non-null fix, whether or not it is accepted below.
				EventBus.getDefault().post(new EventGpsSignal(gpsStatus));

				if (mCurrentLocation == null
						|| mLocationValider.isBetterLocation(location,
								mCurrentLocation)) {
					mCurrentLocation = location;

					LogUtil.e("\u63a5\u53d7\u5230\u9ad8\u5fb7\u7ed9\u6211\u7684\u5730\u5740\u53d8\u52a8\u4e14\u4f4d\u7f6e\u662f\u6709\u6548\u7684");
					// Removing any queued message first means that when several fixes are accepted
					// before the handler runs, only the latest is delivered.
					handler.removeMessages(WHAT_LOCATION_CHANGED);
					Message m = handler.obtainMessage();
					m.what = WHAT_LOCATION_CHANGED;
					// The message carries the same object that is stored in mCurrentLocation.
					m.obj = mCurrentLocation;
					handler.sendMessage(m);
				}
			}
		}
	};

	// 定位变动的消息
	private final int WHAT_LOCATION_CHANGED = 6;
	/**
	 * Built without a Looper during construction, so it delivers on the looper of the thread that
	 * created the singleton.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == WHAT_LOCATION_CHANGED) {
				Location location = (Location) msg.obj;

				TrackPoint point = new TrackPoint();
				// Scaling by 1E6 and casting truncates toward zero: latitude 31.2345678 gives
				// 31234567, and altitude 12.5 m gives 12500000.
				point.mAltitude = (long) (location.getAltitude() * 1E6);
				point.mLatitude = (long) (location.getLatitude() * 1E6);
				point.mLongitude = (long) (location.getLongitude() * 1E6);
				LogUtil.e("mylocationManager", "altitude=="
						+ location.getAltitude());
				LogUtil.e("mylocationManager",
						"Latitude==" + location.getLatitude());
				LogUtil.e("mylocationManager",
						"Longitude==" + location.getLongitude());
				LogUtil.e("mylocationManager", "Speed==" + location.getSpeed());
				LogUtil.e("mylocationManager",
						"BirthTime==" + location.getTime());
				EventBus.getDefault().post(new EventNewTrackPoint(point));

				// Callbacks run after the track-point event, in registration order.
				for (LocationCallback listener : locationCallbacks) {
					listener.locationChanged(location);
				}
			}
			// Returning false lets the Handler's own handleMessage run afterwards.
			return false;
		}
	});

	// 获取定位信息
	private LocationManagerProxy locationManager;
	/**
	 * Passed to requestLocationData as the minimum interval in milliseconds (5000 = 5 s).
	 */
	private long locateMinTimeMillis = 5000l;
	/**
	 * Used together with the 5000 ms interval for both providers.
	 */
	private float locateMinDistanceMeters = 8;
	private static volatile MyLocationManager instance;

	/**
	 * The check and the creation both sit inside the class lock, so every call takes the lock and
	 * only one instance is ever built.
	 */
	public static MyLocationManager getInstance() {
		synchronized (MyLocationManager.class) {
			if (instance == null)
				instance = new MyLocationManager();
		}
		return instance;
	}

	private MyLocationManager() {
		locationCallbacks = new ArrayList<MyLocationManager.LocationCallback>();
		isListenLocation = false;
		// Fetched here as well, so that getLatestKnowLocation can query the proxy before any
		// start.
		locationManager = LocationManagerProxy.getInstance(ZeronerApplication
				.getInstance());
		mLocationValider = new LastLocationValidate();
	}

	/**
	 * 开启定位服务
	 */
	public synchronized void startListenLocation() {
		if (!isListenLocation) {
			// A proxy ended by stopListenLocation takes no requests, so each start gets the live one.
			locationManager = LocationManagerProxy.getInstance(ZeronerApplication.getInstance());

			LogUtil.e("locationListener" + (locationListener == null));
			// Each provider is requested only if the proxy reports it, and both providers share
			// one listener and the same limits.
			if (locationManager.getProvider("lbs") != null) {
				locationManager.requestLocationData(
						"lbs",
						locateMinTimeMillis, locateMinDistanceMeters,
						locationListener);
			}

			if (locationManager.getProvider("gps") != null) {
				locationManager.requestLocationData(
						"gps",
						locateMinTimeMillis, locateMinDistanceMeters,
						locationListener);
			}

			// GPS is enabled on every start, whether or not a "gps" provider was found.
			locationManager.setGpsEnable(true);
			isListenLocation = true;
		}
	}

	/**
	 * 停止定位服务
	 */
	public synchronized void stopListenLocation() {
		if (isListenLocation) {
			LogUtil.e("locationManager.destroy()");
			// Updates are removed before destroy, and the flag is cleared last so that a later
			// start subscribes again.
			locationManager.removeUpdates(locationListener);
			// After destroy the proxy takes no more requests; the next startListenLocation gets a new one.
			locationManager.destroy();
			isListenLocation = false;
		}
	}

	/** 开放LocationCallback的注册入口 */
	private List<LocationCallback> locationCallbacks;

	/**
	 * There is no duplicate check: a callback registered twice runs twice per fix, and remove
	 * takes out one occurrence.
	 */
	public void registLocationCallback(final LocationCallback listener) {
		locationCallbacks.add(listener);
	}

	public void unRegistLocationCallback(final LocationCallback listener) {
		locationCallbacks.remove(listener);
	}

	/**
	 * 获得最近的一次location
	 */
	public Location getCurrentLocation() {
		return mCurrentLocation;
	}

	/**
	 * Falls back from the kept fix to the last known "gps" fix, then to "lbs", and returns null if
	 * all three are null.
	 */
	public Location getLatestKnowLocation() {
		Location location = getCurrentLocation();
		if (location == null) {
			location = locationManager
					.getLastKnownLocation("gps");
			if (location == null) {
				location = locationManager
						.getLastKnownLocation("lbs");
			}
		}
		return location;
	}

	/**
	 * 
	 * 客户类接口可以通过实现该接口, 来获得定位相关的消息通知.
	 * 
	 */
	public interface LocationCallback {

		/**
		 * Called on the handler's thread with the fix that was just accepted.
		 */
		public void locationChanged(Location newLocation);

	}

}
