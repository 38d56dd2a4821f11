// Stand-in for the AMap map SDK's PolylineOptions: the points and colour of a line to draw.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolylineOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();
	private int color = 0xFF000000;

	public PolylineOptions add(LatLng... p) {
		points.addAll(Arrays.asList(p));
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> p) {
		for (LatLng l : p) {
			points.add(l);
		}
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}
}
