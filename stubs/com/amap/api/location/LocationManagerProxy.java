// Stand-in for the AMap location SDK's LocationManagerProxy. It hands every request on to Android's
// LocationManager: "gps" is LocationManager.GPS_PROVIDER and AMap's network fix "lbs" is
// LocationManager.NETWORK_PROVIDER, so fixes come from the platform (or Robolectric's location shadow).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	private static LocationManagerProxy instance;

	private final Context context;
	private final Map<AMapLocationListener, List<LocationListener>> requests = new HashMap<AMapLocationListener, List<LocationListener>>();
	private boolean destroyed;

	private LocationManagerProxy(Context context) {
		this.context = context;
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new LocationManagerProxy(app);
		}
		return instance;
	}

	private LocationManager manager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private static String androidProvider(String provider) {
		return "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
	}

	public LocationProvider getProvider(String provider) {
		try {
			return manager().getProvider(androidProvider(provider));
		} catch (RuntimeException e) {
			return null;
		}
	}

	public synchronized void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		if (destroyed) {
			Log.w("LocationManagerProxy", "destroyed, no " + provider + " request");
			return;
		}
		LocationListener platform = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		try {
			manager().requestLocationUpdates(androidProvider(provider), minTime, minDistance, platform,
					Looper.getMainLooper());
		} catch (SecurityException e) {
			Log.w("LocationManagerProxy", "no location permission: " + e.getMessage());
			return;
		} catch (IllegalArgumentException e) {
			Log.w("LocationManagerProxy", "no provider " + provider);
			return;
		}
		List<LocationListener> list = requests.get(listener);
		if (list == null) {
			list = new ArrayList<LocationListener>();
			requests.put(listener, list);
		}
		list.add(platform);
	}

	/** GPS is asked for by name in requestLocationData; nothing more to switch on. */
	public void setGpsEnable(boolean enable) {
	}

	public synchronized void removeUpdates(AMapLocationListener listener) {
		List<LocationListener> list = requests.remove(listener);
		if (list != null) {
			for (LocationListener l : list) {
				manager().removeUpdates(l);
			}
		}
	}

	/** Drops every request and, as the SDK's, ends the proxy: it takes no more requests and getInstance makes a new one. */
	public synchronized void destroy() {
		for (AMapLocationListener l : new ArrayList<AMapLocationListener>(requests.keySet())) {
			removeUpdates(l);
		}
		destroyed = true;
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	public AMapLocation getLastKnownLocation(String provider) {
		try {
			Location l = manager().getLastKnownLocation(androidProvider(provider));
			return l == null ? null : new AMapLocation(l);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
