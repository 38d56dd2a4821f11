/*
 * Shows the user's sleep as two stacked bar charts, one for a week and one for a month, and starts
 * a sync of sleep records with the server. onCreate fills the weekday labels, resets the shared
 * animation settings and gets the sleep-duration DAO. onCreateView inflates the layout and calls
 * initView, which starts the upload, builds both charts and loads the current week and month from
 * the download DAO. After an upload that reports result 0, a download runs. The shown week and
 * month are held as DateUtil objects in the tags of the two header TextViews; the prev/next
 * buttons move them and rebuild the matching chart.
 */
package com.telrevio.fragment;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.Bar;
import com.db.chart.model.BarSet;
import com.db.chart.view.StackBarChartView;
import com.db.chart.view.XController;
import com.db.chart.view.YController;
import com.db.chart.view.animation.Animation;
import com.db.chart.view.animation.easing.BaseEasingMethod;
import com.db.chart.view.animation.easing.quint.QuintEaseOut;
import com.telrevio.R;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DownloadSleepDataDAO;
import com.telrevio.dao.SleepDuaDAO;
import com.telrevio.moldel.DateUtil;
import com.telrevio.moldel.SleepDuration;
import com.telrevio.moldel.SleepEntity;
import com.telrevio.moldel.UploadSleepData;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.util.Base64;
import com.telrevio.util.LogUtil;
import com.telrevio.util.TimeUtil;
import com.telrevio.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Tapping a week bar shows a tooltip with that day's two values, and a tap elsewhere on the chart
 * closes it; the month chart has no tooltip.
 */
public class SleepTendFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Holds the week chart. onClick empties it before loadWeek adds the same chart view back.
	 */
	private LinearLayout histogram_week_layout;
	private LinearLayout histogram_month_layout;
	/**
	 * The next buttons start hidden because the first view is the current period, and onClick
	 * hides them again on returning to it.
	 */
	private Button pre_week;
	private Button next_week;
	private Button pre_month;
	private Button next_month;
	/**
	 * The text names the shown week, and the tag holds the DateUtil that week navigation reads and
	 * moves.
	 */
	private TextView date;
	/**
	 * Same role as date, but for the month chart.
	 */
	private TextView monthData;
	private Context mContext;
	private static final int STACKBAR_MIN = 0;
	/**
	 * Top of the week chart's value axis; loadWeek resets it to 12 and then widens it.
	 */
	private int max = 12;
	/**
	 * Top of the month chart's value axis; loadMonth recomputes it the same way as max, but with
	 * 30 in place of 50.
	 */
	private int x_max = 12;
	/**
	 * Indexed Sunday first, so index 0 is Sunday; loadWeek shifts the index by one.
	 */
	private String[] week;
	/**
	 * Filled in onCreate: entry 0 is empty and entry i holds i as text.
	 */
	String[] days = new String[31];
	/**
	 * Light-sleep value for each of the 7 shown days, with index 0 as the first day loadWeek
	 * queries; the tooltip reads it by entry index.
	 */
	float[] data = new float[7];
	private SleepDuaDAO duaDAO;

	private final TimeInterpolator enterInterpolator = new DecelerateInterpolator(
			1.5f);
	private final TimeInterpolator exitInterpolator = new AccelerateInterpolator();

	private TextView mStackBarTooltip;
	private Paint mStackBarThresholdPaint;
	/**
	 * Has 31 slots, but loadWeek writes and the tooltip reads only indexes 0 to 6.
	 */
	private float[] dataDeepSleep = new float[31];
	/**
	 * Light and deep values for the shown month, where index i is day i + 1.
	 */
	private float[] monthDatas = new float[31];
	private float[] monthDeepDatas = new float[31];
	private StackBarChartView mBarChart;
	private StackBarChartView mBarMonthChart;
	private View layout;
	/**
	 * If no tooltip is open, the tapped bar's tooltip opens. If one is open,
	 * dismissStackBarTooltip is given the real entry index, so it closes the old tooltip and then
	 * opens the new one.
	 */
	private final OnEntryClickListener stackBarEntryListener = new OnEntryClickListener() {
		@Override
		public void onClick(int setIndex, int entryIndex, Rect rect) {

			if (mStackBarTooltip == null) {
				showStackBarTooltip(setIndex, entryIndex, rect);
			} else {
				dismissStackBarTooltip(setIndex, entryIndex, rect);
			}
		}
	};
	/**
	 * These are static, so every instance shares them and they outlive a fragment; onCreate resets
	 * all but the overlap orders.
	 */
	private static float mCurrOverlapFactor = 1;
	private static int[] mCurrOverlapOrder;
	private static BaseEasingMethod mCurrEasing = new QuintEaseOut();
	private static float mCurrStartX = -1;
	private static float mCurrStartY = 0.f;
	private static int mCurrAlpha = -1;

	private static float mOldOverlapFactor = 1;
	private static int[] mOldOverlapOrder;
	private static BaseEasingMethod mOldEasing = new QuintEaseOut();
	private static float mOldStartX = -1;
	private static float mOldStartY = 0.f;
	private static int mOldAlpha = -1;

	/**
	 * Runs before onCreateView, so week, days and duaDAO are ready before initView uses them.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		week = new String[] { getString(R.string.common_week_repeat_sun),
				getString(R.string.common_week_repeat_mon),
				getString(R.string.common_week_repeat_tue),
				getString(R.string.common_week_repeat_wes),
				getString(R.string.common_week_repeat_thur),
				getString(R.string.common_week_repeat_fir),
				getString(R.string.common_week_repeat_sat) };

		for (int i = 1; i < days.length; i++) {
			days[0] = "";
			days[i] = i + "";
		}
		// Puts the shared static settings back to their starting values, so a new fragment does
		// not take over changes from an earlier instance.
		mCurrOverlapFactor = 1f;
		mCurrEasing = new QuintEaseOut();
		mCurrStartX = -1f;
		mCurrStartY = 0f;
		mCurrAlpha = -1;

		mOldOverlapFactor = 1f;
		mOldEasing = new QuintEaseOut();
		mOldStartX = -1f;
		mOldStartY = 0f;
		mOldAlpha = -1;

		// This DAO is used only for the upload path: counting pending rows and reading the rows to
		// send.
		duaDAO = (SleepDuaDAO) (DaoFactory.getInstance(getActivity()
				.getApplicationContext())).getDAO(DaoFactory.SLEEP_DURATION_DATA);

	}

	/**
	 * Must run before loadWeek, which resets mBarChart. Entry taps toggle the tooltip, and a plain
	 * click on the chart closes it. The threshold paint draws a dashed line (10 px drawn, 20 px
	 * gap), 0.75 dp wide.
	 */
	private void initBarView() {
		mBarChart = new StackBarChartView(mContext);
		mBarChart.setOnEntryClickListener(stackBarEntryListener);
		mBarChart.setOnClickListener(stackBarClickListener);

		mStackBarThresholdPaint = new Paint();
		mStackBarThresholdPaint.setColor(getResources().getColor(
				R.color.stackbar_line));
		mStackBarThresholdPaint.setPathEffect(new DashPathEffect(new float[] {
				10, 20 }, 0));
		mStackBarThresholdPaint.setStyle(Paint.Style.STROKE);
		mStackBarThresholdPaint.setAntiAlias(true);
		mStackBarThresholdPaint.setStrokeWidth(Tools.fromDpToPx(.75f));

	}

	/**
	 * No listeners are set, so bars in the month chart open no tooltip.
	 */
	private void initBarMonthView() {
		mBarMonthChart = new StackBarChartView(mContext);

	}

	/**
	 * Ignores setIndex and reads the week arrays, so it only suits the week chart. The text is
	 * "light|deep" with one decimal place, e.g. 7 and 1.5 give "7.0|1.5".
	 */
	@SuppressLint("NewApi")
	private void showStackBarTooltip(int setIndex, int entryIndex, Rect rect) {
		mStackBarTooltip = (TextView) getActivity().getLayoutInflater().inflate(
				R.layout.stackbar_tooltip, null);
		mStackBarTooltip.setText(new DecimalFormat("###0.0")
				.format(data[entryIndex])
				+ "|"
				+ new DecimalFormat("###0.0").format(dataDeepSleep[entryIndex]));

		// The tooltip gets the tapped bar's exact size and position inside the chart.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				rect.width(), rect.height());
		layoutParams.leftMargin = rect.left;
		layoutParams.topMargin = rect.top;
		mStackBarTooltip.setLayoutParams(layoutParams);

		// On API 12 and above, it starts transparent and scaled to zero from its left edge, then
		// grows and fades in over 200 ms.
		if (Build.VERSION.SDK_INT >= 12) {
			mStackBarTooltip.setPivotX(0);
			mStackBarTooltip.setAlpha(0);
			mStackBarTooltip.setScaleX(0);
			mStackBarTooltip.animate().setDuration(200).alpha(1).scaleX(1)
					.setInterpolator(enterInterpolator);

		}

		mBarChart.showTooltip(mStackBarTooltip);// 显示
	}

	/**
	 * Passing entryIndex -1 only closes the tooltip. Any other index opens that entry's tooltip
	 * once the old one is gone. The field is cleared to null in both branches, so the next bar tap
	 * opens a tooltip.
	 */
	@SuppressLint("NewApi")
	private void dismissStackBarTooltip(final int setIndex,
			final int entryIndex, final Rect rect) {

		// On API 16 and above, the removal waits for the 100 ms exit animation, using
		// withEndAction. Older versions remove the tooltip at once.
		if (Build.VERSION.SDK_INT >= 16) {
			mStackBarTooltip.animate().setDuration(100).scaleX(0).alpha(0)
					.setInterpolator(exitInterpolator)
					.withEndAction(new Runnable() {
						public void run() {
							mBarChart.removeView(mStackBarTooltip);
							mStackBarTooltip = null;
							if (entryIndex != -1) {
								showStackBarTooltip(setIndex, entryIndex, rect);
							}
						}
					});
		} else {
			mBarChart.dismissTooltip(mStackBarTooltip);
			mStackBarTooltip = null;
			if (entryIndex != -1) {
				showStackBarTooltip(setIndex, entryIndex, rect);
			}

		}
	}

	/**
	 * A click that hits no bar closes an open tooltip and opens no new one.
	 */
	private final View.OnClickListener stackBarClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mStackBarTooltip != null)
				dismissStackBarTooltip(-1, -1, null);
		}
	};

	/**
	 * Given to each chart's show() as the end action of its enter animation.
	 */
	private final Runnable mEnterEndAction = new Runnable() {
		public void run() {
		}
	};

	/**
	 * true builds the animation from the mCurr settings and false from the mOld settings. Both
	 * charts here ask for true.
	 */
	private Animation getAnimation(boolean newAnim) {
		return newAnim ? new Animation().setAlpha(mCurrAlpha)
				.setEasing(mCurrEasing)
				.setOverlap(mCurrOverlapFactor, mCurrOverlapOrder)
				.setStartPoint(mCurrStartX, mCurrStartY)
				: new Animation().setAlpha(mOldAlpha).setEasing(mOldEasing)
						.setOverlap(mOldOverlapFactor, mOldOverlapOrder)
						.setStartPoint(mOldStartX, mOldStartY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because initView looks up every child view through it.
		layout = inflater.inflate(R.layout.sleep_tenddata_layout, null);
		initView();
		return layout;
	}

	/**
	 * 查询未上传的数据
	 */
	private List<SleepDuration> getSleepDataList() {
		return duaDAO.queryByField("_UPLOADED", 0, null);
	}

	/**
	 * 上传数据
	 */
	private void uploadSleepData() {
		
		int size = duaDAO.query_UPLOAD(UserConfig.getInstance(mContext)
				.getUserName());
		
		if (size > 0) {
			QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(
					mContext, R.string.message_login_loading,
					R.string.message_login_success, false,
					uploadSleepDataListener);

			HashMap<String, String> params = new HashMap<String, String>();
			UploadSleepData data = new UploadSleepData();
			data.setUid(UserConfig.getInstance(mContext).getNewUID());
			data.setPassword(UserConfig.getInstance(mContext).getPassword());
			ArrayList<SleepEntity> list = new ArrayList<SleepEntity>();
			List<SleepDuration> duas = getSleepDataList();

			for (SleepDuration dua : duas) {
				// Divides the stored value by 60; the * 100 / 100 pair leaves it unchanged apart
				// from float rounding, e.g. 90 becomes 1.5.
				float deepsleep = (float)dua.getDeepSleepTime() / 60 * 100 / 100;
				float lightsleep = (float)dua.getLightSleepTime() / 60 * 100 / 100;
				list.add(new SleepEntity(dua.getTime(), deepsleep, lightsleep));
			}
			
			data.setDatas(list);
			// The sleep records are turned into JSON, Base64-encoded and sent as the argument of
			// the "udSleepData" request.
			String str = Base64.encode(data.toJson().getBytes());
			HashMap<String, Object> requestParams = Utils.getRequestMap(
					"udSleepData", str);
			QueryNetworkDataAsyncTask.QueryNetworkDataParam queryParam = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
					"uploadSleepData", requestParams);

			task.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam[] { queryParam });
		}
	}

	/**
	 * Builds a uid/password/startTime/endTime query string, Base64-encodes it and sends it as
	 * "dlSleepData". The task gets a null listener, so nothing here handles the result.
	 */
	private void downloadSleepData() {

		QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(
				mContext, R.string.message_login_logining,
				R.string.message_login_success, false, null);

		HashMap<String, String> params = new HashMap<String, String>();
		StringBuffer sb = new StringBuffer();
		sb.append("uid=" + UserConfig.getInstance(mContext).getNewUID());
		sb.append("&password="
				+ UserConfig.getInstance(mContext).getPassword());
		DownloadSleepDataDAO sleepDownDAO = (DownloadSleepDataDAO) (DaoFactory
				.getInstance(mContext))
				.getDAO(DaoFactory.SLEEP_DOWNLOAD_DATA);

		String str = sleepDownDAO.getDateMax(UserConfig.getInstance(mContext)
				.getUserName());
		// getDateMax returns a yyyyMMdd string for the user's latest stored day; appending "0000"
		// makes it a start time on that day. With no stored data, the fixed start value is used.
		if (str != null) {
			str += "0000";
			sb.append("&startTime=" + str);
		} else {
			sb.append("&startTime=197001010000");
		}
		
		Calendar cc = Calendar.getInstance();  
        cc.setTime(new Date());

		// The end time is the last minute of today, in yyyyMMddHHmm format.
		String endtime = TimeUtil.getDateStrDate(cc, "yyyyMMdd");
		String endtimeEnd = endtime + "2359";
		sb.append("&endTime=" + endtimeEnd);

		String dlLoad = Base64.encode(sb.toString().getBytes());
		HashMap<String, Object> requestParams = Utils.getRequestMap(
				"dlSleepData", dlLoad);
		QueryNetworkDataAsyncTask.QueryNetworkDataParam queryParam = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
				"user_download_sleep_data", requestParams);

		task.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam[] { queryParam });
	}

	/**
	 * Order matters here. The upload starts first and runs on its own, so the charts are drawn
	 * from what is already stored. Both charts must exist before loadWeek and loadMonth reset
	 * them.
	 */
	@SuppressLint("NewApi")
	private void initView() {

		uploadSleepData();
		histogram_week_layout = (LinearLayout) layout
				.findViewById(R.id.histogram_week_layout);
		histogram_month_layout = (LinearLayout) layout
				.findViewById(R.id.histogram_month_layout);
		pre_week = (Button) layout.findViewById(R.id.week_date_prev);
		next_week = (Button) layout.findViewById(R.id.week_date_next);
		pre_month = (Button) layout.findViewById(R.id.month_date_prev);
		next_month = (Button) layout.findViewById(R.id.month_date_next);
		date = (TextView) layout.findViewById(R.id.week_date);
		monthData = (TextView) layout.findViewById(R.id.month_date);

		next_week.setVisibility(View.INVISIBLE);
		next_month.setVisibility(View.INVISIBLE);

		pre_week.setOnClickListener(this);
		next_week.setOnClickListener(this);
		pre_month.setOnClickListener(this);
		next_month.setOnClickListener(this);

		initBarView();
		initBarMonthView();
		loadWeek();
		loadMonth();

	}

	/**
	 * On the first call it puts a new DateUtil on the date tag and shows the "this week" label. It
	 * then reads seven days of light and deep sleep from the first day of that week, picks the
	 * axis top and adds the chart to its container.
	 */
	@SuppressLint("NewApi")
	private void loadWeek() {
		mBarChart.reset();
		max = 12;
		if (mStackBarTooltip != null)
			dismissStackBarTooltip(-1, -1, null);
		if (date.getTag() == null) {
			date.setText(R.string.week);
			date.setTag(new DateUtil());
		}
		DateUtil d = (DateUtil) date.getTag();
		StringBuilder builder = new StringBuilder();
		builder.append(d.getYear()).append("-").append(d.getMonth()).append("-")
				.append(d.getDay());

		// The start day arrives as a yyyyMMdd string and is split by fixed positions, so it must
		// be at least 8 characters.
		String monDate = d.getMonDate();
		String year = monDate.substring(0, 4);
		String month = monDate.substring(4, 6);
		int day = Integer.parseInt(monDate.substring(6, 8));

		DateUtil du = new DateUtil(Integer.parseInt(year),
				Integer.parseInt(month), day);
		DownloadSleepDataDAO sleepDuaDAO = (DownloadSleepDataDAO) (DaoFactory
				.getInstance(getActivity().getApplicationContext()))
				.getDAO(DaoFactory.SLEEP_DOWNLOAD_DATA);

		// du moves forward one day after the first pass, so the seven passes cover the start day
		// and the six days after it.
		for (int i = 0; i < 7; i++) {
			if (i > 0) {
				du.addDay(1);// 向后推一天
			}
			data[i] = sleepDuaDAO.queryLightsleeptimeData(UserConfig
					.getInstance(getActivity()).getUserName(), du.getYear()
					+ "", du.getMonth() + "", du.getDay() + "");
			dataDeepSleep[i] = sleepDuaDAO.queryDeepsleeptimeData(UserConfig
					.getInstance(getActivity()).getUserName(), du.getYear()
					+ "", du.getMonth() + "", du.getDay() + "");
		}

		// Starting from 12, max rises to the rounded-up largest daily total; e.g. a peak of 13.2
		// hours gives 14.
		for (int i = 0; i < data.length; i++) {
			max = (data[i] + dataDeepSleep[i]) > max ? (int) Math.ceil(data[i] + dataDeepSleep[i])
					: max;
		}

		// Picks a fixed axis top. For example, 14 stays 14, 20 becomes 50, 60 becomes 100, and 100
		// or more becomes 500.
		if (max > 50 && max <= 99) {
			max = 100;
		} else if (max > 0 && max <= 10) {
			max = 10;
		} else if (max > 10 && max <= 12) {
			max = 12;
		} else if (max > 12 && max <= 14) {
			max = 14;
		} else if (max > 14 && max <= 16) {
			max = 16;
		} else if (max > 16 && max <= 50) {
			max = 50;
		} else {
			max = 500;
		}
		LogUtil.i("max" + max);

		BarSet stackBarSet = new BarSet();
		for (int i = 0; i < 7; i++) {
			// (i + 1) % 7 labels index 0 with week[1] and index 6 with week[0], since week starts
			// at Sunday. Deep sleep is added first and light sleep second, so they form the two
			// layers of each bar.
			Bar bar = new Bar(week[(i + 1) % 7], dataDeepSleep[i]);
			bar.setColor(getResources().getColor(R.color.stackbar_fill1));
			stackBarSet.addBar(bar);
		}
		mBarChart.addData(stackBarSet);

		stackBarSet = new BarSet();
		for (int i = 0; i < 7; i++) {
			Bar bar = new Bar(week[(i + 1) % 7], data[i]);
			bar.setColor(getResources().getColor(R.color.stackbar_fill2));
			stackBarSet.addBar(bar);
		}
		mBarChart.addData(stackBarSet);
		mBarChart.setRoundCorners(Tools.fromDpToPx(.5f));
		// The step is 2 for an axis top of 10, 12, 14 or 16, and top / 10 otherwise; e.g. 50 gives
		// 5 and 500 gives 50.
		mBarChart
				.setBorderSpacing(Tools.fromDpToPx(5))
				.setAxisBorderValues(
						STACKBAR_MIN,
						max,
						(max == 16 || max == 10 || max == 12 || max == 14) ? 2
								: max / 10)
				.setXAxis(true)
				.setLineColor(getResources().getColor(android.R.color.white))
				.setLabelColor(getResources().getColor(android.R.color.white))
				.setXLabels(XController.LabelPosition.OUTSIDE)
				// 设置底部标签的位置，周天字样
				.setYAxis(false)
				.setYLabels(YController.LabelPosition.OUTSIDE)
				// 设置左边标签的位置
				.setThresholdLine(89, mStackBarThresholdPaint).setLabelsMetric("h")
				.show(getAnimation(true).setEndAction(mEnterEndAction));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mBarChart.setPadding(0, 10, 0, 10);
		p.setMargins(10, 0, 10, 0);
		mBarChart.setLayoutParams(p);
		// onClick removes all views from the container before loadWeek runs again, so the same
		// chart view can be added back.
		histogram_week_layout.addView(mBarChart);

	}

	/**
	 * Always asks for days 1 to 31, whatever the month's length; the DAO returns values even for
	 * days a month lacks. The tooltip is not dismissed here, because this chart has none.
	 */
	@SuppressLint("NewApi")
	private void loadMonth() {
		mBarMonthChart.reset();
		x_max = 12;
		if (monthData.getTag() == null) {
			monthData.setText(R.string.month);
			monthData.setTag(new DateUtil());
		}
		DateUtil dd = (DateUtil) monthData.getTag();
		DownloadSleepDataDAO sleepDuaDAO = (DownloadSleepDataDAO) (DaoFactory
				.getInstance(getActivity().getApplicationContext()))
				.getDAO(DaoFactory.SLEEP_DOWNLOAD_DATA);
		for (int i = 0; i < 31; i++) {
			monthDatas[i] = sleepDuaDAO.queryLightsleeptimeData(UserConfig
					.getInstance(getActivity()).getUserName(), dd.getYear()
					+ "", dd.getMonth() + "", (i + 1) + "");
			monthDeepDatas[i] = sleepDuaDAO.queryDeepsleeptimeData(UserConfig
					.getInstance(getActivity()).getUserName(), dd.getYear()
					+ "", dd.getMonth() + "", (i + 1) + "");
		}

		for (int i = 0; i < monthDatas.length; i++) {
			x_max = (monthDatas[i] + monthDeepDatas[i]) > x_max ? (int) Math.ceil(monthDatas[i] + monthDeepDatas[i])
					: x_max;
		}
		// Same choice as in loadWeek, but 17 to 30 becomes 30 and 31 to 99 becomes 100.
		if (x_max > 30 && x_max <= 99) {
			x_max = 100;
		} else if (x_max > 0 && x_max <= 10) {
			x_max = 10;
		} else if (x_max > 10 && x_max <= 12) {
			x_max = 12;
		} else if (x_max > 12 && x_max <= 14) {
			x_max = 14;
		} else if (x_max > 14 && x_max <= 16) {
			x_max = 16;
		} else if (x_max > 16 && x_max <= 30) {
			x_max = 30;
		} else {
			x_max = 500;
		}
		LogUtil.i("x_max" + x_max);
		BarSet stackBarSet = new BarSet();
		for (int i = 0; i < 31; i++) {
			Bar bar;
			// Only every third bar gets a day label, i.e. days 1, 4, 7, up to 31; the rest get an
			// empty label so the axis stays readable.
			if (i % 3 == 0) {
				bar = new Bar((i + 1) + "", monthDeepDatas[i]);
			} else {
				bar = new Bar("", monthDeepDatas[i]);
			}

			bar.setColor(getResources().getColor(R.color.stackbar_fill1));
			stackBarSet.addBar(bar);
		}
		mBarMonthChart.addData(stackBarSet);

		stackBarSet = new BarSet();
		for (int i = 0; i < 31; i++) {
			Bar bar;
			if (i % 3 == 0) {
				bar = new Bar((i + 1) + "", monthDatas[i]);
			} else {
				bar = new Bar("", monthDatas[i]);
			}
			bar.setColor(getResources().getColor(R.color.stackbar_fill2));

			stackBarSet.addBar(bar);
		}
		mBarMonthChart.addData(stackBarSet);
		mBarMonthChart.setRoundCorners(Tools.fromDpToPx(1));
		mBarMonthChart
				.setBorderSpacing(Tools.fromDpToPx(5))
				.setAxisBorderValues(
						STACKBAR_MIN,
						x_max,
						(x_max == 16 || x_max == 10 || x_max == 12 || x_max == 14) ? 2
								: x_max / 10)
				.setXAxis(true)
				.setLineColor(getResources().getColor(android.R.color.white))
				.setLabelColor(getResources().getColor(android.R.color.white))
				.setXLabels(XController.LabelPosition.OUTSIDE)
				// 设置底部标签的位置，周天字样
				.setYAxis(false)
				.setYLabels(YController.LabelPosition.OUTSIDE)
				// 设置左边标签的位置
				.setThresholdLine(89, mStackBarThresholdPaint).setLabelsMetric("h")
				.show(getAnimation(true).setEndAction(mEnterEndAction));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		p.setMargins(10, 0, 10, 0);
		mBarMonthChart.setLayoutParams(p);
		histogram_month_layout.addView(mBarMonthChart);

	}

	/**
	 * Nothing is added to the bundle, so the shown week and month, held only in view tags, are not
	 * kept in it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Both tags are set by the time the buttons can be clicked, because initView calls loadWeek
	 * and loadMonth first. Each case moves the DateUtil by one week or one month, sets the header
	 * label, shows the next button only away from the current period, and rebuilds that chart.
	 */
	@Override
	public void onClick(View view) {
		DateUtil d = (DateUtil) date.getTag();
		DateUtil dd = (DateUtil) monthData.getTag();
		switch (view.getId()) {
		case R.id.week_date_prev:
			// Moves the same DateUtil object that is on the tag; setting the tag again keeps the
			// same reference.
			d.addDay(-7);

			d.getWeekOfYear();
			date.setTag(d);

			// When the moved date is back in the current week, the generic label returns and the
			// next button is hidden again.
			if (d.isSameWeek(d.getWeekOfYear())) {
				date.setText(R.string.week);
				next_week.setVisibility(View.INVISIBLE);
			} else {
				date.setText(getString(R.string.week_number, String.valueOf(d
						.getWeekOfYear())));
				next_week.setVisibility(View.VISIBLE);
			}
			// The chart is detached first, because loadWeek adds it back to this container.
			histogram_week_layout.removeAllViews();
			mBarChart.invalidate();
			loadWeek();
			break;
		case R.id.week_date_next:

			d.addDay(7);
			d.getWeekOfYear();
			date.setTag(d);

			if (d.isSameWeek(d.getWeekOfYear())) {
				date.setText(R.string.week);
				next_week.setVisibility(View.INVISIBLE);
			} else {
				date.setText(getString(R.string.week_number, String.valueOf(d
						.getWeekOfYear())));
				next_week.setVisibility(View.VISIBLE);
			}
			histogram_week_layout.removeAllViews();
			mBarChart.invalidate();
			loadWeek();

			break;
		case R.id.month_date_prev:
			dd.addMonth(-1);
			monthData.setTag(dd);
			// When the month is back to the current one, the generic label returns and next is
			// hidden again. Otherwise the label shows the month number.
			if (dd.isSameMonth(dd.getMonth(), dd.getYear())) {
				monthData.setText(R.string.month);
				next_month.setVisibility(View.INVISIBLE);
			} else {
				monthData.setText(getString(R.string.month_number,
						String.valueOf(dd.getMonth())));
				next_month.setVisibility(View.VISIBLE);
			}
			histogram_month_layout.removeAllViews();
			mBarMonthChart.invalidate();
			loadMonth();
			break;
		case R.id.month_date_next:
			dd.addMonth(1);
			monthData.setTag(dd);
			if (dd.isSameMonth(dd.getMonth(), dd.getYear())) {
				monthData.setText(R.string.month);
				next_month.setVisibility(View.INVISIBLE);
			} else {

				monthData.setText(getString(R.string.month_number,
						String.valueOf(dd.getMonth())));
				next_month.setVisibility(View.VISIBLE);
			}
			histogram_month_layout.removeAllViews();
			mBarMonthChart.invalidate();
			loadMonth();
			break;
		default:
			break;
		}

	}

	/**
	 * Result 0 is handled as success and starts the download. Any other result ends the sync
	 * without a download.
	 */
	private QueryNetworkDataAsyncTask.OnTaskEndedListener uploadSleepDataListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {

		@Override
		public void onTaskEnded(int result) {
			// 上传成功后下载数据
			if (result == 0) {
				downloadSleepData();
			}

		}
	};

}
