// Stand-in for the AMap location SDK's AMapLocationListener: an Android LocationListener that is also
// told each fix as an AMapLocation (see LocationManagerProxy).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
