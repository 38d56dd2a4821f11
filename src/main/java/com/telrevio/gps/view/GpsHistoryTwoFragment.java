/*
 * Shows the summary of one recorded track as text fields and as a two-line chart of speed (scale
 * 0) and altitude (scale 1) against time in minutes. onCreate registers the fragment with
 * EventBus, and onDestroy unregisters it. onCreateView inflates the layout once and builds the
 * chart with a single origin point per series. When an EventHistoryTrack arrives,
 * onEventMainThread loads the track and its points through the DAOs, fills the text views,
 * rescales both axis pairs, refills the series and repaints. The handler uses views and chart
 * fields created in onCreateView, so an event must come after the view exists.
 */
package com.telrevio.gps.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.R;
import com.telrevio.dao.DaoFactory;
import com.telrevio.gps.dao.TrackDao;
import com.telrevio.gps.dao.TrackPointDao;
import com.telrevio.gps.events.EventHistoryTrack;
import com.telrevio.gps.moldel.Track;
import com.telrevio.gps.moldel.TrackPoint;
import com.telrevio.util.LogUtil;
import com.telrevio.util.TimeUtil;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GpsHistoryTwoFragment extends Fragment{
	protected static final String TAG = "GpsHistoryTwoFragment";
	private LinearLayout line;
	private View mView;
	private GraphicalView chart;
	private TextView distanceTv;
	private TextView speedTv;
	private TextView caloriesTv;
	private TextView dateTv;
	private TextView timeTv;
	private TextView sportTypeTv;
	/* 数据有两条线 存储于mDataset,渲染有两类 存储于mXYMultipleSeriesRenderer */
	private XYSeries line1;
	/**
	 * Altitude series; it is created on scale index 1 and styled by renderer2, while line1 holds
	 * speed on scale 0.
	 */
	private XYSeries line2;
	//数据集容器
	private XYMultipleSeriesDataset mDataset;
	//渲染器容器
	private XYMultipleSeriesRenderer mXYMultipleSeriesRenderer;
	//两条数据序列的渲染器
	private XYSeriesRenderer renderer1;
	private XYSeriesRenderer renderer2;
	/**
	 * Two fixed decimals, e.g. 3.14159 is shown as "3.14" and 5 as "5.00".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so the widgets and the chart are built only on the first
		// call.
		if(mView==null){
			mView = inflater.inflate(R.layout.gps_history_viewpage_three, container,false);
			line = (LinearLayout) mView.findViewById(R.id.gps_history_line);
			distanceTv = (TextView) mView.findViewById(R.id.gps_page_three_distance);
			speedTv = (TextView) mView.findViewById(R.id.gps_page_three_speed);
			caloriesTv = (TextView) mView.findViewById(R.id.gps_page_three_calories);
			dateTv = (TextView) mView.findViewById(R.id.gps_page_three_date);
			timeTv = (TextView) mView.findViewById(R.id.gps_page_three_time);
			sportTypeTv = (TextView) mView.findViewById(R.id.gps_page_three_sporttype);
			initListener();
			initChart();
		}else{
			// On reuse the cached view is detached from its old parent, because a view can only
			// have one parent and attaching it again would fail.
			ViewGroup parent = (ViewGroup) mView.getParent();
	        if(parent != null)
	        {
	            parent.removeView(mView);
	        }
		}
		
		return mView;
	}
	
	/**
	 * 初始化画图相关控件
	 */
	private void initChart() {

		line1 = new XYSeries(getString(R.string.map_gps_chart_speed));
		// The second argument puts this series on scale 1, so it is drawn against its own Y range,
		// set up below and reset per track.
		line2 = new XYSeries(getString(R.string.map_gps_chart_altitude),1);
		renderer1 = new XYSeriesRenderer();
		renderer2 = new XYSeriesRenderer();
		mDataset = new XYMultipleSeriesDataset();
		mXYMultipleSeriesRenderer = new XYMultipleSeriesRenderer(2);
		
		// 定制具体数据点渲染
		initLine(line1);
		// Each series starts with only the point (0,0), so the chart has data before any track is
		// loaded.
		initLine(line2);
		initRenderer(renderer1, Color.WHITE, PointStyle.CIRCLE, true);
		initRenderer(renderer2, getResources().getColor(R.color.blue),
				PointStyle.TRIANGLE, true);
		// 数据源添加数据序列
		mDataset.addSeries(line1);
		mDataset.addSeries(line2);
		// 渲染容器添加数据序列的渲染器
		mXYMultipleSeriesRenderer.addSeriesRenderer(renderer1);
		// Renderers are matched to series by position, so the order of these adds must follow the
		// order of the addSeries calls above.
		mXYMultipleSeriesRenderer.addSeriesRenderer(renderer2);

		// 图表渲染参数
		setChartSettings(mXYMultipleSeriesRenderer, "X", "Y", 0, 60, 0, 100,
				Color.GRAY, Color.WHITE);
		// 生成图表
		chart = ChartFactory.getCubeLineChartView(getActivity(), mDataset,
				mXYMultipleSeriesRenderer, 0.3f);
		// 活动添加视图
		line.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		
	}
	
	/**
	 * 给线条添加原点
	 * 
	 * @param line
	 *            定制的线条
	 */
	private void initLine(XYSeries line) {
		line.add(0, 0);
	}

	/**
	 * 定制渲染器（颜色与线宽）
	 * 
	 * @param renderer
	 *            定制的渲染器
	 */
	private XYSeriesRenderer initRenderer(XYSeriesRenderer renderer,
			int lineColor, PointStyle pointStyle, boolean fill) {

		renderer.setColor(lineColor);
		renderer.setLineWidth(2.0f);
		return renderer;
	}

	/**
	 * 图表整体属性设置
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer mXYMultipleSeriesRenderer, String xTitle,
			String yTitle, double xMin, double xMax, double yMin, double yMax,int axesColor, int labelsColor) {
		// x,y title
		mXYMultipleSeriesRenderer.setXTitle(xTitle);
		mXYMultipleSeriesRenderer.setYTitle(yTitle);
		mXYMultipleSeriesRenderer.setAxisTitleTextSize(40);//坐标轴标题字体
		mXYMultipleSeriesRenderer.setChartTitleTextSize(50);//标题大小
		// line & point text size
		mXYMultipleSeriesRenderer.setLabelsTextSize(15);

		// axes Min/Max
		mXYMultipleSeriesRenderer.setXAxisMin(xMin);
		mXYMultipleSeriesRenderer.setXAxisMax(xMax);
		mXYMultipleSeriesRenderer.setYAxisMin(yMin);
		mXYMultipleSeriesRenderer.setYAxisMax(yMax);
		// axes/label colors
		mXYMultipleSeriesRenderer.setAxesColor(axesColor);
		mXYMultipleSeriesRenderer.setLabelsColor(labelsColor);

		// Panning is turned off on both axes below. The pan limits recorded after that span x from
		// 0 to 2*xMax and y from 0 to yMax, which is 0..120 and 0..100 with the values initChart
		// passes.
		mXYMultipleSeriesRenderer.setShowGrid(true);
		// 禁止拖动
		mXYMultipleSeriesRenderer.setPanEnabled(false,false);
		//设置拖动范围
		mXYMultipleSeriesRenderer.setPanLimits(new double[]{0,xMax*2,0,yMax});
		mXYMultipleSeriesRenderer.setGridColor(Color.GRAY);

		// x,y labels count
		mXYMultipleSeriesRenderer.setXLabels(20);
		mXYMultipleSeriesRenderer.setYLabels(10);
		// This replaces the xTitle set at the top of the method with the localized time label.
		mXYMultipleSeriesRenderer.setXTitle(getString(R.string.map_gps_chart_time));
		mXYMultipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mXYMultipleSeriesRenderer.setPointSize(5f);
		// show legend text
		mXYMultipleSeriesRenderer.setShowLegend(true);
		mXYMultipleSeriesRenderer.setLegendTextSize(20);

		// 刻度1 对第二条线条相关配置
		mXYMultipleSeriesRenderer.setXAxisMin(xMin, 1);
		mXYMultipleSeriesRenderer.setXAxisMax(xMax, 1);
		mXYMultipleSeriesRenderer.setYAxisMin(0, 1);
		mXYMultipleSeriesRenderer.setYAxisMax(800, 1);
		mXYMultipleSeriesRenderer.setYAxisAlign(Paint.Align.RIGHT, 1);
		mXYMultipleSeriesRenderer.setYLabelsPadding(-5);
		mXYMultipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT, 1);
	}
	private void initListener() {
		
	}
	
	/**
	 * 接收历史轨迹事件并刷新界面与图表
	 * @param event
	 */
	public void onEventMainThread(EventHistoryTrack event) {
		// With EventBus's MainThread method name, delivery happens on the UI thread, so views can
		// be changed here directly.
		LogUtil.e(TAG, "接受到eventbus消息");
		int id = event.id;
		TrackDao trackDao = (TrackDao) DaoFactory.getInstance(getActivity()).getDAO(DaoFactory.TRACK_DATA);
		TrackPointDao trackPointDao = (TrackPointDao) DaoFactory.getInstance(getActivity()).getDAO(DaoFactory.TRACKPOINT_DATA);
		Track track = trackDao.query(id);
		// The query returns the points whose SID equals the track id, ordered by T ascending, so
		// both series are filled in time order.
		List<TrackPoint> trackPointList = trackPointDao.queryByField("SID", id, "T asc");
		// The value is divided by 1E06 below, like each point's altitude, to set the top of the
		// altitude scale.
		long maxAltitude = trackPointDao.getMax(id);
		//更新textview
		speedTv.setText(df.format(track.getmAvgSpeed()));
		distanceTv.setText(df.format(track.getmDistance()));
		caloriesTv.setText(df.format(track.getmCalorie()));
		timeTv.setText(TimeUtil.getFormatedHMS(track.getmDuration()));
		// The start is shown as a full date with hour and minute, and the end as hour and minute
		// only.
		StringBuffer sb = new StringBuffer();
		sb.append(TimeUtil.getFormatedDateYMDHM(track.getmTimeStart()));
		sb.append("-");
		sb.append(TimeUtil.getFormatedDataHM(track.getmTimeEnd()));
		dateTv.setText(sb);
		
		// Types 1, 2 and 3 map to walking (orange), running (green) and cycling (blue). For any
		// other value, the text, icon and color left from the previous track stay. setBounds is
		// needed because setCompoundDrawables uses the drawable's bounds as they are.
		if(track.getmSportsType()==1){
			sportTypeTv.setText(track.getmSportsName());
			Drawable img = getResources().getDrawable(R.drawable.gps_walking); 
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			sportTypeTv.setCompoundDrawables(img, null, null, null);
			/**
			 * 设置字体颜色
			 */
			sportTypeTv.setTextColor(getResources().getColor(R.color.orange));
		}else if(track.getmSportsType()==2){
			sportTypeTv.setText(track.getmSportsName());
			Drawable img = getResources().getDrawable(R.drawable.gps_running); 
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			sportTypeTv.setCompoundDrawables(img, null, null, null);
			sportTypeTv.setTextColor(getResources().getColor(R.color.green));
		}else if(track.getmSportsType()==3){
			sportTypeTv.setText(track.getmSportsName());
			Drawable img = getResources().getDrawable(R.drawable.gps_cycling); 
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			sportTypeTv.setCompoundDrawables(img, null, null, null);
			sportTypeTv.setTextColor(getResources().getColor(R.color.blue));
		}
		/* 重置坐标轴的值 */
		mXYMultipleSeriesRenderer.setXAxisMin(0);
		// The X axis ends at duration/60 rounded up, plus 2; e.g. a duration of 1800 gives 30, so
		// the axis ends at 32. The speed axis ends at the maximum speed rounded up, plus 10; e.g.
		// 12.3 gives 23.
		mXYMultipleSeriesRenderer.setXAxisMax(Math.ceil(track.getmDuration()/60)+2);
		mXYMultipleSeriesRenderer.setYAxisMin(0);
		mXYMultipleSeriesRenderer.setYAxisMax(Math.ceil(track.getmMaxSpeed())+10);
		//第二条线
		mXYMultipleSeriesRenderer.setXAxisMin(0, 1);
		mXYMultipleSeriesRenderer.setXAxisMax(Math.ceil(track.getmDuration()/60)+2,1);
		mXYMultipleSeriesRenderer.setYAxisMin(0, 1);
		// Dividing by the double 1E06 gives a fractional result; e.g. a stored maximum of
		// 120000000 becomes 120, so the axis ends at 170.
		mXYMultipleSeriesRenderer.setYAxisMax(maxAltitude/1E06+50,1);

		// The series are emptied and re-added so the dataset again holds exactly speed at index 0
		// and altitude at index 1, matching the renderers. Without the clear, addSeries would
		// append duplicates. The (0,0) origin point is dropped here.
		mDataset.clear();
		line1.clear();
		line2.clear();
		for(TrackPoint p:trackPointList){
			// X uses the same divide-by-60 as the axis bounds, and altitude uses the same 1E06
			// divisor as the scale 1 maximum.
			line1.add(p.getmBirthTime()/60, p.getmSpeed());
			line2.add(p.getmBirthTime()/60, p.getmAltitude()/1E06);
		}
		mDataset.addSeries(line1);
		mDataset.addSeries(line2);
		// The series were changed in place, so the chart view must be redrawn to show them.
		chart.repaint();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts for the whole fragment instance, including times when its view is
		// detached. It is undone in onDestroy.
		EventBus.getDefault().register(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
