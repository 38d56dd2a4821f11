// Stand-in for the AMap map SDK's MapView: a plain view (no tiles, no network) that draws what the app
// put on its AMap: polylines and markers projected from lat/lng (Web Mercator around the camera centre)
// onto the view, and the own position from the LocationSource. Drag pans, a tap reports the marker or
// the map point under it.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private static final String STATE = "com.amap.api.maps.MapView.camera";
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	boolean created;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		created = true;
		double[] cam = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE);
		if (cam != null) {
			map.centerX = cam[0];
			map.centerY = cam[1];
			map.zoom = (float) cam[2];
		}
		map.updateSource();
	}

	public void onResume() {
		invalidate();
	}

	/**
	 * Empty here; AMap's MapView pauses its map rendering in onPause.
	 */
	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putDoubleArray(STATE, new double[] { map.centerX, map.centerY, map.zoom });
	}

	/** Stops the own-position source. */
	public void onDestroy() {
		created = false;
		map.updateSource();
	}

	private float dp(float v) {
		return v * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE2));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(dp(4));
		for (PolylineOptions line : new ArrayList<PolylineOptions>(map.polylines)) {
			Path path = new Path();
			List<LatLng> pts = line.getPoints();
			for (int i = 0; i < pts.size(); i++) {
				float[] p = map.toScreen(pts.get(i), w, h);
				if (i == 0) {
					path.moveTo(p[0], p[1]);
				} else {
					path.lineTo(p[0], p[1]);
				}
			}
			paint.setColor(line.getColor());
			canvas.drawPath(path, paint);
		}
		Location me = map.myLocation;
		if (me != null) {
			float[] p = map.toScreen(new LatLng(me.getLatitude(), me.getLongitude()), w, h);
			// accuracy circle: metres over metres per pixel at this latitude
			double mpp = 40075016.686 * Math.cos(Math.toRadians(me.getLatitude())) / map.worldSize();
			float r = (float) Math.max(dp(8), me.getAccuracy() / mpp);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(map.myLocationStyle.getRadiusFillColor());
			canvas.drawCircle(p[0], p[1], r, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(map.myLocationStyle.getStrokeWidth());
			paint.setColor(map.myLocationStyle.getStrokeColor());
			canvas.drawCircle(p[0], p[1], r, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(0x3F, 0x6F, 0xD0));
			canvas.drawCircle(p[0], p[1], dp(5), paint);
		}
		for (Marker m : new ArrayList<Marker>(map.markers)) {
			float[] p = map.toScreen(m.getPosition(), w, h);
			Drawable d = m.getIcon() == null ? null : getResources().getDrawable(m.getIcon().getResId());
			if (d != null) {
				int dw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : (int) dp(24);
				int dh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : (int) dp(24);
				d.setBounds((int) p[0] - dw / 2, (int) p[1] - dh, (int) p[0] + dw / 2, (int) p[1]);
				d.draw(canvas);
			} else {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.RED);
				canvas.drawCircle(p[0], p[1] - dp(8), dp(8), paint);
			}
		}
	}

	/**
	 * Handles one pointer only: drags pan and taps select, with no pinch or double-tap zoom,
	 * unlike AMap's MapView. Zoom changes only through moveCamera.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (map.mapTouchListener != null) {
			map.mapTouchListener.onTouch(event);
		}
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				dragging = true;
			}
			if (dragging) {
				map.pan(x - lastX, y - lastY);
				invalidate();
			}
			lastX = x;
			lastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				tap(x, y);
			}
			return true;
		default:
			return true;
		}
	}

	private void tap(float x, float y) {
		int w = getWidth(), h = getHeight();
		for (Marker m : new ArrayList<Marker>(map.markers)) {
			float[] p = map.toScreen(m.getPosition(), w, h);
			if (Math.abs(x - p[0]) < dp(16) && y <= p[1] + dp(4) && y > p[1] - dp(32)) {
				if (map.markerClickListener != null) {
					map.markerClickListener.onMarkerClick(m);
				}
				return;
			}
		}
		if (map.mapClickListener != null) {
			map.mapClickListener.onMapClick(map.fromScreen(x, y, w, h));
		}
	}
}
