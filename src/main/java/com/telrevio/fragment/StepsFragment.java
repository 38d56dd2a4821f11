/*
 * Shows step counts as two bar charts, one for seven days of a week and one for the 31 day numbers
 * of a month, each bar holding a sum queried through DownloadSportDAO. onCreate prepares weekday
 * labels and animation settings, then onCreateView inflates the layout and initView wires the
 * buttons, builds both charts and runs loadWeek and loadMonth. The date being viewed lives as a
 * DateUtil in the tag of each date TextView, and the prev/next clicks shift it, relabel, empty the
 * chart container and reload. Tapping a week bar toggles a tooltip with that day's count.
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
 * Handles its own prev/next button clicks through onClick; chart taps go to the two listener
 * fields instead.
 */
public final class StepsFragment extends Fragment implements
		View.OnClickListener {

	private Context mContext;

	private View layout;

	private BarChartView mBarChart;
	private BarChartView mBarMonthChart;

	private LinearLayout histogram_week_layout;
	private LinearLayout histogram_month_layout;
	private Button pre_week, next_week, pre_month, next_month;
	private TextView date;
	private TextView monthData;
	private String[] week;

	/**
	 * Upper bounds of the week and month y axes, rebuilt on every load: each starts at 6000, rises
	 * to the largest bar value, then is rounded up.
	 */
	private int max = 5000, dismax = 6000;

	/**
	 * Holds "" at index 0 and "1" to "30" at indexes 1 to 30 once onCreate has run.
	 */
	String[] days = new String[31];

	/**
	 * Set by onHiddenChanged; while true, the next loadWeek or loadMonth discards the stored date
	 * and starts again at the current period.
	 */
	private boolean flag;

	/**
	 * Index i holds the step sum for day number i + 1 of the month shown.
	 */
	private float[] monthSteps = new float[31];

	/**
	 * Index i holds the step sum for the i-th day counted from the date returned by getMonDate;
	 * the tooltip reads its number from here.
	 */
	float[] data = new float[7];

	private static final int BAR_MIN = 0;

	// Chart
	private TextView mBarTooltip;
	// Animation
	private final TimeInterpolator enterInterpolator = new DecelerateInterpolator(
			1.5f);
	private final TimeInterpolator exitInterpolator = new AccelerateInterpolator();

	/**
	 * These settings are static, so every instance of this fragment shares them; onCreate writes
	 * the same values to the "current" and "old" sets.
	 */
	private static int mOldAlpha;
	private static int mCurrAlpha;

	private static float mOldStartX;
	private static float mCurrStartX;
	private static float mOldStartY;
	private static float mCurrStartY;

	private static float mOldOverlapFactor;
	private static float mCurrOverlapFactor;
	private static int[] mCurrOverlapOrder;
	private static int[] mOldOverlapOrder;

	private static BaseEasingMethod mOldEasing;
	private static BaseEasingMethod mCurrEasing;

	// Listener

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
	 * A tap on the chart outside any bar passes -1, so the tooltip closes without reopening.
	 */
	private final View.OnClickListener barClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (mBarTooltip != null) {
				dismissBarTooltip(-1, -1, null);
			}
		}
	};

	/**
	 * Passed as the end action of both chart animations; it does nothing.
	 */
	private final Runnable mEnterEndAction = new Runnable() {
		@Override
		public void run() {

		}
	};
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Ordered Sunday first, so loadWeek maps a Monday-first week onto it with (i + 1) % 7.
		week = new String[] { getString(R.string.common_week_repeat_sun),
				getString(R.string.common_week_repeat_mon),
				getString(R.string.common_week_repeat_tue),
				getString(R.string.common_week_repeat_wes),
				getString(R.string.common_week_repeat_thur),
				getString(R.string.common_week_repeat_fir),
				getString(R.string.common_week_repeat_sat) };
		// Index 0 is written on every pass, but the result is the same as writing it once.
		for (int i = 1; i < days.length; i++) {
			days[0] = "";
			days[i] = i + "";
		}
		mCurrOverlapFactor = 1;
		mCurrEasing = new QuintEaseOut();
		mCurrStartX = -1;
		mCurrStartY = 0;
		mCurrAlpha = -1;

		mOldOverlapFactor = 1;
		mOldEasing = new QuintEaseOut();
		mOldStartX = -1;
		mOldStartY = 0;
		mOldAlpha = -1;

	}

	/**
	 * Only the week chart gets click listeners, so month bars show no tooltip.
	 */
	private void initBarView() {
		mBarChart = new BarChartView(mContext);
		mBarChart.setOnEntryClickListener(barEntryListener);
		mBarChart.setOnClickListener(barClickListener);
	}

	private void initBarMonthView() {
		mBarMonthChart = new BarChartView(mContext);
	}

	/**
	 * The text is data[entryIndex] cast to int, so fractions are dropped, and the tooltip takes
	 * the tapped bar's rect as its size and position. From API 12 it fades and grows in over 200
	 * ms.
	 */
	@SuppressLint("NewApi")
	private void showBarTooltip(int setIndex, int entryIndex, Rect rect) {

		mBarTooltip = (TextView) getActivity().getLayoutInflater().inflate(
				R.layout.bar_tooltip, null);
		mBarTooltip.setText(Integer.toString((int) data[entryIndex]));

		// Tooltip size and position
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				rect.width(), rect.height());
		layoutParams.leftMargin = rect.left;
		layoutParams.topMargin = rect.top;
		mBarTooltip.setLayoutParams(layoutParams);

		// Animation
		if (Build.VERSION.SDK_INT >= 12) {
			mBarTooltip.setAlpha(0f);
			mBarTooltip.setScaleY(0f);
			mBarTooltip.animate().setDuration(200).alpha(1).scaleY(1)
					.setInterpolator(enterInterpolator);
		}

		mBarChart.showTooltip(mBarTooltip);

	}

	/**
	 * On Jelly Bean and later the view is removed and the field cleared only when the 100 ms exit
	 * animation ends, so any reopening waits for that too; older versions do both at once.
	 */
	@SuppressLint("NewApi")
	private void dismissBarTooltip(final int setIndex, final int entryIndex,
			final Rect rect) {

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

			mBarTooltip.animate().setDuration(100).scaleY(0).alpha(0)
					.setInterpolator(exitInterpolator)
					.withEndAction(new Runnable() {
						@Override
						public void run() {

							mBarChart.removeView(mBarTooltip);
							mBarTooltip = null;

							if (entryIndex != -1) {
								showBarTooltip(setIndex, entryIndex, rect);
							}
						}
					});

		} else {
			mBarChart.dismissTooltip(mBarTooltip);
			mBarTooltip = null;

			if (entryIndex != -1) {
				showBarTooltip(setIndex, entryIndex, rect);
			}
		}

	}

	/**
	 * true picks the "current" settings and false the "old" ones; both loaders ask for true.
	 */
	private Animation getAnimation(boolean newAnim) {
		return (newAnim) ? new Animation()
				.setAlpha(mCurrAlpha)
				.setEasing(mCurrEasing)
				.setOverlap(mCurrOverlapFactor, mCurrOverlapOrder)
				.setStartPoint(mCurrStartX, mCurrStartY) : new Animation()
				.setAlpha(mOldAlpha).setEasing(mOldEasing)
				.setOverlap(mOldOverlapFactor, mOldOverlapOrder)
				.setStartPoint(mOldStartX, mOldStartY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.tenddata_layout, null);
		initView();
		return layout;
	}
	
	/**
	 * Both next buttons start hidden because the first load shows the current week and month.
	 */
	@SuppressLint("NewApi")
	private void initView(){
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

		// 加载周线Bar
		initBarView();
		// 加载月线Bar
		initBarMonthView();

		// Both loads need the charts built just above and the date views found earlier in this
		// method.
		loadWeek();
		loadMonth();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		if (hidden)
			flag = false;
		else
			flag = true;
	}

	
	/**
	 * Closes an open tooltip so it is not left on the chart when the fragment pauses.
	 */
	@Override
	public void onPause() {

		super.onPause();
		if (mBarTooltip != null) {
			dismissBarTooltip(-1, -1, null);
		}
	}

	@SuppressLint("NewApi")
	private void loadWeek() {
		// Clears the bars from the previous load before the new set is added.
		mBarChart.reset();
		if (mBarTooltip != null) {
			dismissBarTooltip(-1, -1, null);
		}
		max = 6000;
		// A missing tag means the first load; in both cases the label reverts to the "this week"
		// text.
		if (date.getTag() == null || flag) {
			date.setText(R.string.week);
			date.setTag(new DateUtil());
		}

		DateUtil d = (DateUtil) date.getTag();
		StringBuilder builder = new StringBuilder();
		builder.append(d.getYear()).append("-").append(d.getMonth())
				.append("-").append(d.getDay());

		// The string is cut as yyyyMMdd: characters 0–4 year, 4–6 month, 6–8 day.
		String monDate = d.getMonDate();
		String year = monDate.substring(0, 4);
		String month = monDate.substring(4, 6);
		int day = Integer.parseInt(monDate.substring(6, 8));

		DateUtil du = new DateUtil(Integer.parseInt(year),
				Integer.parseInt(month), day);
		DownloadSportDAO downloadSport = (DownloadSportDAO) DaoFactory
				.getInstance(getActivity().getApplicationContext()).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
		// du moves forward one day on every pass after the first, and over copies it to supply the
		// date string for the query.
		for (int i = 0; i < 7; i++) {

			if (i > 0) {
				du.addDay(1);
			}
			DateUtil over = new DateUtil(du.getYear(), du.getMonth(),
					du.getDay());
			data[i] = downloadSport.querySumData(
					"STEP", du.getYear() + "", du.getMonth() + "",
					du.getDay() + "", UserConfig.getInstance(getActivity())
							.getUserName(), over.getSyyyyMMddDate());
		}
		for (int i = 0; i < data.length; i++) {
			max = (int) ((data[i] > max) ? data[i] : max);
		}
		// Rounds up to a tidy step, e.g. 7234 becomes (7334 / 100) * 100 = 7300 and 12345 becomes
		// 13000. Since the search starts at 6000 the smallest result is 6100; a value of exactly
		// 10000 matches no branch and stays as it is.
		if (max > 1000 && max <= 9999) {
			max = ((max + 100) / 100) * 100;
		} else if (max > 100 && max <= 999) {
			max = ((max + 10) / 10) * 10;
		} else if (max <= 99) {
			max = 100;
		} else if (max > 10000 && max <= 99999) {
			max = ((max + 1000) / 1000) * 1000;
		} else if (max > 100000 && max <= 999999) {
			max = ((max + 10000) / 10000) * 10000;
		}

		BarSet barSet = new BarSet();
		for (int i = 0; i < 7; i++) {
			// (i + 1) % 7 maps day 0 to week[1] and day 6 to week[0], Sunday.
			Bar bar = new Bar(week[(i + 1) % 7], data[i]);
			bar.setColor(getResources().getColor(R.color.bar_fill1));
			barSet.addBar(bar);
		}
		mBarChart.addData(barSet);
		mBarChart.setSetSpacing(Tools.fromDpToPx(1));
		// The label step is a tenth of the top, e.g. 610 for a top of 6100.
		mBarChart.setBorderSpacing(0)
				.setAxisBorderValues(0, max, max / 10).setGrid(null)
				.setYAxis(false).setXLabels(XController.LabelPosition.OUTSIDE)
				.setYLabels(YController.LabelPosition.OUTSIDE)
				.show(getAnimation(true).setEndAction(mEnterEndAction));
		mBarChart.setPadding(0, 10, 0, 10);

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		p.setMargins(10, 0, 10, 0);
		mBarChart.setLayoutParams(p);
		// The container must be emptied before the next call, which onClick does with
		// removeAllViews, or a second chart would be added.
		histogram_week_layout.addView(mBarChart);

	}

	@SuppressLint("NewApi")
	private void loadMonth() {
		mBarMonthChart.reset();
		dismax = 6000;
		// Same rule as the week: first load or flag set starts over at the current month.
		if (monthData.getTag() == null || flag) {
			monthData.setText(R.string.month);
			monthData.setTag(new DateUtil());
		}
		DateUtil dd = (DateUtil) monthData.getTag();

		DownloadSportDAO downloadSport = (DownloadSportDAO) DaoFactory
				.getInstance(getActivity().getApplicationContext()).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
		// All 31 day numbers are queried for every month, whatever its length.
		for (int i = 0; i < 31; i++) {

			monthSteps[i] = downloadSport.querySumDataMonth("STEP",
					dd.getYear() + "", dd.getMonth() + "", i + 1 + "",
					UserConfig.getInstance(getActivity()).getUserName());
		}
		for (int i = 0; i < monthSteps.length; i++) {
			dismax = (int) ((monthSteps[i] > dismax) ? monthSteps[i] : dismax);
		}
		// Same rounding as loadWeek, e.g. 8450 becomes 8500.
		if (dismax > 1000 && dismax <= 9999) {
			dismax = ((dismax + 100) / 100) * 100;
		} else if (dismax > 100 && dismax <= 999) {
			dismax = ((dismax + 10) / 10) * 10;
		} else if (dismax <= 99) {
			dismax = 100;
		} else if (dismax > 10000 && dismax <= 99999) {
			dismax = ((dismax + 1000) / 1000) * 1000;
		} else if (dismax > 100000 && dismax <= 999999) {
			dismax = ((dismax + 10000) / 10000) * 10000;
		}

		BarSet barSet = new BarSet();
		for (int i = 0; i < 31; i++) {
			Bar bar;
			// Only every third bar gets a label, so days 1, 4, 7 … 31 are numbered and the rest
			// stay blank.
			if(i % 3 == 0){
				bar = new Bar((i+1) + "", monthSteps[i]);
			}else{
				bar = new Bar("", monthSteps[i]);
			}
			
			bar.setColor(getResources().getColor(R.color.bar_fill1));
			barSet.addBar(bar);
		}
		mBarMonthChart.addData(barSet);
		mBarMonthChart.setSetSpacing(Tools.fromDpToPx(1));
		mBarMonthChart.setBorderSpacing(0)
				.setAxisBorderValues(0, dismax, dismax / 10).setGrid(null)
				.setYAxis(false).setXLabels(XController.LabelPosition.OUTSIDE)
				.setYLabels(YController.LabelPosition.OUTSIDE)
				.show(getAnimation(true).setEndAction(mEnterEndAction));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		p.setMargins(10, 0, 10, 10);
		mBarMonthChart.setLayoutParams(p);
		histogram_month_layout.addView(mBarMonthChart);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	/**
	 * d and dd are changed in place, so setting them back as tags stores the same object again.
	 */
	@Override
	public void onClick(View view) {

		DateUtil d = (DateUtil) date.getTag();
		DateUtil dd = (DateUtil) monthData.getTag();
		switch (view.getId()) {
		case R.id.week_date_prev:
			d.addDay(-7);
			d.getWeekOfYear();
			date.setTag(d);
			// When the shifted week is the current one, the generic label returns and next is
			// hidden, so the user cannot go past the current week.
			if (d.isSameWeek(d.getWeekOfYear())) {
				date.setText(R.string.week);
				next_week.setVisibility(View.INVISIBLE);
			} else {
				date.setText(getString(R.string.week_number,
						String.valueOf(d.getWeekOfYear())));
				next_week.setVisibility(View.VISIBLE);
			}

			/** 重置画板重新添画 **/
			histogram_week_layout.removeAllViews();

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
				date.setText(getString(R.string.week_number,
						String.valueOf(d.getWeekOfYear())));
				next_week.setVisibility(View.VISIBLE);
			}
			/** 重置画板重新添画 **/
			histogram_week_layout.removeAllViews();

			loadWeek();
			break;
		case R.id.month_date_prev:
			dd.addMonth(-1);
			monthData.setTag(dd);
			// Likewise for months: reaching the current month restores the generic label and hides
			// next; otherwise the month number is shown.
			if (dd.isSameMonth(dd.getMonth(), dd.getYear())) {
				monthData.setText(R.string.month);
				next_month.setVisibility(View.INVISIBLE);
			} else {
				monthData.setText(getString(R.string.month_number,
						String.valueOf(dd.getMonth())));
				next_month.setVisibility(View.VISIBLE);
			}
			/** 重置画板重新添画 **/
			histogram_month_layout.removeAllViews();
			// The chart is reset and refilled next, and loadMonth adds it back to the emptied
			// container.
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
		}
		// after the fragment is shown again, only the next load jumps back to the current week or month
		flag = false;
	}

}
