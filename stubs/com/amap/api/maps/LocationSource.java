// Stand-in for the AMap map SDK's LocationSource: the app's own supplier of the "my location" fixes the
// map draws (AMap.setLocationSource / setMyLocationEnabled).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
