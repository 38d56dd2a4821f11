// Stand-in for the AMap map SDK's AMap: the model behind the stand-in MapView. It keeps the camera
// (Web Mercator centre and zoom), the markers and polylines added, the own position from the app's
// LocationSource and the listeners; MapView draws it. No map tiles: only what the app adds is drawn.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int LOCATION_TYPE_LOCATE = 1;
	public static final int LOCATION_TYPE_MAP_FOLLOW = 2;

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	MyLocationStyle myLocationStyle = new MyLocationStyle();
	volatile Location myLocation;
	OnMapClickListener mapClickListener;
	OnMapTouchListener mapTouchListener;
	OnMarkerClickListener markerClickListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled, sourceActive, located;
	private int mapType = MAP_TYPE_NORMAL, myLocationType = LOCATION_TYPE_LOCATE;
	private boolean traffic;

	// camera: centre in Web Mercator units (0..1 over the world) and zoom level
	double centerX = Double.NaN, centerY;
	float zoom = 10;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Only records the type; this stub always draws the same plain background, whereas AMap
	 * switches the base map, for example to satellite imagery.
	 */
	public void setMapType(int type) {
		mapType = type;
	}

	/**
	 * Only records the flag; no traffic is drawn here, unlike AMap, which overlays a live traffic
	 * layer when this is on.
	 */
	public void setTrafficEnabled(boolean enabled) {
		traffic = enabled;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
		view.postInvalidate();
	}

	/** LOCATION_TYPE_LOCATE centres the camera on the first fix, LOCATION_TYPE_MAP_FOLLOW on every fix. */
	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		mapClickListener = l;
	}

	public void setOnMapTouchListener(OnMapTouchListener l) {
		mapTouchListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	public void setLocationSource(LocationSource source) {
		if (sourceActive && locationSource != null) {
			locationSource.deactivate();
			sourceActive = false;
		}
		locationSource = source;
		updateSource();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		updateSource();
	}

	void updateSource() {
		if (locationSource == null) {
			return;
		}
		if (myLocationEnabled && !sourceActive && view.created) {
			sourceActive = true;
			located = false;
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					showMyLocation(location);
				}
			});
		} else if ((!myLocationEnabled || !view.created) && sourceActive) {
			sourceActive = false;
			locationSource.deactivate();
		}
	}

	private void showMyLocation(Location location) {
		if (location == null || !sourceActive) {
			return;
		}
		myLocation = location;
		if (myLocationType == LOCATION_TYPE_MAP_FOLLOW || !located) {
			center(new LatLng(location.getLatitude(), location.getLongitude()));
		}
		located = true;
		view.postInvalidate();
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			center(update.target);
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = Math.max(3, Math.min(20, update.zoom));
		}
		view.postInvalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		markers.add(m);
		if (Double.isNaN(centerX) && options.getPosition() != null) {
			center(options.getPosition());
		}
		view.postInvalidate();
		return m;
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
		if (Double.isNaN(centerX) && !options.getPoints().isEmpty()) {
			center(options.getPoints().get(0));
		}
		view.postInvalidate();
	}

	/** Removes the markers and lines; the own position stays. */
	public void clear() {
		markers.clear();
		polylines.clear();
		view.postInvalidate();
	}

	/** Draws the map view into a bitmap and hands it to the listener on the main thread. */
	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bitmap b = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
						Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(b));
				listener.onMapScreenShot(b);
			}
		});
	}

	// --- Web Mercator projection, used by MapView ---

	private void center(LatLng p) {
		centerX = mercX(p.longitude);
		centerY = mercY(p.latitude);
	}

	static double mercX(double lng) {
		return (lng + 180) / 360;
	}

	static double mercY(double lat) {
		double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	double worldSize() {
		return 256 * Math.pow(2, zoom) * view.getResources().getDisplayMetrics().density;
	}

	/** Screen x/y of a point in a view of the given size. */
	float[] toScreen(LatLng p, int width, int height) {
		double world = worldSize();
		double cx = Double.isNaN(centerX) ? 0.5 : centerX, cy = Double.isNaN(centerX) ? 0.5 : centerY;
		return new float[] { (float) ((mercX(p.longitude) - cx) * world + width / 2.0),
				(float) ((mercY(p.latitude) - cy) * world + height / 2.0) };
	}

	LatLng fromScreen(float x, float y, int width, int height) {
		double world = worldSize();
		double cx = Double.isNaN(centerX) ? 0.5 : centerX, cy = Double.isNaN(centerX) ? 0.5 : centerY;
		double mx = cx + (x - width / 2.0) / world, my = cy + (y - height / 2.0) / world;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
		return new LatLng(lat, mx * 360 - 180);
	}

	void pan(float dx, float dy) {
		if (Double.isNaN(centerX)) {
			centerX = centerY = 0.5;
		}
		double world = worldSize();
		centerX -= dx / world;
		centerY -= dy / world;
	}
}
