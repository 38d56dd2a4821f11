// Stand-in for the AMap map SDK's MyLocationStyle: colours of the circle drawn around the own position.
package com.amap.api.maps.model;

public class MyLocationStyle {

	private int strokeColor = 0xFF3F6FD0;
	private int radiusFillColor = 0x403F6FD0;
	private float strokeWidth = 2f;

	public MyLocationStyle strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		radiusFillColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getRadiusFillColor() {
		return radiusFillColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}
}
