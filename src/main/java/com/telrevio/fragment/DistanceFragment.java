/*
 * Draws two bar charts of daily distance: one for a week of seven days and one for a month of 31
 * days. The values are per-day sums of "DIST" from DownloadSportDAO, converted to feet when
 * UserConfig reports English units. The dates shown live as DateUtil objects in the tags of the
 * two date TextViews. onClick moves those dates by a week or a month, clears the chart container
 * and reloads the chart. Tapping a week bar toggles a tooltip showing its value. onCreate must run
 * before onCreateView, because it fills the week labels and the animation settings that the
 * loaders use.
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
import com.telrevio.util.Utils;

public final class DistanceFragment extends Fragment implements View.OnClickListener {

	/**
	 * Top of the week chart's y axis; loadWeek resets it to 5000, so the largest value can only
	 * raise it, and rounding then gives at least 5100.
	 */
	private int max = 5000;
	
	private Context mContext;
	private LinearLayout histogram_week_layout, histogram_month_layout;
	private BarChartView mBarChart;
	private TextView mBarTooltip;
	
	private Button pre_week,next_week,pre_month,next_month;
	private TextView date,monthData;
	/**
	 * Day labels with Sunday at index 0 through Saturday at index 6, filled in onCreate.
	 */
	private String [] week=new String[7];
	private View layout;
	private BarChartView mBarMonthChart;
	String [] days = new String[31];
	/**
	 * Index is day-of-month minus one.
	 */
	private float [] monthDistances=new float[31];
	/**
	 * Seven daily values of the shown week, starting from the getMonDate day; showBarTooltip reads
	 * its text from here.
	 */
	float [] data={0,0,0,0,0,0,0};

	private static final int BAR_MIN = 0;
	/**
	 * Static, so these settings are shared by every instance; onCreate resets them, and the
	 * overlap orders stay null.
	 */
	private static float mCurrOverlapFactor;
	private static int[] mCurrOverlapOrder;
	private static BaseEasingMethod mCurrEasing;
	private static float mCurrStartX;
	private static float mCurrStartY;
	private static int mCurrAlpha;
	private static float mOldOverlapFactor;
	private static int[] mOldOverlapOrder;
	private static BaseEasingMethod mOldEasing;
	private static float mOldStartX;
	private static float mOldStartY;
	private static int mOldAlpha;

	private final TimeInterpolator enterInterpolator = new DecelerateInterpolator(1.5f);
	private final TimeInterpolator exitInterpolator = new AccelerateInterpolator();

	/**
	 * With no tooltip open, a tap shows one; otherwise the open tooltip is dismissed, and the
	 * dismissal then reopens it on the tapped entry.
	 */
	private final OnEntryClickListener barEntryListener = new OnEntryClickListener() {
		@Override
		public void onClick(int setIndex, int entryIndex, Rect rect) {
			if (mBarTooltip == null)
				showBarTooltip(setIndex, entryIndex, rect);
			else
				dismissBarTooltip(setIndex, entryIndex, rect);
		}
	};

	/**
	 * Passes entryIndex -1, so the tooltip is only closed and none reopens.
	 */
	private final View.OnClickListener barClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mBarTooltip != null)
				dismissBarTooltip(-1, -1, null);
		}
	};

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
		week[0]=getString(R.string.common_week_repeat_sun);
		week[1]=getString(R.string.common_week_repeat_mon);
		week[2]=getString(R.string.common_week_repeat_tue);
		week[3]=getString(R.string.common_week_repeat_wes);
		week[4]=getString(R.string.common_week_repeat_thur);
		week[5]=getString(R.string.common_week_repeat_fir);
		week[6]=getString(R.string.common_week_repeat_sat);
		// Index 0 stays empty; for example, index 5 gets "5".
		for (int i = 1; i < days.length; i++) {
			days[0]="";
			days[i]=i+"";
		}
		mCurrOverlapFactor = 1;
		mCurrEasing = new QuintEaseOut();
		mCurrStartX = -1f;
		mCurrStartY = 0f;
		mCurrAlpha = -1;

		mOldOverlapFactor = 1;
		mOldEasing = new QuintEaseOut();
		mOldStartX = -1f;
		mOldStartY = 0f;
		mOldAlpha = -1;
	}

	/**
	 * Only the week chart gets tap listeners; the month chart has no tooltip.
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
	 * The tooltip text is the value truncated to an int (1234.7 shows "1234"), and the tooltip is
	 * sized and placed over the tapped bar's rect.
	 */
	@SuppressLint("NewApi")
	private void showBarTooltip(int setIndex, int entryIndex, Rect rect) {
		mBarTooltip = (TextView) getActivity().getLayoutInflater().inflate(R.layout.bar_tooltip, null);
		mBarTooltip.setText(Integer.toString((int) data[entryIndex]));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rect.width(), rect.height());
		layoutParams.leftMargin = rect.left;
		layoutParams.topMargin = rect.top;
		mBarTooltip.setLayoutParams(layoutParams);

		// Property animation needs API 12; older devices show the tooltip without animating.
		if (Build.VERSION.SDK_INT >= 12) {
			mBarTooltip.setAlpha(0);
			mBarTooltip.setScaleY(0);
			mBarTooltip.animate().setDuration(200).alpha(1).scaleY(1).setInterpolator(enterInterpolator);
		}

		mBarChart.showTooltip(mBarTooltip);
	}

	@SuppressLint("NewApi")
	private void dismissBarTooltip(final int setIndex, final int entryIndex, final Rect rect) {
		// withEndAction needs API 16; below that, the tooltip is removed at once and the next one
		// is shown straight away.
		if (Build.VERSION.SDK_INT >= 16) {
			mBarTooltip.animate().setDuration(100).scaleY(0).alpha(0).setInterpolator(exitInterpolator)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							mBarChart.removeView(mBarTooltip);
							// Cleared before a new tooltip is shown, so the next tap takes the
							// show path.
							mBarTooltip = null;
							if (entryIndex != -1)
								showBarTooltip(setIndex, entryIndex, rect);
						}
					});
		} else {
			mBarChart.dismissTooltip(mBarTooltip);
			mBarTooltip = null;
			if (entryIndex != -1)
				showBarTooltip(setIndex, entryIndex, rect);
		}
	}

	private Animation getAnimation(boolean newAnim) {
		return newAnim ? new Animation().setAlpha(mCurrAlpha).setEasing(mCurrEasing)
				.setOverlap(mCurrOverlapFactor, mCurrOverlapOrder).setStartPoint(mCurrStartX, mCurrStartY)
				: new Animation().setAlpha(mOldAlpha).setEasing(mOldEasing)
						.setOverlap(mOldOverlapFactor, mOldOverlapOrder).setStartPoint(mOldStartX, mOldStartY);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, and the fields found in initView all come from this view.
		layout=inflater.inflate(R.layout.tenddata_layout,null);
		initView();
		return layout;
	}
	
	/**
	 * The next buttons start hidden because the first load is the current week and month; the
	 * charts must exist before loadWeek and loadMonth run.
	 */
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
	
	@SuppressLint("NewApi") private void loadWeek(){
		mBarChart.reset();
		// Any open tooltip belongs to the old data, so it is closed before the reload.
		if (mBarTooltip != null)
			dismissBarTooltip(-1, -1, null);
		max = 5000;
		// The first call stores today's DateUtil; later calls reuse the date moved by onClick.
		if (date.getTag()==null) {
			date.setText(R.string.week);
			date.setTag(new DateUtil());
		}
		DateUtil d = (DateUtil) date.getTag();
		StringBuilder builder = new StringBuilder();
		builder.append(d.getYear()).append("-").append(d.getMonth()).append("-").append(d.getDay());
		String monDate = d.getMonDate();
		// getMonDate must return at least 8 characters in yyyyMMdd form, or substring and parseInt
		// throw.
		String year = monDate.substring(0,4);
		String month = monDate.substring(4, 6);
		int day = Integer.parseInt(monDate.substring(6,8));
		DateUtil du = new DateUtil(Integer.parseInt(year), Integer.parseInt(month), day);
		DownloadSportDAO downloadSport = (DownloadSportDAO) DaoFactory.getInstance(getActivity()
				.getApplicationContext()).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
		
		for (int i = 0; i < 7; i++) {
			// The first day is the start day itself, and each later pass moves forward one day.
			if (i>0) {
				du.addDay(1);
			}
			// A separate copy supplies the yyyyMMdd end argument for the same day.
			DateUtil over = new DateUtil(du.getYear(), du.getMonth(), du.getDay());
			data[i] = downloadSport.querySumData("DIST", du.getYear()+"", du.getMonth()+"", du.getDay()+"", 
					UserConfig.getInstance(getActivity()).getUserName(), over.getSyyyyMMddDate());
			if(UserConfig.getInstance(mContext).isEnglishUnit()){
				data[i] =(float)Utils.meterToFoot(data[i]);
			}
		}
		for (int i = 0; i < data.length; i++) {
			// The cast truncates any fraction of the largest value.
			max=(int) (data[i]>max?data[i]:max);
		}
		// Rounds the top up by one step of the matching size: 3456 becomes 3500, 450 becomes 460,
		// 12345 becomes 13000. Values of exactly 1000, 10000 or 100000 match no branch and stay as
		// they are.
		if (max>1000 && max<=9999) {
			max = (max+100)/100*100;
		}else if (max>100 && max<=999) {
			max = (max+10)/10*10;
		}else if (max <= 99) {
			max = 100;
		} else if (max > 10000 && max <= 99999) {
			max = (max + 1000) / 1000 * 1000;
		} else if (max > 100000 && max <= 999999) {
			max = (max + 10000) / 10000 * 10000;
		}
		BarSet barSet =new BarSet();
		for (int i = 0; i < 7; i++) {
			// (i+1)%7 labels the first bar week[1] and the last bar week[0], so the bars run
			// Monday to Sunday.
			Bar bar = new Bar(week[(i + 1) % 7],data[i]);
			bar.setColor(getResources().getColor(R.color.bar_fill1));
			barSet.addBar(bar);
		}
		mBarChart.addData(barSet);
		mBarChart.setSetSpacing(Tools.fromDpToPx(1));
		// There are ten label steps; for example, a max of 5100 gives steps of 510.
		mBarChart.setBorderSpacing(0).setAxisBorderValues(0, max, max/10).setGrid(null).setYAxis(false).setXLabels(XController.LabelPosition.OUTSIDE)
				.setYLabels(YController.LabelPosition.OUTSIDE)
				.show(getAnimation(true).setEndAction(mEnterEndAction));
		mBarChart.setPadding(0,10,0,10);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		mBarChart.setLayoutParams(p);
		// Each call adds the chart again, so onClick empties this container before calling
		// loadWeek.
		histogram_week_layout.addView(mBarChart);
	}
	
	
	/**
	 * The same rounding as max, with one more branch for the millions.
	 */
	private int dismax = 5000;
	@SuppressLint("NewApi") private void loadMonth(){
		mBarMonthChart.reset();
		dismax = 5000;
		if (monthData.getTag()==null) {
			monthData.setText(R.string.month);
			monthData.setTag(new DateUtil());
		}
		DateUtil dd = (DateUtil) monthData.getTag();
		DownloadSportDAO downloadSport = (DownloadSportDAO) DaoFactory.getInstance(getActivity()
				.getApplicationContext()).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);		
		// Always runs 31 queries with day numbers "1" to "31", whatever the month's length.
		for (int i = 0; i < 31; i++) {
			monthDistances[i]=downloadSport.querySumDataMonth("DIST", dd.getYear()+"", dd.getMonth()+"", i + 1 + "", UserConfig.getInstance(getActivity()).getUserName());
			if(UserConfig.getInstance(mContext).isEnglishUnit()){
				monthDistances[i] =(float)Utils.meterToFoot(monthDistances[i]);
			}
		}
		for (int j = 0; j < monthDistances.length; j++) {
			dismax=(int) (monthDistances[j]>dismax?monthDistances[j]:dismax);
		}
		if (dismax>1000 && dismax<=9999) {
			dismax = (dismax+100)/100*100;    // 返回 具体百位数
		}else if (dismax>100 && dismax<=999) {
			dismax = (dismax+10)/10*10;     // 返回 具体的十位数
		}else if (dismax <= 99) {
			dismax = 100;    // 小于99 的数值都返回100  作为 右坐标的最大值 
		} else if (dismax > 10000 && dismax <= 99999) {
			dismax = (dismax + 1000) / 1000 * 1000;
		} else if (dismax > 100000 && dismax <= 999999) {
			dismax = (dismax + 10000) / 10000 * 10000;
		} else if (dismax > 1000000 && dismax <= 9999999) {
			dismax = (dismax + 100000) / 100000 * 100000;
		}
		BarSet barSet =new BarSet();
		for (int i = 0; i < 31; i++) {
			Bar bar;
			// Only days 1, 4, 7 and so on up to 31 get a label, which keeps the x axis readable.
			if (i%3==0) {
				 bar = new Bar(i+1+"", monthDistances[i]);
			}else{
				bar = new Bar("", monthDistances[i]);
			}
			bar.setColor(getResources().getColor(R.color.bar_fill1));
			barSet.addBar(bar);
		}
		mBarMonthChart.addData(barSet);
		mBarMonthChart.setSetSpacing(Tools.fromDpToPx(1));
		mBarMonthChart.setBorderSpacing(0).setAxisBorderValues(BAR_MIN, dismax, dismax/10).setGrid(null).setYAxis(false).setXLabels(XController.LabelPosition.OUTSIDE)
				.setYLabels(YController.LabelPosition.OUTSIDE)
				.show(getAnimation(true).setEndAction(mEnterEndAction));
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		// Margins are in pixels.
		p.setMargins(10, 0, 10, 10);
		mBarMonthChart.setLayoutParams(p);
		histogram_month_layout.addView(mBarMonthChart);
	}
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onClick(View view) {
		// Both tags are set by the first loadWeek and loadMonth, so they are present once the view
		// exists.
		DateUtil d = (DateUtil) date.getTag();
		DateUtil dd = (DateUtil) monthData.getTag();
		switch (view.getId()) {
		case R.id.week_date_prev:
			d.addDay(-7);
			d.getWeekOfYear();
			date.setTag(d);
			// When back at the current week, the generic label returns and the next button hides,
			// so the user cannot step past the current week.
			if(d.isSameWeek(d.getWeekOfYear())){
				date.setText(R.string.week);
				next_week.setVisibility(View.INVISIBLE);
			}else{
				date.setText(getString(R.string.week_number, String.valueOf(d.getWeekOfYear())));
				next_week.setVisibility(View.VISIBLE);
			}
			// The chart must be detached here because loadWeek adds it to the container again.
			histogram_week_layout.removeAllViews();
			loadWeek();
			break;
		case R.id.week_date_next:
			d.addDay(7);
			d.getWeekOfYear();
			date.setTag(d);
			if(d.isSameWeek(d.getWeekOfYear())){
				date.setText(R.string.week);
				next_week.setVisibility(View.INVISIBLE);
			}else{
				date.setText(getString(R.string.week_number, String.valueOf(d.getWeekOfYear())));
				next_week.setVisibility(View.VISIBLE);
			}
			histogram_week_layout.removeAllViews();
			loadWeek();
			break;
			
		case R.id.month_date_prev:
			dd.addMonth(-1);
			monthData.setTag(dd);
			// Same rule for months: at the current month the next button hides.
			if(dd.isSameMonth(dd.getMonth(),dd.getYear())){
				monthData.setText(R.string.month);
				next_month.setVisibility(View.INVISIBLE);
			}else{
				monthData.setText(getString(R.string.month_number, String.valueOf(dd.getMonth())));
				next_month.setVisibility(View.VISIBLE);
			}
			// The month chart must be detached here because loadMonth adds it to the container
			// again.
			histogram_month_layout.removeAllViews();
			mBarMonthChart.invalidate();
			loadMonth();
			break;
		case R.id.month_date_next:
			dd.addMonth(1);
			monthData.setTag(dd);
			if(dd.isSameMonth(dd.getMonth(),dd.getYear())){
				monthData.setText(R.string.month);
				next_month.setVisibility(View.INVISIBLE);
			}else{
				monthData.setText(getString(R.string.month_number, String.valueOf(dd.getMonth())));
				next_month.setVisibility(View.VISIBLE);
			}
			histogram_month_layout.removeAllViews();
			mBarMonthChart.invalidate();
			loadMonth();
			break;

		}
	}
}
