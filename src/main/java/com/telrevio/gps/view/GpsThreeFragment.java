/*
 * Shows the live distance, speed and calorie readings of a track and plots speed and altitude
 * against time on an AChartEngine cubic line chart. The view and chart are built once in
 * onCreateView and kept in mView, so later calls reuse them. EventBus delivers track-status and
 * speed events on the main thread. Status events only refresh the text. Each speed event appends a
 * point to both series, widens the axes when readings pass fixed thresholds, and repaints the
 * chart.
 */
package com.telrevio.gps.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.R;
import com.telrevio.gps.events.EventCurTrackStatusChanged;
import com.telrevio.gps.events.EventTrackSpeed;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GpsThreeFragment extends Fragment {
	protected static final String TAG = "GpsThreeFragment";
	private View mView;
	private Context mContext;
	/**
	 * Formats readings to two decimals, e.g. 3.456 becomes 3.46.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private TextView speedTv;	
	private TextView distanceTv;
	private TextView caloriesTv;
	private LinearLayout line;
	private XYMultipleSeriesRenderer mXYMultipleSeriesRenderer;
	private XYMultipleSeriesDataset mDataset;
	private GraphicalView chart;
	// 更新的x,y轴坐标
	private XYSeries line1;
	/**
	 * line1 plots speed on the left scale; line2 is created with scale 1 and plots altitude
	 * against the second Y axis. Both keep every point added since initChart.
	 */
	private XYSeries line2;

	private XYSeriesRenderer renderer1;
	private XYSeriesRenderer renderer2;
	/**
	 * Thresholds in minutes, altitude units and speed units at which the speed handler starts
	 * enlarging the matching axis maximum.
	 */
	private int updateTimeValue=55;
	private int updateAltitudeValue=90;
	private int updateSpeedValue=15;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reusing the cached view keeps the chart and its accumulated points across view
		// recreation. The old parent must release the view first, because a view that still has a
		// parent cannot be added to a new container.
		if (mView == null) {
			mView = inflater.inflate(R.layout.gps_viewpage_three, container, false);
			distanceTv = (TextView) mView.findViewById(R.id.gps_page_three_distance);
			speedTv = (TextView) mView.findViewById(R.id.gps_page_three_speed);
			caloriesTv = (TextView) mView.findViewById(R.id.gps_page_three_calories);
			distanceTv.setText("0.00");
			speedTv.setText("0.00");
			caloriesTv.setText("0");
			line = (LinearLayout) mView.findViewById(R.id.gps_three_line);
			initListener();
			initChart();
		} else {
			ViewGroup p = (ViewGroup) mView.getParent();
			if (p != null)
				p.removeView(mView);
		}
		return mView;
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Unregistering here matches the register call in onCreate, so the bus keeps no reference
		// to the fragment after it is destroyed.
		EventBus.getDefault().unregister(this);
	}
	
	public void onEventMainThread(EventCurTrackStatusChanged event){
		distanceTv.setText(df.format(event.track.getmDistance())+"");;
		caloriesTv.setText(df.format(event.track.getmCalorie())+"");
	}
	
	public void onEventMainThread (EventTrackSpeed  event){
		speedTv.setText(df.format(event.speed)+"");
		// X is event.time/60, in whole minutes. Once it reaches 55, both scales widen to 60 + (x -
		// 55). For example, x = 70 gives max 75, keeping 5 units past the newest point.
		if(event.time/60>=updateTimeValue){
			int newXYmax=(int) (event.time/60-updateTimeValue);
			mXYMultipleSeriesRenderer.setXAxisMin(0);
			mXYMultipleSeriesRenderer.setXAxisMax(60+newXYmax);
			mXYMultipleSeriesRenderer.setXAxisMin(0,1);
			mXYMultipleSeriesRenderer.setXAxisMax(60+newXYmax,1);
		}
		// The left-axis maximum follows the current speed once it reaches 15. For example, speed
		// 22.7 truncates to 22, giving a maximum of 20 + 7 = 27. Readings below the threshold
		// leave the last limit in place.
		if(event.speed>= updateSpeedValue){
			int newXYmax=(int) ((long)event.speed-updateSpeedValue);
			mXYMultipleSeriesRenderer.setYAxisMin(0);
			mXYMultipleSeriesRenderer.setYAxisMax(20+newXYmax);
		}
		// The right-axis (scale 1) maximum becomes 100 + (altitude - 90) once altitude reaches 90,
		// e.g. 130 gives 140. Lower readings leave the limit unchanged.
		if(event.altitude>=updateAltitudeValue){
			int newXYmax=(int) ((long)event.altitude-updateAltitudeValue);
			mXYMultipleSeriesRenderer.setYAxisMin(0,1);
			mXYMultipleSeriesRenderer.setYAxisMax(100+newXYmax,1);
		}

		// The series objects already hold all earlier points. Clearing and re-adding them keeps
		// exactly two series in the dataset, speed first, matching the order in which the
		// renderers were registered.
		mDataset.clear();
		line1.add(event.time/60, event.speed);
		line2.add(event.time/60, event.altitude);
		mDataset.addSeries(line1);
		mDataset.addSeries(line2);
		chart.repaint();
	}

	private void initChart() {
		line1 = new XYSeries(getString(R.string.map_gps_chart_speed));
		line2 = new XYSeries(getString(R.string.map_gps_chart_altitude),1);

		// 定义要显示线的样式
		renderer1 = new XYSeriesRenderer();
		renderer2 = new XYSeriesRenderer();

		// 创建一个数据集的实例，这个数据集将被用来创建图表
		mDataset = new XYMultipleSeriesDataset();

		// 传进去的参数是Y轴刻度的数目
		mXYMultipleSeriesRenderer = new XYMultipleSeriesRenderer(2);

		initLine(line1);
		initLine(line2);
		initRenderer(renderer1, Color.WHITE, PointStyle.CIRCLE, true);
		initRenderer(renderer2, getResources().getColor(R.color.blue), PointStyle.TRIANGLE, true);

		mDataset.addSeries(line1);
		mDataset.addSeries(line2);

		// Renderers pair with series by position, so renderer1 (white) styles speed and renderer2
		// (blue) styles altitude.
		mXYMultipleSeriesRenderer.addSeriesRenderer(renderer1);
		mXYMultipleSeriesRenderer.addSeriesRenderer(renderer2);

		// Initial limits are X 0 to 60 and left Y 0 to 20; the speed handler widens them later.
		setChartSettings(mXYMultipleSeriesRenderer, "X", "Y", 0, 60, 0, 20, Color.GRAY, Color.WHITE);
		// 0.3 sets the curve smoothness of the cubic line. The chart is then sized to fill the
		// gps_three_line container.
		chart = ChartFactory.getCubeLineChartView(getActivity(), mDataset, mXYMultipleSeriesRenderer, 0.3f);
		line.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Seeds a series with the origin so both lines begin at time 0, value 0.
	 */
	private void initLine(XYSeries line1) {
		// 向曲线添加坐标点
		line1.add(0, 0);
	}

	/**
	 * 初始化每条线的渲染属性
	 * 
	 * @param renderer
	 *            渲染器
	 * @param color
	 *            颜色
	 * @param style
	 *            点的样式
	 * @param fill
	 *            是否充填
	 * @return 渲染器
	 */
	private XYSeriesRenderer initRenderer(XYSeriesRenderer renderer, int color, PointStyle style, boolean fill) {
		// Applies the colour and a line width of 2 to the series.
		renderer.setColor(color); // 设置曲线的颜色
		renderer.setLineWidth(2f);// 宽度
		return renderer;
	}

	/**
	 * 设置图表的最大最小，x坐标初始化最大最小，y坐标最大最小不变
	 * 
	 * @param mXYMultipleSeriesRenderer
	 *            图表
	 * @param xTitle
	 *            X轴标题
	 * @param yTitle
	 *            y轴标题
	 * @param xMin
	 *            x最小
	 * @param xMax
	 *            x最大
	 * @param yMin
	 *            y最小
	 * @param yMax
	 *            y最大
	 * @param axesColor
	 *            坐标轴颜色
	 * @param labelsColor
	 *            标签颜色
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer mXYMultipleSeriesRenderer, String xTitle, String yTitle,
			double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
		// 有关对图表的渲染可参看api文档
		mXYMultipleSeriesRenderer.setXTitle(xTitle);
		mXYMultipleSeriesRenderer.setYTitle(yTitle);
		mXYMultipleSeriesRenderer.setAxisTitleTextSize(40);
		mXYMultipleSeriesRenderer.setChartTitleTextSize(50);
		mXYMultipleSeriesRenderer.setLabelsTextSize(15);
		mXYMultipleSeriesRenderer.setXAxisMin(xMin);
		mXYMultipleSeriesRenderer.setXAxisMax(xMax);
		mXYMultipleSeriesRenderer.setYAxisMin(yMin);
		mXYMultipleSeriesRenderer.setYAxisMax(yMax);
		mXYMultipleSeriesRenderer.setAxesColor(axesColor);
		mXYMultipleSeriesRenderer.setLabelsColor(labelsColor);
		mXYMultipleSeriesRenderer.setShowGrid(true);
		// Panning is off on both axes, so the visible range changes only through the axis limits
		// set here and in the speed handler.
		mXYMultipleSeriesRenderer.setPanEnabled(false, false);
		mXYMultipleSeriesRenderer.setGridColor(Color.GRAY);
		mXYMultipleSeriesRenderer.setXLabels(20);
		mXYMultipleSeriesRenderer.setYLabels(10);
		mXYMultipleSeriesRenderer.setXTitle(getString(R.string.map_gps_chart_time));
		mXYMultipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mXYMultipleSeriesRenderer.setPointSize(5);
		mXYMultipleSeriesRenderer.setShowLegend(true);
		mXYMultipleSeriesRenderer.setLegendTextSize(20);

		// Scale 1 shares the X range of scale 0 but always spans 0 to 100 on Y, whatever yMin and
		// yMax are passed. Its axis and labels sit on the right, so altitude reads against its own
		// scale.
		mXYMultipleSeriesRenderer.setXAxisMin(xMin,1);
		mXYMultipleSeriesRenderer.setXAxisMax(xMax,1);
		mXYMultipleSeriesRenderer.setYAxisMin(0.0,1);
		mXYMultipleSeriesRenderer.setYAxisMax(100,1);
		mXYMultipleSeriesRenderer.setYAxisAlign(Paint.Align.RIGHT, 1);
		mXYMultipleSeriesRenderer.setYLabelsPadding(-5);

		mXYMultipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT, 1);
	}

	private void initListener()  {}


}
