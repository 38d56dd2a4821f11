/*
 * Shows the live GPS workout screen: an AMap map with the current track drawn on it, plus panels
 * for distance, speed, average speed, calories, elapsed time and signal strength. onCreate opens a
 * new Track row in the database. Each EventNewTrackPoint from the bus then passes through
 * addToCurTrack, which filters the point, updates the track totals, saves both and draws a line or
 * a marker. A Timer adds one second per tick to the track's simulated time and reports it back
 * over the bus; EventTimeChange pauses and resumes it. stopTrack keeps or deletes the track by
 * distance, uploads pending tracks and ends the timer, and onDestroy calls it before unregistering
 * everything.
 */
package com.telrevio.gps.view;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.telrevio.R;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.DaoFactory;
import com.telrevio.gps.dao.TrackDao;
import com.telrevio.gps.dao.TrackPointDao;
import com.telrevio.gps.events.EventCurTrackStatusChanged;
import com.telrevio.gps.events.EventGpsSignal;
import com.telrevio.gps.events.EventNewTrackPoint;
import com.telrevio.gps.events.EventRecordTimeChanged;
import com.telrevio.gps.events.EventServiceStatusChanged;
import com.telrevio.gps.events.EventTimeChange;
import com.telrevio.gps.events.EventTrackSpeed;
import com.telrevio.gps.events.EventTrackStop;
import com.telrevio.gps.moldel.Track;
import com.telrevio.gps.moldel.TrackEntity;
import com.telrevio.gps.moldel.TrackPoint;
import com.telrevio.gps.moldel.UploadTrackData;
import com.telrevio.gps.service.MyLocationManager;
import com.telrevio.gps.service.TrackRecordService;
import com.telrevio.gps.util.CalorieUtil;
import com.telrevio.gps.util.LocationUtil;
import com.telrevio.gps.util.MapUtil;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.util.Base64;
import com.telrevio.util.LogUtil;
import com.telrevio.util.TimeUtil;
import com.telrevio.util.Utils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跑步记录,显示用户跑步信息界面
 *
 */
public class GpsOneFragment extends Fragment implements AMap.OnMarkerClickListener {
    protected static final String TAG = "GpsOneFragment";
    private MapView mapView;
    private AMap aMap;
    private TextView gpsSignalTv;
    private View mapLayout;
    private GpsOneTextView speedTv, timeTv, caloriesTv, averageSpeedTv;
    private TextView distanceTv;
    private TextView bottomDistanceTv;
    /**
     * Backing field for newInstance; onDestroy clears it only when it still points at this
     * instance.
     */
    private static GpsOneFragment fragment = null;
    /**
     * Track being recorded. It is created and inserted in onCreate and set to null by stopTrack,
     * after which addSimulateTime does nothing and getSimulatorTime returns 0.
     */
    private Track curtrack;
    private TrackPointDao trackPointDao;
    private TrackDao trackDao;
    private List<TrackPoint> curPoints = new ArrayList<TrackPoint>();
    /**
     * Point that later points are measured from. Its status 0 means recording was active after it
     * and 1 means paused, and it advances only when a point is accepted.
     */
    private TrackPoint lastRecordedPoint = null;
    /**
     * Two decimal places for every numeric panel, e.g. 3.14159 shows as 3.14.
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private Timer timer = null;// 正常计时
    private LatLng newLatLng;
    private LatLng oldLatLng;
    /**
     * One options object is reused for every marker; only its position changes before each
     * addMarker.
     */
    private MarkerOptions markerOptions = new MarkerOptions();
    private LinearLayout linearLayout1;
    private LinearLayout linearLayout2;
    private ViewPagerCompat viewpage;
    private LocationManagerProxy mAMapLocationManager;
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * The map's location listener while the location source is active, null otherwise;
     * locationCallback forwards device fixes to it.
     */
    private LocationSource.OnLocationChangedListener mLocation;
    /**
     * 位置更新(经纬度变化)
     */
    private MyLocationManager.LocationCallback locationCallback = new MyLocationManager.LocationCallback() {

        @Override
        public void locationChanged(Location newLoc) {
            // Fixes that arrive while the map's location layer is deactivated are dropped.
            if (mLocation != null) {
                mLocation.onLocationChanged(newLoc);
            }
        }
    };

    /**
     * Returns one shared instance while it lives. Later calls get the same fragment, along with its
     * retained view and track state; once it is destroyed (its map and pager gone with its
     * activity) the next call makes a new one.
     */
    public static Fragment newInstance() {
        if (fragment == null) {
            synchronized (GpsOneFragment.class) {
                if (fragment == null) {
                    fragment = new GpsOneFragment();
                }
            }
        }
        return fragment;
    }

    private LatLng ll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated once and kept in a field, so a later onCreateView on the same
        // instance reuses the views, the map and the drawn track instead of building them again.
        if (mapLayout == null) {
            mapLayout = inflater.inflate(R.layout.gps_viewpage_one, container, false);
            mapView = (MapView) mapLayout.findViewById(R.id.gps_map);
            distanceTv = (TextView) mapLayout.findViewById(R.id.distance);
            speedTv = (GpsOneTextView) mapLayout.findViewById(R.id.map_speed_name);
            timeTv = (GpsOneTextView) mapLayout.findViewById(R.id.map_time_name);
            caloriesTv = (GpsOneTextView) mapLayout.findViewById(R.id.map_calories_name);
            averageSpeedTv = (GpsOneTextView) mapLayout.findViewById(R.id.map_averagespeed_name);
            bottomDistanceTv = (TextView) mapLayout.findViewById(R.id.bottom_distance);
            View gpsSignalView = mapLayout.findViewById(R.id.gps_signal);
            // The pager is looked up in the host activity's layout, not in this fragment's.
            viewpage = (ViewPagerCompat) getActivity().findViewById(R.id.gps_history_viewpage);

            gpsSignalTv = (TextView) gpsSignalView.findViewById(R.id.gps_signal_state);
            linearLayout1 = (LinearLayout) mapLayout.findViewById(R.id.gps_bottom);
            linearLayout1.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touching the bottom panel passes false to the pager and consumes the event
                    // by returning true; a touch on the map passes true again.
                    viewpage.setScanScroll(false);
                    return true;
                }
            });
            linearLayout2 = (LinearLayout) mapLayout.findViewById(R.id.bottom);
            // Every panel starts at zero until the first accepted point or timer tick.
            distanceTv.setText("0");
            bottomDistanceTv.setText("0");
            speedTv.setNumText("0.00");
            speedTv.setNameText(R.string.map_gps_speed);
            timeTv.setNumText("00:00:00");
            timeTv.setNameText(R.string.map_gps_time);

            caloriesTv.setNameText(R.string.map_gps_calories);
            averageSpeedTv.setNameText(R.string.map_gps_averagespeed);
            caloriesTv.setNumText("0");
            averageSpeedTv.setNumText("0");

            speedTv.setGravity(Gravity.CENTER_HORIZONTAL);
            gpsSignalTv.setText(R.string.map_gps_signal_weak);
            // MapView must receive onCreate before getMap is used; the other lifecycle methods
            // forward the remaining calls.
            mapView.onCreate(savedInstanceState);

            if (aMap == null) {
                aMap = mapView.getMap();
                setUpMap();
            }
        } else {
            // A View can have only one parent, so the kept layout is detached from its old
            // container before it is returned again.
            if (mapLayout.getParent() != null) {
                ((ViewGroup) mapLayout.getParent()).removeView(mapLayout);
            }
        }
        // Runs on both paths, so showing the view again restarts the one-second timer.
        startCountTime();

        return mapLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().post(new EventServiceStatusChanged(true));
        // aMap is set in onCreateView, which the fragment lifecycle runs before this method.
        aMap.setLocationSource(new LocationSource() {
            @Override
            public void deactivate() {
                mLocation = null;
            }

            @Override
            public void activate(LocationSource.OnLocationChangedListener listener) {
                // On activation the map gets the last known fix at once and the camera jumps there
                // at zoom 16, without waiting for the next callback.
                mLocation = listener;
                final Location latest = MyLocationManager.getInstance().getLatestKnowLocation();
                if (null != latest && mLocation != null) {
                    mLocation.onLocationChanged(latest);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MapUtil.moveTo(aMap, LocationUtil.getLatLon(latest), 16, false);
                        }
                    });
                }
            }
        });
        // onDestroy unregisters this callback and stops location listening.
        MyLocationManager.getInstance().registLocationCallback(locationCallback);
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {

        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        //设置定位模式
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // Starts at zoom 18, the same level that each new point's camera move uses.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                // Map taps swap the two bottom panels, one visible and the other gone, and animate
                // whichever panel appears.
                if (linearLayout1.getVisibility() == View.VISIBLE) {
                    linearLayout1.setVisibility(View.GONE);
                    linearLayout2.setVisibility(View.VISIBLE);
                    linearLayout2.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pop_up));
                } else {
                    linearLayout2.setVisibility(View.GONE);
                    linearLayout1.setVisibility(View.VISIBLE);
                    linearLayout1.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pop_up));
                }

            }
        });
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {

            @Override
            public void onTouch(MotionEvent arg0) {
                viewpage.setScanScroll(true);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing here lets the onEventMainThread methods receive track, time and signal
        // events until onDestroy unregisters.
        EventBus.getDefault().register(this);
        trackPointDao = (TrackPointDao) DaoFactory.getInstance(getActivity()).getDAO(DaoFactory.TRACKPOINT_DATA);
        trackDao = (TrackDao) DaoFactory.getInstance(getActivity()).getDAO(DaoFactory.TRACK_DATA);
        // The start time in milliseconds doubles as the move ID, which getId then uses to read
        // back the row ID the insert assigned.
        String moveId = System.currentTimeMillis() + "";
        String uID = String.valueOf(UserConfig.getInstance(getActivity()).getNewUID());
        curtrack = new Track(uID, moveId, System.currentTimeMillis(), 0, 0, 0, 0, 0, 0, 0, 0);
        trackDao.insert(curtrack);
        curtrack.setId(trackDao.getId(moveId));
        // Sport types 1, 2 and 3 get a localized name; any other value leaves the name unset.
        curtrack.setmSportsType(ZeronerApplication.sportType);
        if (ZeronerApplication.sportType == 1) {
            curtrack.setmSportsName(getActivity().getResources().getString(R.string.gps_healthwalking));
        } else if (ZeronerApplication.sportType == 2) {
            curtrack.setmSportsName(getActivity().getResources().getString(R.string.gps_run));
        } else if (ZeronerApplication.sportType == 3) {
            curtrack.setmSportsName(getActivity().getResources().getString(R.string.gps_walking));
        }

    }

    /**
     * 接受新的坐标点EventBus
     *
     * @param event
     */
    public void onEventMainThread(EventNewTrackPoint event) {

        LogUtil.e(TAG, "接受到有新的坐标点消息");
        TrackPoint dot = event.getDot();
        // Coordinates are stored as integers scaled by 1,000,000, e.g. 31230416 becomes 31.230416
        // degrees.
        LatLng latLng = new LatLng(dot.getmLatitude() / 1000000.00, dot.getmLongitude() / 1000000.00);
        // The camera follows every incoming point, even one that addToCurTrack then rejects.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
        addToCurTrack(dot);
    }

    /**
     * 记录时间修改了
     *
     * @param event
     */
    public void onEventMainThread(EventRecordTimeChanged event) {
        //当前已跑时长
        String time = TimeUtil.getFormatedTimeHMS(event.time);
        // event.time is the simulated time in milliseconds that the timer has accumulated.
        timeTv.setNumText(time);
    }

    /**
     * 停止gps运动，
     *
     * @param event
     */
    public void onEventMainThread(EventTrackStop event) {
        LogUtil.e(TAG, "停止记录轨迹");
        stopTrack();

    }

    /**
     * 在地图上面实时显示gps信号接受情况
     *
     * @param event
     */
    public void onEventMainThread(EventGpsSignal event) {
        LogUtil.e(TAG, "接受到gps消息" + event.flag);
        // Flag 0 shows no signal, 1 strong and 2 weak; any other value keeps the current text.
        if (event.flag == 0) {
            gpsSignalTv.setText(R.string.map_gps_signal_no);
        } else if (event.flag == 1) {
            gpsSignalTv.setText(R.string.map_gps_signal_strong);
        } else if (event.flag == 2) {
            gpsSignalTv.setText(R.string.map_gps_signal_weak);
        }
    }

    /**
     * gps运动时暂停/继续计时
     *
     * @param event
     */
    public void onEventMainThread(EventTimeChange event) {
        LogUtil.e(TAG, "接受到shijian消息");
        // true resumes: the timer restarts and the last point is marked active, so the next point
        // joins it with a line. false pauses: the timer stops and the last point is marked 1, so
        // the next point starts a new segment with a marker and adds no distance or duration.
        if (event.flag) {
            startCountTime();
            if (lastRecordedPoint != null) {
                lastRecordedPoint.setPointStatus(0);
            }

        } else {
            stopCountTime();
            if (lastRecordedPoint != null) {
                lastRecordedPoint.setPointStatus(1);
            }

        }
    }

    /**
     * 把新的轨迹点加入当前轨迹，并更新速度、距离等显示
     *
     * @param trackPoint
     * @return
     */
    private long addToCurTrack(TrackPoint trackPoint) {
        // Returns the inserted point's row ID, or 0 when the point is rejected.
        long id = 0;
        LogUtil.e(TAG, "curtrack==" + curtrack.getmTimeStart());
        // Birth time is whole seconds since the track's start.
        trackPoint.setmBirthTime((int) (System.currentTimeMillis() - curtrack.getmTimeStart()) / 1000);
        double distance = 0d;
        LogUtil.e(TAG, "curtrack==" + (lastRecordedPoint == null));
        // Distance, speed and calories are computed only when there is an earlier point and
        // recording was active after it.
        if (lastRecordedPoint != null && lastRecordedPoint.getPointStatus() == 0) {
            //计算距离
            distance = LocationUtil.getDistance(lastRecordedPoint, trackPoint) / 1000d;
            long tSinceLastPoint = (trackPoint.getmBirthTime() - lastRecordedPoint.getmBirthTime());

            // Distance is in km and time in s, so speed is in km/h: 0.02 km over 6 s gives 3600 *
            // 0.02 / 6 = 12. Points with equal birth times get speed 0.
            double speedKmh = tSinceLastPoint == 0 ? 0 : (3600 * distance) / (tSinceLastPoint);
            // 大于5米&&速度不超过100km/h才记录
            if (distance < 0.005 || speedKmh > 100) {
                return id;
            }

            LogUtil.e(TAG, "distance==" + distance);
            LogUtil.e(TAG, "speedKmh==" + speedKmh);
            speedTv.setNumText(df.format(speedKmh) + "");
            //实时更新速度，海拔，轨迹点时间
            EventBus.getDefault().post(new EventTrackSpeed(speedKmh, trackPoint.getmAltitude() / 1000000d, trackPoint.getmBirthTime()));
            trackPoint.setmSpeed(speedKmh);

            curtrack.setmMaxSpeed(speedKmh > curtrack.getmMaxSpeed() ? speedKmh : curtrack.getmMaxSpeed());
            // 卡路里计算，读取或者获取体重
            double weight = 0;
            try {
                String jsonString = UserConfig.getInstance(getActivity()).getUserInfo();
                weight = new JSONObject(jsonString).getDouble("weight");
                LogUtil.e(TAG, "weight==" + weight);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.e(TAG, "gpsSportType==" + ZeronerApplication.sportType);

            // Calories accumulate: each accepted segment adds the value for its speed and seconds
            // to the running total.
            curtrack.setmCalorie(CalorieUtil.getCal(ZeronerApplication.sportType, speedKmh, tSinceLastPoint, weight) + curtrack.getmCalorie());
        }

        // Every point that reaches this line is saved and kept, including the first point and the
        // first point after a pause.
        trackPoint.setmSimpleID(curtrack.getId());
        id = trackPointDao.insert(trackPoint);
        curPoints.add(trackPoint);

        // Same condition as above, so the totals grow only across segments where recording was
        // running.
        if (lastRecordedPoint != null && lastRecordedPoint.getPointStatus() == 0) {
            curtrack.setmDistance(curtrack.getmDistance() + distance);
            //修改已经运动的时间
            curtrack.setmDuration(curtrack.getmDuration() + (trackPoint.getmBirthTime() - lastRecordedPoint.getmBirthTime()));
            // Average speed is in km/h: 1.5 km over 600 s gives 1.5 * 3600 / 600 = 9.
            curtrack.setmAvgSpeed(curtrack.getmDistance() * 3600d / curtrack.getmDuration());
            curtrack.setmTimeEnd(System.currentTimeMillis());


            newLatLng = new LatLng(trackPoint.getmLatitude() / 1000000.00, trackPoint.getmLongitude() / 1000000.00);
            oldLatLng = new LatLng(lastRecordedPoint.getmLatitude() / 1000000.00, lastRecordedPoint.getmLongitude() / 1000000.00);
            aMap.addPolyline(new PolylineOptions().add(oldLatLng, newLatLng).color(this.getResources().getColor(R.color.crCurTrackLine)));
            // The track row is updated only after accepted segments; marker-only points leave it
            // as it is.
            trackDao.update(curtrack);

        } else {
            //第一个点或暂停后的点，在地图上画一个标记
            LogUtil.e(TAG, "来了个新点");
            newLatLng = new LatLng(trackPoint.getmLatitude() / 1000000.00, trackPoint.getmLongitude() / 1000000.00);
            markerOptions.position(newLatLng);
            aMap.addMarker(markerOptions);
        }
        // Both distance views show the same total, in km.
        distanceTv.setText(df.format(curtrack.getmDistance()) + "");
        bottomDistanceTv.setText(df.format(curtrack.getmDistance()) + "");
        averageSpeedTv.setNumText(df.format(curtrack.getmAvgSpeed()) + "");
        caloriesTv.setNumText(df.format(curtrack.getmCalorie()) + "");
        LogUtil.e(TAG, "avgSpeed==" + curtrack.getmAvgSpeed());
        //给EventCurTrackStatusChanged总的运动信息消息
        EventBus.getDefault().post(new EventCurTrackStatusChanged(curtrack));
        //保存上一个点
        lastRecordedPoint = trackPoint;
        return id;
    }

    /**
     * 停止当前运动
     */
    public synchronized void stopTrack() {
        if (curtrack != null) {
            // Tracks under 0.1 km (100 m) are deleted instead of saved.
            if (curtrack.getmDistance() < 0.1) {
                //不足0.1公里删除
                trackDao.delete(curtrack.getId());
            } else {
                trackDao.update(curtrack);
            }
            //获取未上传的数据
            if (trackDao.query_UPLOAD(String.valueOf(UserConfig.getInstance(getActivity()).getNewUID())) > 0) {
                QueryNetworkDataAsyncTask asyntask = new QueryNetworkDataAsyncTask(getActivity(), R.string.message_login_loading,
                        R.string.message_login_success, false, uploadTrackDataListener);
                HashMap<String, Object> params = new HashMap<String, Object>();
                UploadTrackData uTrackData = new UploadTrackData();
                uTrackData.setUid(UserConfig.getInstance(getActivity()).getNewUID());
                uTrackData.setPassword(UserConfig.getInstance(getActivity()).getPassword());
                ArrayList<TrackEntity> mTrackEntity = new ArrayList<TrackEntity>();
                List<Track> trackDatas = getTrackDataList();
                for (Track track : trackDatas) {
                    TrackEntity mEntity = new TrackEntity(track.getmUID(), track.getmSportsType(), track.getmSportsName(), track.getmTimeStart(),
                            track.getmTimeEnd(), track.getmDuration(), track.getmDistance(), track.getmMaxSpeed(), track.getmCalorie(), track.getmAvgSpeed(), track.getmAvgPace());
                    mTrackEntity.add(mEntity);
                }
                uTrackData.setDatas(mTrackEntity);
                // The track list is sent as JSON, Base64-encoded, under the gPSData#upload request
                // name.
                String json = uTrackData.toJson();
                String data = Base64.encode(json.getBytes());
                params = Utils.getRequestMap("gPSData#upload", data);
                QueryNetworkDataAsyncTask.QueryNetworkDataParam param = new QueryNetworkDataAsyncTask.QueryNetworkDataParam("uploadTrackData",
                        params);
                // Runs asynchronously; uploadTrackDataListener handles the result once the task
                // ends.
                asyntask.execute(param);
            }
            // The timer ends with the track, so the elapsed time shown stays as it ended.
            stopCountTime();
            // Clearing curtrack makes any later call, such as the one from onDestroy after
            // EventTrackStop, do nothing.
            curtrack = null;
        }

    }

    /**
     * 获取未上传的数据
     *
     * @return
     */
    private List<Track> getTrackDataList() {
        List<Track> list = trackDao.queryByField("UPLOADED", 0, null);
        return list;
    }

    /**
     * 上传数据的异步任务结束后的回调
     */
    private QueryNetworkDataAsyncTask.OnTaskEndedListener uploadTrackDataListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {

        @Override
        public void onTaskEnded(int errCode) {
            // Only error code 0 marks the user's tracks as exported; on any other code the flags
            // are left as they are.
            if (errCode == 0) {
                // 更新未导出标志为已导出
                trackDao.updateExportFlag(String.valueOf(UserConfig.getInstance(getActivity()).getNewUID()));
            }

        }
    };

    /**
     * Converts scaled integer points to map coordinates in list order; an empty list gives an
     * empty result.
     */
    public static ArrayList<LatLng> getTrackPointsLatLng(List<TrackPoint> tps) {
        ArrayList<LatLng> all = new ArrayList<LatLng>();
        LatLng ll = null;
        for (TrackPoint tp : tps) {
            ll = new LatLng(tp.getmLatitude() / 1000000.00, tp.getmLongitude() / 1000000.00);
            all.add(ll);
        }
        return all;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs each lifecycle call forwarded to it.
        mapView.onResume();
        LogUtil.e(TAG, "onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        LogUtil.e(TAG, "onPause()");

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
        // Ends the track first, while curtrack is still set, and then stops the recording service
        // and the timer.
        stopTrack();
        Intent stopLocationServiceIntent = new Intent(getActivity(), TrackRecordService.class);
        getActivity().stopService(stopLocationServiceIntent);
        curtrack = null;
        curPoints = null;
        stopCountTime();
        LogUtil.e("停止计时");
        EventBus.getDefault().unregister(this);
        MyLocationManager.getInstance().unRegistLocationCallback(locationCallback);
        MyLocationManager.getInstance().stopListenLocation();
        // Clears the shared instance only if it is this one, so the next newInstance builds a
        // fresh fragment.
        if (fragment == this) {
            fragment = null;
        }
    }

    private void startCountTime() {
        // Cancels any running timer first, so at most one ticks at a time. A cancelled Timer
        // cannot be scheduled again, which is why a new one is created.
        stopCountTime();
        timer = new Timer();
        // Delay 0 runs the first tick at once, so each start or resume adds 1000 ms immediately
        // and then 1000 ms every second.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread; the bus delivers EventRecordTimeChanged to
                // onEventMainThread on the main thread.
                addSimulateTime(1000);
                long time = getSimulatorTime();
                EventBus.getDefault().post(new EventRecordTimeChanged(time));
            }
        }, 0, 1000);
    }

    private void stopCountTime() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public synchronized void addSimulateTime(int addTime) {
        if (null == curtrack)
            return;
        // The timer thread holds the fragment's lock, as stopTrack does, so curtrack is not set to
        // null between the check and the lock.
        synchronized (curtrack) {
            long sTime = curtrack.getSimulatorTime();
            sTime += addTime;
            curtrack.setSimulatorTime(sTime);
        }
    }

    /**
     * Returns 0 when no track is being recorded.
     */
    public synchronized long getSimulatorTime() {
        long cTime = 0;
        if (null == curtrack)
            return cTime;
        cTime = curtrack.getSimulatorTime();
        return cTime;
    }

    @Override
    public boolean onMarkerClick(Marker arg0) {
        return false;
    }

}
