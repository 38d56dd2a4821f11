// Stand-in for the AMap map SDK's UiSettings: the switches of the map's controls. The stand-in map view
// draws no controls, so they are only kept.
package com.amap.api.maps;

public class UiSettings {

	boolean myLocationButton, compass, scaleControls;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControls = enabled;
	}
}
