package com.telrevio.gps.util;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;

import java.util.List;

/** Camera moves on the track map. */
public class MapUtil {

	/** Centres the map on latLng at the given zoom level. */
	public static void moveTo(AMap aMap, LatLng latLng, int zoom, boolean animate) {
		// Without a map or a target the call does nothing.
		if (aMap == null || latLng == null) {
			return;
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
	}

	/** Centres the map on the middle of the points, zoomed so that all of them fit. */
	public static void centerPoints(AMap aMap, List<LatLng> points) {
		if (aMap == null || points == null || points.isEmpty()) {
			return;
		}
		// Each bound starts at the opposite extreme, so the first point sets all four.
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (LatLng p : points) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLon = Math.min(minLon, p.longitude);
			maxLon = Math.max(maxLon, p.longitude);
		}
		// The larger of the two spans sets the zoom, so the points fit in both directions.
		double span = Math.max(maxLat - minLat, maxLon - minLon);
		// Level z shows about 360 / 2^z degrees across the screen.
		int zoom = span <= 0 ? 18 : (int) Math.floor(Math.log(360 / span) / Math.log(2));
		// Kept within 3 to 18. A span of 0.5 degrees gives log2(720) ≈ 9.49, so zoom 9; a single
		// point, or all points equal, gives span 0 and zoom 18.
		zoom = Math.max(3, Math.min(18, zoom));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((minLat + maxLat) / 2, (minLon + maxLon) / 2), zoom));
	}
}
