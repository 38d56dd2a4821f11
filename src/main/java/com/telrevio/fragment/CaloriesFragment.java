/*
 * Shows calories burned as two bar charts: one for the seven days from a week's Monday, and one
 * for days 1 to 31 of a month. Each bar value is read per day from the download-sport DAO for the
 * user named in UserConfig. The week and month TextViews keep the date being shown as a DateUtil
 * in their tags. The prev and next buttons shift that date, change the label, empty the container
 * and rebuild the chart through loadWeek or loadMonth. onCreate fills the labels and animation
 * settings that initView and the loaders later read. Tapping a week bar opens a tooltip with its
 * value.
 */
package com.telrevio.fragment;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.db.chart.view.BarChartView;
import com.db.chart.view.XController;
import com.db.chart.view.YController;
import com.db.chart.view.animation.Animation;
import com.db.chart.view.animation.easing.BaseEasingMethod;
import com.db.chart.view.animation.easing.quint.QuintEaseOut;
import com.telrevio.R;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DownloadSportDAO;
import com.telrevio.moldel.DateUtil;
import com.telrevio.moldel.UserConfig;

/**
 * 卡路里-柱状图
 */
public final class CaloriesFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Passed as the border spacing of both charts.
	 */
	private static final int BAR_MIN = 0;
	
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 布局
	 */
	private View layout;
	/**
	 * 条形图
	 */
	private BarChartView mBarChart;
	/**
	 * 月数据
	 */
	private BarChartView mBarMonthChart;
	/**
	 * 条形图容器
	 */
	private LinearLayout histogram_week_layout,histogram_month_layout;
	private Button pre_week,next_week,pre_month,next_month;
	private TextView date,monthData;
	/**
	 * 条形图Y轴最大值
	 */
	private int max = 250,x_max = 250;
	private String[] week;
	private TextView mBarTooltip;
	
	/**
	 * Filled in onCreate: days[0] is empty and days[i] holds the text of i for 1 to 30.
	 */
	String[] days = new String[31];
	
	/**
	 * Static, so these animation settings are shared by every instance of this fragment; each
	 * onCreate sets them again.
	 */
	private static float mCurrStartX;
	private static float mCurrStartY;
	private static int mCurrAlpha;
	private static BaseEasingMethod mCurrEasing;
	private static float mCurrOverlapFactor;
	private static int[] mCurrOverlapOrder;
	
	/**
	 * Read by getAnimation(false); mCurr* fields are read by getAnimation(true).
	 */
	private static float mOldStartX;
	private static float mOldStartY;
	private static int mOldAlpha;
	private static BaseEasingMethod mOldEasing;
	private static float mOldOverlapFactor;
	private static int[] mOldOverlapOrder;
	/**
	 * One value per day of the shown month: index i holds day i + 1.
	 */
	private float[] caloryData = new float[31];
	/**
	 * Week values, Monday first; the tooltip reads its number from here.
	 */
	float[] data = new float[7];
	private final TimeInterpolator enterInterpolator = new DecelerateInterpolator(1.5f);
	
    private final TimeInterpolator exitInterpolator = new AccelerateInterpolator();
	
	/**
	 * A first tap opens a tooltip. A tap while one is open closes it, and dismissBarTooltip then
	 * reopens it over the newly tapped entry.
	 */
	private final OnEntryClickListener barEntryListener = new OnEntryClickListener() {
		@Override
		public void onClick(int setIndex, int entryIndex, Rect rect) {
			if (mBarTooltip == null) {
				showBarTooltip(setIndex, entryIndex, rect);
			} else {
				dismissBarTooltip(setIndex, entryIndex, rect);
			}
		}
	};
	
	/**
	 * A tap on the chart but off a bar only closes the tooltip; -1 tells dismissBarTooltip not to
	 * reopen it.
	 */
	private final View.OnClickListener barClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mBarTooltip != null) dismissBarTooltip(-1, -1, null);
		}
	};
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Sunday comes first, which loadWeek relies on when it maps Monday-first data to labels.
		week = new String[] {
				getString(R.string.common_week_repeat_sun),
				getString(R.string.common_week_repeat_mon),
				getString(R.string.common_week_repeat_tue),
				getString(R.string.common_week_repeat_wes),
				getString(R.string.common_week_repeat_thur),
				getString(R.string.common_week_repeat_fir),
				getString(R.string.common_week_repeat_sat) };
		for (int i = 1; i < days.length; i++) {
			days[0]="";
			days[i] = i + "";
		}
		// The current and old settings get the same values, so getAnimation(true) and
		// getAnimation(false) build the same animation.
		mCurrOverlapFactor = 1;
		mCurrEasing = new QuintEaseOut();
		mCurrStartX = -1;
		mCurrStartY =0;
		mCurrAlpha = -1;

		
		mOldOverlapFactor = 1;
		mOldEasing = new QuintEaseOut();
		mOldStartX = -1;
		mOldStartY =0;
		mOldAlpha = -1;
	}
	private void initBarView() {
		// Built in code rather than from the layout; loadWeek adds it to its container. Only this
		// chart gets listeners, so month bars show no tooltip.
		mBarChart = new BarChartView(mContext);
		mBarChart.setOnEntryClickListener(barEntryListener);
		mBarChart.setOnClickListener(barClickListener);
	}
	private void initBarMonthView() {
		mBarMonthChart = new BarChartView(mContext);
	}
	
	@SuppressLint("NewApi")
	private void showBarTooltip(int setIndex, int entryIndex, Rect rect) {
		// Shows the week value cut to an int: 123.7 becomes 123.
		mBarTooltip = (TextView) getActivity().getLayoutInflater().inflate(R.layout.bar_tooltip, null);
		mBarTooltip.setText(Integer.toString((int) data[entryIndex]));
		// Sizes and places the tooltip exactly over the tapped bar's rectangle.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rect.width(), rect.height());
		layoutParams.leftMargin = rect.left;
		layoutParams.topMargin = rect.top;
		mBarTooltip.setLayoutParams(layoutParams);

		// Older platforms skip the grow-and-fade entry and show the tooltip at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			mBarTooltip.setAlpha(0);
			mBarTooltip.setScaleY(0);
			mBarTooltip.animate().setDuration(200).alpha(1).scaleY(1).setInterpolator(enterInterpolator);
		}
		mBarChart.showTooltip(mBarTooltip);
	}
	
	/**
	 * @param setIndex Selected set index
	 * @param entryIndex Selected entry index
	 * @param rect Rectangle
	 */
	@SuppressLint("NewApi")
	private void dismissBarTooltip(final int setIndex, final int entryIndex, final Rect rect) {

		// On Jelly Bean and later, the tooltip is removed and mBarTooltip cleared only when the
		// 100 ms exit ends. Until then, taps still find it non-null, and reopening waits until the
		// old tooltip is gone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mBarTooltip.animate().setDuration(100).scaleY(0).alpha(0).setInterpolator(exitInterpolator).withEndAction(new Runnable() {
						@Override
						public void run() {

							mBarChart.removeView(mBarTooltip);
							mBarTooltip = null;
							if (entryIndex != -1) {
								showBarTooltip(setIndex, entryIndex, rect);
							}
						}
					});
		}else {
			// Older platforms close it at once, with no animation.
			mBarChart.dismissTooltip(mBarTooltip);
			mBarTooltip = null;
			if (entryIndex != -1) {
				showBarTooltip(setIndex, entryIndex, rect);
			}
		}
	}
	
	/**
	 * true picks the mCurr* settings, false the mOld* ones.
	 */
	private Animation getAnimation(boolean newAnim) {
		return (newAnim) ? new Animation().setAlpha(mCurrAlpha).setEasing(mCurrEasing).setOverlap(
				mCurrOverlapFactor, mCurrOverlapOrder).setStartPoint(mCurrStartX, mCurrStartY) : new Animation().setAlpha(
				mOldAlpha).setEasing(mOldEasing).setOverlap(mOldOverlapFactor, mOldOverlapOrder).setStartPoint(
				mOldStartX, mOldStartY);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.tenddata_layout, null);
		// initView reads views from layout, so layout must be set first.
		initView();
		return layout;
	}
	
	@SuppressLint("NewApi")
	private void initView() {
		histogram_week_layout = (LinearLayout) layout.findViewById(R.id.histogram_week_layout);
		histogram_month_layout = (LinearLayout) layout.findViewById(R.id.histogram_month_layout);
		pre_week = (Button) layout.findViewById(R.id.week_date_prev);
		next_week = (Button) layout.findViewById(R.id.week_date_next);
		pre_month = (Button) layout.findViewById(R.id.month_date_prev);
		next_month = (Button) layout.findViewById(R.id.month_date_next);
		date = (TextView) layout.findViewById(R.id.week_date);
		monthData = (TextView) layout.findViewById(R.id.month_date);
		// Both charts start on the present period, so there is nothing later to move to.
		next_week.setVisibility(View.INVISIBLE);
		next_month.setVisibility(View.INVISIBLE);
		pre_week.setOnClickListener(this);
		next_week.setOnClickListener(this);
		pre_month.setOnClickListener(this);
		next_month.setOnClickListener(this);
		// The charts must exist before loading, because loadWeek and loadMonth reset them and add
		// data to them.
		initBarView();
		initBarMonthView();
		loadWeek();
		loadMonth();
	}
	
	@SuppressLint("NewApi")
	private void loadWeek() {
		// Clears the earlier bar set, so bars from two weeks are not combined.
		mBarChart.reset();
		if (mBarTooltip != null) dismissBarTooltip(-1, -1, null);
		// Starts at 250, so an empty week still gets an axis: 250 rounds to (250 + 10) / 10 * 10 =
		// 260, with steps of 26.
		max = 250;
		// On the first load the tag is empty, so a new DateUtil is stored and the label shows the
		// plain week text.
		if (date.getTag() == null) {
			date.setText(R.string.week);
			date.setTag(new DateUtil());
		}
		DateUtil d = (DateUtil) date.getTag();
		// getMonDate is read as yyyyMMdd text: characters 0 to 4 give the year, 4 to 6 the month
		// and 6 to 8 the day.
		String MonDate = d.getMonDate();
		String year = MonDate.substring(0, 4);
		String month = MonDate.substring(4, 6);
		int day = Integer.parseInt(MonDate.substring(6, 8));
		// A separate DateUtil walks the seven days, so the date kept in the tag does not move.
		DateUtil du = new DateUtil(Integer.parseInt(year), Integer.parseInt(month),day );
		DownloadSportDAO downloadSport = (DownloadSportDAO) DaoFactory.getInstance(getActivity().getApplicationContext()).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
		
		// Walks seven days forward from Monday. data[0] is Monday, and week[0] is the Sunday
		// label, so bar i takes the label week[(i + 1) % 7].
		for (int i = 0; i < 7; i++) {
			if(i>0){
				du.addDay(1);
			}
			// The copy gives the day's formatted date for the query, which also gets year, month
			// and day as separate text.
			DateUtil over = new DateUtil(du.getYear(), du.getMonth(), du.getDay());
			data[i] = downloadSport
					.querySumData("CALOS", du.getYear() + "", du.getMonth()
							+ "", du.getDay() + "",
							UserConfig.getInstance(getActivity())
									.getUserName(), over.getSyyyyMMddDate());
		}
		// After this loop, max is the largest of 250 and the seven values.
		for (int i = 0; i < data.length; i++) {
			max = (int) (data[i] > max ? data[i] : max);
		}
		// Each band adds one step and cuts down to a multiple of it, so the top always rises: 1234
		// gives 1334 / 100 * 100 = 1300, and 1200 also gives 1300. Exactly 10000, exactly 100000
		// and values above 999999 match no band and stay as they are.
		if(max>1000&&max<=9999){
			max=((max+100)/100)*100;
		}else if(max>100&&max<=999){
			max=((max+10)/10)*10;
		}else if(max<=99){
			max=100;						
		}else if(max>10000&&max<=99999){
			max=((max+1000)/1000)*1000;
		}else if(max>100000&&max<=999999){
			max=((max+10000)/10000)*10000;
		}
		BarSet barSet = new BarSet();
		for (int i = 0; i < 7; i++) {
			Bar bar = new Bar(week[(i + 1) % 7], data[i]);
			bar.setColor(getResources().getColor(R.color.bar_fill1));
			barSet.addBar(bar);
		}
		mBarChart.addData(barSet);
		mBarChart.setSetSpacing(Tools.fromDpToPx(1));
		// The Y axis runs from 0 to max with max / 10 as its step, so 1300 gives steps of 130.
		mBarChart.setBorderSpacing(BAR_MIN).setAxisBorderValues(0, max,
				max / 10)
				.setGrid(null).setYAxis(false)
				.setXLabels(XController.LabelPosition.OUTSIDE).setYLabels(
						YController.LabelPosition.OUTSIDE).show(
						getAnimation(true).setEndAction(mEnterEndAction));
		mBarChart.setPadding(0, 10, 0, 10);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		p.setMargins(10, 0, 10, 0);
		mBarChart.setLayoutParams(p);
		// Runs each time the week is loaded; onClick empties the container first, because a view
		// that already has a parent cannot be added again.
		histogram_week_layout.addView(mBarChart);
	}
	
	@SuppressLint("NewApi")
	private void loadMonth() {
		mBarMonthChart.reset();
		// Same 250 floor as the week chart, so an empty month also ends up at 260.
		x_max = 250;
		if (monthData.getTag() == null) {
			monthData.setText(R.string.month);
			monthData.setTag(new DateUtil());
		}
		// The month shown comes from this tag; only its year and month are used.
		DateUtil dd = (DateUtil) monthData.getTag();
		DownloadSportDAO downloadSport = (DownloadSportDAO) DaoFactory.getInstance(getActivity().getApplicationContext()).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
		// Always asks for 31 days, whatever the month's length; the day number is passed as text,
		// from 1 to 31.
		for (int i = 0; i < 31; i++) {
			caloryData[i] =  downloadSport
					.querySumDataMonth("CALOS",dd.getYear()+"",dd.getMonth()+"",(i+1)+"",  UserConfig.getInstance(getActivity()).getUserName() );
		}
		for (int i = 0; i < caloryData.length; i++) {
			x_max = (int) (caloryData[i] > x_max ? caloryData[i] : x_max);
		}
		
		// Uses the same rounding as the week chart: 250 gives 260 and 1234 gives 1300.
		if(x_max>1000&&x_max<=9999){
			x_max=((x_max+100)/100)*100;
		}else if(x_max>100&&x_max<=999){
			x_max=((x_max+10)/10)*10;
		}else if(x_max<=99){
			x_max=100;						
		}else if(x_max>10000&&x_max<=99999){
			x_max=((x_max+1000)/1000)*1000;
		}else if(x_max>100000&&x_max<=999999){
			// Rounds up as the week version does. For example, 123456 becomes 130000.
			x_max=((x_max+10000)/10000)*10000;
		}
		BarSet barSet = new BarSet();
		for (int i = 0; i < 31; i++) {
			Bar bar= null;
			// Only every third bar is labelled, at indices 0, 3 through 30, which are days 1, 4
			// through 31; the others get empty labels.
			if(i%3==0){
				bar = new Bar((i+1) + "", caloryData[i]);
			}else{
				bar = new Bar("", caloryData[i]);
			}
			bar.setColor(getResources().getColor(R.color.bar_fill1));
			barSet.addBar(bar);
		}
		mBarMonthChart.addData(barSet);
		mBarMonthChart.setSetSpacing(Tools.fromDpToPx(1));
		mBarMonthChart.setBorderSpacing(BAR_MIN).setAxisBorderValues(0, x_max,
				x_max / 10)
				.setGrid(null).setYAxis(false)
				.setXLabels(XController.LabelPosition.OUTSIDE).setYLabels(
					YController.LabelPosition.OUTSIDE).show(
					getAnimation(true).setEndAction(mEnterEndAction));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Unlike the week chart, this one also has a 10 px bottom margin.
		p.setMargins(10, 0, 10, 10);
		mBarMonthChart.setLayoutParams(p);
		histogram_month_layout.addView(mBarMonthChart);
	}

	/**
	 * Adds nothing, so the week and month kept in the tags are not saved across recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onClick(View view) {
		// Both tags are set by loadWeek and loadMonth, so initView must have run before any click.
		DateUtil d = (DateUtil) date.getTag();
		DateUtil dd = (DateUtil) monthData.getTag();
		switch (view.getId()) {
		case R.id.week_date_prev:
			// Moves the DateUtil kept in the tag back one week; setTag stores that same object
			// again.
			d.addDay(-7);
			// The returned week number is not used.
			d.getWeekOfYear();
			date.setTag(d);
			// When isSameWeek is true for the new week number, the label goes back to the plain
			// week text and next hides. Otherwise the week number is shown and next appears.
			if (d.isSameWeek(d.getWeekOfYear())) {
				date.setText(R.string.week);
				next_week.setVisibility(View.INVISIBLE);
			} else {
				date.setText(getString(R.string.week_number, String.valueOf(d
						.getWeekOfYear())));
				next_week.setVisibility(View.VISIBLE);
			}
			// Removes the chart before loadWeek adds the same object again.
			histogram_week_layout.removeAllViews();
			mBarChart.invalidate();
			loadWeek();
			break;
		case R.id.week_date_next:
			// Moves the kept date one week forward and then repeats the label and reload steps of
			// the previous-week case.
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
			// Moves the kept month back by one; isSameMonth then decides between the plain month
			// label and the month number.
			dd.addMonth(-1);
			monthData.setTag(dd);
			if (dd.isSameMonth(dd.getMonth(),dd.getYear())) {
				monthData.setText(R.string.month);
				next_month.setVisibility(View.INVISIBLE);
			} else {
				monthData.setText(getString(R.string.month_number, String.valueOf(dd.getMonth())));
				next_month.setVisibility(View.VISIBLE);
			}
			histogram_month_layout.removeAllViews();
			mBarMonthChart.invalidate();
			loadMonth();
			break;
		case R.id.month_date_next:
			// Moves the kept month forward by one, with the same label and reload steps as the
			// previous-month case.
			dd.addMonth(1);
			monthData.setTag(dd);
			if (dd.isSameMonth(dd.getMonth(), dd.getYear())) {
				monthData.setText(R.string.month);
				next_month.setVisibility(View.INVISIBLE);
			} else {
				monthData.setText(getString(R.string.month_number, String.valueOf(dd.getMonth())));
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
	 * Given to both charts as the end action of their enter animation; it does nothing.
	 */
	private final Runnable mEnterEndAction = new Runnable() {
		
		@Override
		public void run() {
			
		}
	};
}
