// Stand-in for the AMap location SDK's AMapLocation (the real SDK is not served by any registry):
// a fix handed on from Android's LocationManager, carried as a plain android.location.Location.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location l) {
		super(l);
	}
}
