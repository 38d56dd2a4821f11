package com.telrevio.gps.util;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.telrevio.gps.moldel.TrackPoint;

/** Conversions between fixes, track points (millionths of a degree) and map coordinates. */
public class LocationUtil {

	public static LatLng getLatLon(Location location) {
		return new LatLng(location.getLatitude(), location.getLongitude());
	}

	/** Distance in metres between two track points. */
	public static double getDistance(TrackPoint from, TrackPoint to) {
		// Location.distanceBetween writes its result into the first element of the array it is
		// given.
		float[] result = new float[1];
		// Track points hold millionths of a degree, so 31234567 becomes 31.234567 degrees.
		Location.distanceBetween(from.getmLatitude() / 1E6, from.getmLongitude() / 1E6,
				to.getmLatitude() / 1E6, to.getmLongitude() / 1E6, result);
		return result[0];
	}
}
