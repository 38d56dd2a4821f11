/*
 * Shows one saved GPS track on an AMap map, with its figures. onCreate registers the fragment with
 * EventBus. onCreateView inflates the layout once, finds the widgets, fills them with zero
 * placeholders and configures the map. When an EventHistoryTrack arrives, onEventMainThread loads
 * that track and its points by id, fills the text views, then clears the map and draws start and
 * end markers and a red line. getMapScreenShot asks the map for a bitmap, and onMapScreenShot
 * posts it as an EventMapScreen and saves it as a PNG. The lifecycle callbacks forward to mapView,
 * so they rely on onCreateView having run first.
 */
package com.telrevio.gps.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapScreenShotListener;
import com.amap.api.maps.AMap.OnMapTouchListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.telrevio.R;
import com.telrevio.dao.DaoFactory;
import com.telrevio.gps.dao.TrackDao;
import com.telrevio.gps.dao.TrackPointDao;
import com.telrevio.gps.events.EventHistoryTrack;
import com.telrevio.gps.events.EventMapScreen;
import com.telrevio.gps.moldel.Track;
import com.telrevio.gps.moldel.TrackPoint;
import com.telrevio.gps.util.MapUtil;
import com.telrevio.util.LogUtil;
import com.telrevio.util.TimeUtil;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 显示地图界面
 */
@SuppressLint("ResourceAsColor")
public class GpsHistoryOneFragment extends Fragment implements
		OnMarkerClickListener,OnMapScreenShotListener{
	protected static final String TAG = "GpsHistoryOneFragment";
	// 地图view
	private MapView mapView;
	// 地图实体类
	private AMap aMap;
	// 地图标记物
	private MarkerOptions markerOptions = new MarkerOptions();
	/**
	 * These panels get a label string resource through setNumText and the formatted value through
	 * setNameText.
	 */
	private GpsTextView historyMaxSpeed;
	private GpsTextView historyAvgSpeed;
	private GpsTextView historyAvgPace;
	private GpsTextView historyCal;
	private TextView historyTime;
	private TextView historyDistance;
	private View mapLayout;
	private RelativeLayout relativeLayout;
	private LinearLayout linearLayout;
	private TextView historyTimeName;
	private TextView historySportType;
	private TextView historyGoneDate;
	private TextView historyGoneType;
	private TextView historyGoneDistance;
	private TextView historyGoneSpeed;
	private ImageView historySportLv;
	/**
	 * Looked up in the host activity, not in this layout; setScanScroll is called with false when
	 * the figures panel is touched and true when the map is touched.
	 */
	private ViewPagerCompat viewpage;

	// 小数点位数
	private DecimalFormat df = new DecimalFormat("0.00");

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts from onCreate to onDestroy, not the view's lifetime;
		// onEventMainThread uses widgets and aMap from onCreateView, so an event must not arrive
		// before the view is built.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only once and then cached; later calls reuse it, so the map and
		// filled figures survive the view being recreated.
		if(mapLayout==null){
			mapLayout = inflater.inflate(R.layout.gps_history_viewpage_two, container,false);
			//表格
			historyAvgPace = (GpsTextView) mapLayout.findViewById(R.id.history_avgpace);
			historyAvgSpeed = (GpsTextView) mapLayout.findViewById(R.id.history_avgspeed);
			historyCal = (GpsTextView) mapLayout.findViewById(R.id.history_cal);
			historyMaxSpeed = (GpsTextView) mapLayout.findViewById(R.id.history_max_speed);
			
			historyTime = (TextView)mapLayout.findViewById(R.id.history_one_duration);
			historyDistance = (TextView)mapLayout.findViewById(R.id.history_one_distance);
			historyTimeName = (TextView)mapLayout.findViewById(R.id.history_one_time_name);
			historySportType = (TextView)mapLayout.findViewById(R.id.history_one_sportType);
			historyGoneDate = (TextView)mapLayout.findViewById(R.id.history_gone_date);
			historyGoneType = (TextView)mapLayout.findViewById(R.id.history_gone_type);
			historyGoneDistance = (TextView)mapLayout.findViewById(R.id.history_gone_distance);
			historyGoneSpeed = (TextView)mapLayout.findViewById(R.id.history_gone_speed);
			historySportLv = (ImageView)mapLayout.findViewById(R.id.history_one_sportType_image);
			//布局
			linearLayout = (LinearLayout)mapLayout.findViewById(R.id.history_one_linearlayout);
			// Returning true consumes every touch on the figures panel, and each touch turns the
			// pager's scan scrolling off.
			linearLayout.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					viewpage.setScanScroll(false);
					return true;
				}
			});
			relativeLayout = (RelativeLayout) mapLayout.findViewById(R.id.gps_history_bottom);
			// Requires the activity's own layout to contain this pager.
			viewpage = (ViewPagerCompat)getActivity().findViewById(R.id.gps_history_viewpage);
			//设置文本
			initView();
			
			mapView = (MapView)mapLayout.findViewById(R.id.history_map);
			// The saved state is forwarded to the MapView before getMap is called, as AMap's
			// MapView expects.
			mapView.onCreate(savedInstanceState);
			//地图管理类
			if (aMap == null) {
				// Set only here, inside the one-time inflate, so setUpMap runs at most once per
				// fragment instance.
				aMap = mapView.getMap();
				setUpMap();
			}
		}else{
			if(mapLayout.getParent()!=null){
				((ViewGroup)mapLayout.getParent()).removeView(mapLayout);
			}
		}
		return mapLayout;
	}
	/**
	 * Placeholder text shown until a track event fills in real values.
	 */
	private void initView() {
		historyMaxSpeed.setNumText(R.string.map_gps_maxspeed);
		historyAvgSpeed.setNumText(R.string.map_gps_averagespeed);
		historyAvgPace.setNumText(R.string.map_gps_averagepace);
		historyCal.setNumText(R.string.map_gps_calories);
		historyMaxSpeed.setNameText("0.00");//速度最大
		historyAvgSpeed.setNameText("0.00");//平均速度
		historyAvgPace.setNameText("0.00");//平均配速
		historyCal.setNameText("0");//燃烧的卡路里
		historyTime.setText("00:00:00");//时间
		// The distance unit comes from a string resource and is appended to the number.
		historyDistance.setText("0"+getActivity().getResources().getString(R.string.map_gps_distance));//距离
	}
	
	/**
	 * 设置aMap属性
	 */
	private void setUpMap() {
		// 自定义系统定位小蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// 设置圆形的边框颜色
		myLocationStyle.strokeColor(Color.BLACK);
		// 设置圆形的填充颜色
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
		// With a transparent fill, only this black border marks the accuracy circle.
		myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setOnMarkerClickListener(this);

		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setCompassEnabled(false); // 隐藏指南针
		aMap.getUiSettings().setScaleControlsEnabled(true);// 控制比例尺控件是否显示
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 矢量地图模式
		aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
		aMap.setTrafficEnabled(true);// 显示实时交通状况
		aMap.setMyLocationEnabled(true);// 显示我的位置

		// Initial zoom only; onEventMainThread later hands the track's points to
		// MapUtil.centerPoints.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		// Each map tap swaps two views: whichever of the figures panel and the bottom bar is
		// visible is hidden, and the other appears with the pop_up animation.
		aMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {
				if(linearLayout.getVisibility()==View.VISIBLE){
					linearLayout.setVisibility(View.GONE);
					relativeLayout.setVisibility(View.VISIBLE);
					Animation loadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_up);
					relativeLayout.setAnimation(loadAnimation);
				}else{
					relativeLayout.setVisibility(View.GONE);
					linearLayout.setVisibility(View.VISIBLE);
					Animation loadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pop_up);
					linearLayout.setAnimation(loadAnimation);
				}
			}
		});
		aMap.setOnMapTouchListener(new OnMapTouchListener() {
			
			@Override
			public void onTouch(MotionEvent event) {
				// The counterpart of the figures-panel listener, which passes false.
				viewpage.setScanScroll(true);
			}
		});
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returns false, so marker clicks are not reported as consumed.
		return false;
	}

	// 传递过来的值 显示地图
	public void onEventMainThread(final EventHistoryTrack event) {
		LogUtil.e("GpsHistoryOneFragment", "接受到eventbus消息");
		// The same id selects the track row and, as the SID field, its points.
		int id = event.id;
		// 轨迹和轨迹点的dao
		TrackDao trackDao = (TrackDao) DaoFactory.getInstance(getActivity())
				.getDAO(DaoFactory.TRACK_DATA);
		TrackPointDao trackPointDao = (TrackPointDao) DaoFactory.getInstance(
				getActivity()).getDAO(DaoFactory.TRACKPOINT_DATA);
		// 轨迹对象
		Track track = trackDao.query(id);
		// 轨迹所有点的集合
		String orderBy="T asc";
		// Points are ordered by T ascending so index 0 is the start marker and the last index is
		// the end marker; a track without points (ended before its first fix) shows its figures
		// over a cleared map.
		List<TrackPoint> trackPointList = trackPointDao.queryByField("SID", id,orderBy);
		// 根据轨迹的值
		historyMaxSpeed.setNameText(df.format(track.getmMaxSpeed()));
		// Pace is derived from the average speed by TimeUtil.getPace; every figure goes through
		// df, so 3.14159 shows as "3.14" and 5 as "5.00".
		historyAvgPace.setNameText(df.format(TimeUtil.getPace(track.getmAvgSpeed())));
		
		historyAvgSpeed.setNameText(df.format(track.getmAvgSpeed()));
		historyCal.setNameText(df.format(track.getmCalorie()));
		
		// The duration is passed to TimeUtil.getFormatedHMS, which produces the text for this
		// view.
		historyTime.setText(TimeUtil.getFormatedHMS(track.getmDuration()));
		historyDistance.setText(df.format(track.getmDistance()) + getActivity().getResources().getString(R.string.map_gps_distance));
		
		// The same distance as above, without the unit string.
		historyGoneDistance.setText(df.format(track.getmDistance()));//距离
		historyGoneSpeed.setText(df.format(track.getmAvgSpeed()) + "km/h");//平均速度
		
		historySportType.setText(track.getmSportsName());
		//散步\慢跑\骑行 图标
		if(track.getmSportsType()==1){
			// Sport types 1, 2 and 3 each pick an icon, a text colour and a badge; any other value
			// leaves these views as the layout or the previous track set them.
			historyGoneType.setText(track.getmSportsName());
			Drawable drawable = getResources().getDrawable(R.drawable.gps_walking);
			// setCompoundDrawables needs bounds set first, otherwise the icon has no size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			historyGoneType.setCompoundDrawables(drawable, null, null, null);
			//设置颜色
			historyGoneType.setTextColor(getResources().getColor(R.color.orange));
			historySportLv.setBackground(getResources().getDrawable(R.drawable.map_healthwalking));
		}else if(track.getmSportsType()==2){
			historyGoneType.setText(track.getmSportsName());
			Drawable drawable = getResources().getDrawable(R.drawable.gps_running);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			historyGoneType.setCompoundDrawables(drawable, null, null, null);
			//设置颜色
			historyGoneType.setTextColor(getResources().getColor(R.color.green));
			historySportLv.setBackground(getResources().getDrawable(R.drawable.map_run));
		}else if(track.getmSportsType()==3){
			historyGoneType.setText(track.getmSportsName());
			Drawable drawable = getResources().getDrawable(R.drawable.gps_cycling);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			historyGoneType.setCompoundDrawables(drawable, null, null, null);
			//设置颜色
			historyGoneType.setTextColor(getResources().getColor(R.color.blue));
			historySportLv.setBackground(getResources().getDrawable(R.drawable.map_walking));
		}
		//时间
		StringBuffer sb = new StringBuffer();
		// The start is formatted by getFormatedDateYMDHM and the end by getFormatedDataHM, joined
		// by a dash, and the same text goes into two views.
		sb.append(TimeUtil.getFormatedDateYMDHM(track.getmTimeStart()));
		sb.append("-");
		sb.append(TimeUtil.getFormatedDataHM(track.getmTimeEnd()));
		historyTimeName.setText(sb);
		historyGoneDate.setText(sb);
		//重新刷新界面
		aMap.clear();
		if (trackPointList.isEmpty()) {
			return;
		}
		
		//起点marker 
		markerOptions.position(
				new LatLng(trackPointList.get(0).getmLatitude()
						/ 1E06, trackPointList.get(0).getmLongitude()
						/ 1E06)).icon(
								BitmapDescriptorFactory.fromResource(R.drawable.gps_start));
		aMap.addMarker(markerOptions);
		// 终点marker 
		markerOptions.position(
				new LatLng(trackPointList.get(trackPointList.size()-1)
						.getmLatitude() / 1E06,
						trackPointList.get(trackPointList.size()-1)
								.getmLongitude() / 1E06)).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.gps_end));
		// The same options are reused, so a one-point track puts the start and end markers at the
		// same spot.
		aMap.addMarker(markerOptions);
		// 线的样式
		aMap.addPolyline(new PolylineOptions().addAll(
				getTrackPointsLatLng(trackPointList)).color(
				Color.RED));
		
		// A second converted list is built here and handed whole to MapUtil.centerPoints.
		MapUtil.centerPoints(aMap, getTrackPointsLatLng(trackPointList));
		
	}
	// 开始对地图截屏
	public void getMapScreenShot() {
		LogUtil.e("GpsHistoryOneFragment", "开始截屏");
		// Asynchronous: the bitmap arrives later in onMapScreenShot, because this fragment is
		// passed as the listener.
		aMap.getMapScreenShot(this);
	}
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onMapScreenShot(Bitmap bitmap) {
		// The timestamp has second resolution, so two shots in the same second get the same file
		// name and the second overwrites the first.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			
			// Posted before the file is opened, so subscribers get the bitmap even when saving
			// fails.
			EventBus.getDefault().post(new EventMapScreen(bitmap));
			// The file goes to the root of external storage, named test_ plus the timestamp.
			FileOutputStream fos = new FileOutputStream(Environment
					.getExternalStorageDirectory()
					+ "/test_"
					+ sdf.format(new Date())
					+ ".png");
			// PNG is lossless, so Android ignores the quality argument of 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			
			// Flush and close have separate try blocks, so a failed flush still lets close run.
			try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			// A path that cannot be opened is only logged; the event has already been posted.
			e.printStackTrace();
		}
	}
	
    /**
     * 将一系列GPS点转化成地图经纬度点
     */
    public static ArrayList<LatLng> getTrackPointsLatLng(List<TrackPoint> tps) {
    	// Returns a new list in the same order as the input; an empty input gives an empty list.
    	ArrayList<LatLng> all = new ArrayList<LatLng>();
        for (TrackPoint tp : tps) {
            // Stored coordinates are degrees times one million, so a latitude of 39904200 becomes
            // 39.9042.
            all.add(new LatLng(tp.getmLatitude()/1E06, tp.getmLongitude()/1E06));
        }
        return all;
    }
	/**
	 * 地图life
	 */
	@Override
	public void onResume() {
		super.onResume();
		// mapView exists only after onCreateView, so the map's resume, pause, save and destroy all
		// depend on the view having been created.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Unregisters the subscription taken out in onCreate, so no further track events reach
		// this fragment.
		EventBus.getDefault().unregister(this);
	}

	
}
