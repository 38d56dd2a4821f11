/*
 * Draws two bar charts of summed sport values for the current user: seven daily totals for a week
 * and 31 daily totals for a month, both read from the DownloadSportDAO that DaoFactory returns.
 * The selected week and month live as DateUtil objects in the tags of the date and monthData
 * labels. The previous and next buttons shift those objects in place, empty the chart container
 * and call loadWeek or loadMonth again, which rebuild the bar set and a rounded axis top. Tapping
 * a week bar toggles a value tooltip over it; initView must run before any click so both tags
 * exist.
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

public final class ClockFragment extends Fragment implements View.OnClickListener
{
    private static final int           BAR_MIN                   = 0;

    // Animation attrs

    private static float               mOldOverlapFactor, mCurrOverlapFactor;

    /**
     * These animation settings are static, so every instance shares them and each onCreate
     * overwrites them; getAnimation reads them when a chart is shown.
     */
    private static int[]               mOldOverlapOrder, mCurrOverlapOrder;

    private static BaseEasingMethod    mOldEasing, mCurrEasing;

    private static float               mOldStartX, mOldStartY, mCurrStartX,
            mCurrStartY;

    private static int                 mOldAlpha, mCurrAlpha;

    /**
     * Axis top for the week chart; loadWeek resets it to 60 before raising and rounding it.
     */
    private int                        max                       = 60;

    /**
     * Month chart's counterpart of max, reset to 60 by each loadMonth and used as that chart's
     * axis top.
     */
    private int                        x_max                       = 60;

    // Type: BAR

    private Button                     pre_week, next_week, pre_month,
                                       next_month;

    private BarChartView               mBarChart;

    private BarChartView               mBarMonthChart;

    private LinearLayout               histogram_week_layout,
                                       histogram_month_layout;

    private TextView                   date, monthData;

    /**
     * Non-null from showBarTooltip until a dismissal finishes; every caller of dismissBarTooltip
     * checks this first, because it dereferences the field.
     */
    private TextView                   mBarTooltip;
    
    private Context mContext;

    private View layout;
    String[] days = new String[31];
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = getActivity() ;
        // Index 0 holds Sunday, matching the (i + 1) % 7 lookup that labels the week bars.
        week = new String[7];
        week[0] = getString(R.string.common_week_repeat_sun);
        week[1] = getString(R.string.common_week_repeat_mon);
        week[2] = getString(R.string.common_week_repeat_tue);
        week[3] = getString(R.string.common_week_repeat_wes);
        week[4] = getString(R.string.common_week_repeat_thur);
        week[5] = getString(R.string.common_week_repeat_fir);
        week[6] = getString(R.string.common_week_repeat_sat);
        
        for (int i = 1; i < days.length; i++)
        {
            days[0] = "";
            days[i] = i + "";
        }

        // Set animations settings

        // Overlapping: current animation
        mCurrOverlapFactor = 1.f;
        mCurrEasing = new QuintEaseOut();
        mCurrStartX = -1;
        mCurrStartY = 0;
        mCurrAlpha = -1;

        // Overlapping: old animation
        mOldOverlapFactor = 1.f;
        mOldEasing = new QuintEaseOut();
        mOldStartX = -1;
        mOldStartY = 0;
        mOldAlpha = -1;
    }

    private void initBarView()
    {
        // Only the week chart gets click listeners, so tooltips appear only over week bars, and
        // showBarTooltip reads week data.
        mBarChart = new BarChartView(mContext);
        mBarChart.setOnEntryClickListener(barEntryListener);
        mBarChart.setOnClickListener(barClickListener);
    }
    
    private void initBarMonthView()
    {
        mBarMonthChart = new BarChartView(mContext);
    }

    private String[] week ;
    private float[] monthSportTimes = new float[31] ;
    float[] data = new float[7];

    @SuppressLint("NewApi")
    private void loadWeek()
    {
        // The same chart object is reused on every reload, so its old bar set has to be cleared
        // before the new one is added.
        mBarChart.reset();
        // Passing -1 as the entry index closes the open tooltip without showing a new one.
        if (mBarTooltip != null)
        {
            dismissBarTooltip(-1, -1, null);
        }
        max = 60;
        
        
        // On the first load the label gets a new DateUtil as its tag; that object is what onClick
        // later moves by whole weeks.
        if (date.getTag() == null)
        {
            date.setText(R.string.week);
            date.setTag(new DateUtil());
        }
        DateUtil d = (DateUtil) date.getTag();
        StringBuilder builder = new StringBuilder();
        builder.append(d.getYear()).append("-").append(d.getMonth())
                .append("-").append(d.getDay());
        // The string is read by position as yyyyMMdd: four year digits, then two month and two day
        // digits; any non-digit there makes parseInt throw NumberFormatException.
        String monDate = d.getMonDate() ;
        String year = monDate.substring(0, 4);
        String month = monDate.substring(4 , 6);
        int day = Integer.parseInt( monDate.substring(6, 8));
        
        
        // A separate DateUtil is stepped through the week, so the tag object d keeps its date.
        DateUtil du = new DateUtil(Integer.parseInt(year), Integer.parseInt(month), day) ;
        DownloadSportDAO downloadSport = (DownloadSportDAO) DaoFactory
                .getInstance(getActivity().getApplicationContext())
                .getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
        // Every pass after the first moves du forward one day, so data[i] holds the total for the
        // start day plus i days.
        for (int i = 0; i < 7; i++)
        {
            if (i > 0)
            {
                du.addDay(1);
            }
            // over copies du's date only to supply the compact date string argument for the same
            // day.
            DateUtil over  = new DateUtil(du.getYear(), du.getMonth(), du.getDay());
            data[i] = downloadSport.querySumData("SPORTDUA" ,
                     du.getYear() + "", du.getMonth() + "", du.getDay() + "",
                    UserConfig.getInstance(getActivity()).getUserName(),over.getSyyyyMMddDate());
            
        }
         // Starting from 60, max is raised by any larger daily total; the cast drops fractions, so
         // 1234.9 counts as 1234.
         for (int i = 0; i < data.length; i++)
         {
            max = (int) (data[i] > max ? data[i] : max);
        }
         // Rounds up to the next step strictly above the value: 1234 becomes 1300, 123 becomes
         // 130, 120 becomes 130, 12345 becomes 13000, and anything up to 99 (including the 60
         // floor) becomes 100. Exactly 100, 1000, 10000 or 100000, or anything above 999999,
         // matches no branch and stays as it is.
         if(max>1000&&max<=9999)
         {
             max = (max+100)/100*100;
         }else if(max>100&&max<=999)
         {
             max = (max+10)/10*10;
         }else if(max<=99)
         {
             max = 100;
         }else if(max>10000&&max<=99999)
         {
             max = ((max+1000))/1000*1000;
         }else if(max>100000&&max<=999999)
         {
             max = ((max+10000))/10000*10000;
         }

        BarSet barSet = new BarSet();
        for (int i = 0; i < 7; i++)
        {

            // week[0] is Sunday. The first queried day is Monday, so the bars are labelled Monday
            // to Sunday.
            Bar bar = new Bar(week[(i + 1) % 7], data[i]);
            bar.setColor(getResources().getColor(R.color.bar_fill1));
            barSet.addBar(bar);
        }
        mBarChart.addData(barSet);
      
        mBarChart.setSetSpacing(Tools.fromDpToPx(1));
        mBarChart.setBorderSpacing(0);

        // The label step is a tenth of the top, truncated: a top of 130 gives steps of 13, and 100
        // gives 10.
        mBarChart.setAxisBorderValues(0,max,(int)((max)/10f));

        // 设置分隔线

        mBarChart.setGrid(null);
        mBarChart.setYAxis(false);
        mBarChart.setXLabels(XController.LabelPosition.OUTSIDE);
        mBarChart.setYLabels(YController.LabelPosition.OUTSIDE);

        // 设置标尺的动画以及启动动画
        mBarChart.show(getAnimation(true).setEndAction(mEnterEndAction));
        // Padding and margins here are raw pixel values, unlike the set spacing, which is
        // converted from dp.
        mBarChart.setPadding(0, 10, 0, 10);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        p.setMargins(10, 0, 10, 0);
        mBarChart.setLayoutParams(p);
        // Adding the same chart again needs an empty container, since a view that already has a
        // parent cannot be added; onClick calls removeAllViews before every reload for that
        // reason.
        histogram_week_layout.addView(mBarChart);
    }
    
    @SuppressLint("NewApi")
    private void loadMonth()
    {
        mBarMonthChart.reset();
        // Resetting to 60 keeps the previous month's peak from carrying over into this scale.
        x_max = 60;
        if (monthData.getTag() == null)
        {
            monthData.setText(R.string.month);
            monthData.setTag(new DateUtil());
        }
        DateUtil dd = (DateUtil) monthData.getTag();
        DownloadSportDAO downloadSport = (DownloadSportDAO) DaoFactory
                .getInstance(getActivity().getApplicationContext())
                .getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
        // Always 31 days are queried whatever the month's length; the day number goes to the DAO
        // as the string i + 1.
        for (int i = 0; i < 31; i++)
        {
         monthSportTimes[i] = downloadSport.querySumDataMonth("SPORTDUA" ,
               dd.getYear()+"", dd.getMonth()+"",( i+1)+"",
               UserConfig.getInstance(getActivity()).getUserName());
        }
        for (int i = 0; i < monthSportTimes.length; i++)
        {
            // Same fold as the week chart: any larger daily total raises x_max, truncated to an
            // int.
            x_max = (int) (monthSportTimes[i] > x_max ? monthSportTimes[i] : x_max);
       }
        
        // This uses the same scale rounding as the week chart, so 123456 becomes 130000.
        if(x_max>1000&&x_max<=9999)
        {
            x_max = (x_max+100)/100*100;
        }else if(x_max>100&&x_max<=999)
        {
            x_max = (x_max+10)/10*10;
        }else if(x_max<=99)
        {
            x_max = 100;
        }else if(x_max>10000&&x_max<=99999)
        {
            x_max = ((x_max+1000))/1000*1000;
        }else if(x_max>100000&&x_max<=999999)
        {
            x_max = ((x_max+10000))/10000*10000;
        }
        
        BarSet barSet = new BarSet();
        for (int i = 0; i < 31; i++)
        {
            Bar bar;
            // Only every third bar is labelled, so labels show on days 1, 4, 7 and so on up to 31,
            // keeping 31 labels from crowding the axis.
            if (i%3 ==0)
            {
                bar = new Bar(( i+1)+"",monthSportTimes[i]);
            }else
            {
                bar = new Bar("",monthSportTimes[i]);
            }
               
            bar.setColor(getResources().getColor(R.color.bar_fill1));
            barSet.addBar(bar);
        }
        mBarMonthChart.addData(barSet);

        mBarMonthChart.setSetSpacing(Tools.fromDpToPx(1));
        mBarMonthChart.setBorderSpacing(0);

        // The step is a tenth of x_max, truncated, exactly as for the week chart.
        mBarMonthChart.setAxisBorderValues(0,x_max,(int)((x_max)/10f));

        // 设置分隔线

        mBarMonthChart.setGrid(null);
        mBarMonthChart.setYAxis(false);
        mBarMonthChart.setXLabels(XController.LabelPosition.OUTSIDE);
        mBarMonthChart.setYLabels(YController.LabelPosition.OUTSIDE);

        // 设置标尺的动画以及启动动画
        mBarMonthChart.show(getAnimation(true).setEndAction(mEnterEndAction));
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        p.setMargins(10, 0, 10, 10);
        mBarMonthChart.setLayoutParams(p);
        // Like the week chart, this view must have no parent here; onClick empties
        // histogram_month_layout before calling loadMonth.
        histogram_month_layout.addView(mBarMonthChart);
    }

    /**
     * With no tooltip showing, a tap shows one for the entry. With one showing, the tap dismisses
     * it, and dismissBarTooltip then shows the tapped entry's tooltip because entryIndex is not
     * -1.
     */
    private final OnEntryClickListener barEntryListener = new OnEntryClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(
                                                                    int setIndex,
                                                                    int entryIndex,
                                                                    Rect rect)
                                                            {
                                                                if (mBarTooltip == null)
                                                                    showBarTooltip(
                                                                            setIndex,
                                                                            entryIndex,
                                                                            rect);
                                                                else
                                                                    dismissBarTooltip(
                                                                            setIndex,
                                                                            entryIndex,
                                                                            rect);
                                                            }
                                                        };

    /**
     * A click on the chart outside any entry closes an open tooltip; -1 keeps a new one from
     * appearing.
     */
    private final View.OnClickListener barClickListener = new View.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(
                                                                    View v)
                                                            {
                                                                if (mBarTooltip != null)
                                                                    dismissBarTooltip(
                                                                            -1,
                                                                            -1,
                                                                            null);
                                                            }
                                                        };

    @SuppressLint("NewApi")
    private void showBarTooltip(int setIndex, int entryIndex, Rect rect)
    {
        // Inflated without a parent, so its size and position come only from the params set below.
        mBarTooltip = (TextView) getActivity().getLayoutInflater().inflate(
                R.layout.bar_tooltip, null);
        // The text is the week value for the tapped bar, truncated: 12.7 shows as 12.
        mBarTooltip.setText(Integer.toString((int) data[entryIndex]));
        // The tooltip takes the tapped bar's rectangle size and is placed at its top-left corner.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rect.width(), rect
                .height());
        layoutParams.leftMargin = rect.left ;
        layoutParams.topMargin = rect.top ;
        mBarTooltip.setLayoutParams(layoutParams);

        // View alpha, scale and animate() need API 12 or later; on older devices the tooltip
        // simply appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            mBarTooltip.setAlpha(0);
            mBarTooltip.setScaleY(0);
            mBarTooltip.animate().setDuration(200).alpha(1).scaleY(1)
                    .setInterpolator(enterInterpolator);
        }

        // The chart attaches the tooltip as its own child, which is why dismissal removes it from
        // mBarChart.
        mBarChart.showTooltip(mBarTooltip);
    }

    /**
     * Dismiss tooltip when clicking on the graph
     */

    @SuppressLint("NewApi")
    private void dismissBarTooltip(final int setIndex, final int entryIndex,
            final Rect rect)
    {

        // withEndAction needs API 16 or later, so only there is removal delayed until the 100 ms
        // fade ends; older devices remove it at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            mBarTooltip.animate().setDuration(100).scaleY(0).alpha(0)
                    .setInterpolator(exitInterpolator)
                    .withEndAction(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mBarChart.removeView(mBarTooltip);
                            // mBarTooltip stays set until this runs, so the field is non-null
                            // during the fade-out.
                            mBarTooltip = null;

                            // A tap on another bar while a tooltip was open reaches here with a
                            // real index, so the tooltip moves to that bar.
                            if (entryIndex != -1)
                                showBarTooltip(setIndex, entryIndex, rect);
                        }
                    });
        }
        else
        {
            mBarChart.dismissTooltip(mBarTooltip);
            mBarTooltip = null;

            if (entryIndex != -1)
                showBarTooltip(setIndex, entryIndex, rect);
        }
    }

    /**
     * Set as the end action of both chart entry animations; it does nothing when they finish.
     */
    private final Runnable        mEnterEndAction   = new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {

                                                        }
                                                    };
    /**
     * Entry decelerates at factor 1.5 over 200 ms and exit accelerates over 100 ms.
     */
    private final TimeInterpolator enterInterpolator = new DecelerateInterpolator(
                                                             1.5f);
    private final TimeInterpolator exitInterpolator  = new AccelerateInterpolator();

    // ------------------------------------------------------------
    // --------------------- Animation ----------------------------
    // ------------------------------------------------------------

    // Builds the animation from the current or the old settings.
    private Animation getAnimation(boolean newAnim) {
        // true picks the current settings and false the old ones; both chart loaders pass true.
        return (newAnim) ? new Animation().setAlpha(mCurrAlpha)
                .setEasing(mCurrEasing)
                .setOverlap(mCurrOverlapFactor, mCurrOverlapOrder)
                .setStartPoint(mCurrStartX, mCurrStartY) :

                new Animation().setAlpha(mOldAlpha).setEasing(mOldEasing)
                        .setOverlap(mOldOverlapFactor, mOldOverlapOrder)
                        .setStartPoint(mOldStartX, mOldStartY);
    }

 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflated with a null parent, so root layout params from the XML are not applied against
        // container.
        layout = inflater.inflate(R.layout.tenddata_layout, null);
        initView();
        
        return layout;
       
    }
    @SuppressLint("NewApi")
    private void initView()
    {
        histogram_week_layout = (LinearLayout) layout.findViewById(R.id.histogram_week_layout);
        histogram_month_layout = (LinearLayout) layout.findViewById(R.id.histogram_month_layout);

        pre_week = (Button) layout.findViewById(R.id.week_date_prev);
        next_week = (Button) layout.findViewById(R.id.week_date_next);
        pre_month = (Button) layout.findViewById(R.id.month_date_prev);
        next_month = (Button) layout.findViewById(R.id.month_date_next);
        
        date = (TextView) layout.findViewById(R.id.week_date);
        monthData = (TextView) layout.findViewById(R.id.month_date);
        // The next buttons start hidden because both charts open on the period whose label reads
        // week or month; onClick shows them only after moving away.
        next_week.setVisibility(View.INVISIBLE);
        next_month.setVisibility(View.INVISIBLE);
        
        pre_week.setOnClickListener(this);
        next_week.setOnClickListener(this);
        pre_month.setOnClickListener(this);
        next_month.setOnClickListener(this);

        // Both charts must exist before loading, since loadWeek and loadMonth call reset on them
        // first.
        initBarView();
        initBarMonthView();
       
        loadWeek();
        loadMonth();
    }
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Nothing is stored, so after recreation the charts start again from new DateUtil tags.
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onClick(View view)
    {
        // Both tags were set by the loaders that initView ran, so neither is null when a button is
        // clicked.
        DateUtil d = (DateUtil) date.getTag();
        DateUtil dd = (DateUtil) monthData.getTag();
        switch (view.getId())
        {
            case R.id.week_date_prev:

                
                 // The tag's DateUtil is changed in place, moved back seven days; setTag then
                 // stores the same object again.
                 d.addDay(-7);
                d.getWeekOfYear() ;
                date.setTag(d);
                // When isSameWeek reports true the label goes back to the plain week text and next
                // is hidden; otherwise the week number is shown and next becomes reachable.
                if (d.isSameWeek(d.getWeekOfYear()))
                {
                    date.setText(R.string.week);
                    next_week.setVisibility(View.INVISIBLE);
                }
                else
                {
                    date.setText(getString(R.string.week_number ,  String.valueOf(d.getWeekOfYear())));
                    next_week.setVisibility(View.VISIBLE);
                }
                // The chart view is removed before loadWeek re-adds it to this layout.
                histogram_week_layout.removeAllViews();
                mBarChart.invalidate();
                loadWeek();
                break;
            case R.id.week_date_next:

                // Moves the same tag object forward seven days, the mirror of the previous-week
                // case.
                d.addDay(7);
                 d.getWeekOfYear() ;
                date.setTag(d);
                if (d.isSameWeek(d.getWeekOfYear()))
                {
                    date.setText(R.string.week);
                    next_week.setVisibility(View.INVISIBLE);
                }
                else
                {
                    date.setText(getString(R.string.week_number ,  String.valueOf(d.getWeekOfYear())));
                    next_week.setVisibility(View.VISIBLE);
                }
                histogram_week_layout.removeAllViews();
                mBarChart.invalidate();
                loadWeek();
                
                break;
            case R.id.month_date_prev:
                // Steps the tag's DateUtil back one month in place; loadMonth then queries that
                // year and month.
                dd.addMonth(-1);
                monthData.setTag(dd);
                // isSameMonth decides between the plain month text with next hidden and the month
                // number with next visible.
                if (dd.isSameMonth(dd.getMonth(), dd.getYear()))
                {
                    monthData.setText(R.string.month);
                    next_month.setVisibility(View.INVISIBLE);
                }
                else
                {
                    monthData.setText(getString(R.string.month_number ,  String.valueOf(dd.getMonth())));
                    next_month.setVisibility(View.VISIBLE);
                }
                // Empties the container so loadMonth can add the month chart back without it
                // already having a parent.
                histogram_month_layout.removeAllViews();
                mBarMonthChart.invalidate();
                loadMonth();
                
                break;
            case R.id.month_date_next:
                // Moves the tag object forward one month, with the same label and button handling
                // as the previous-month case.
                dd.addMonth(1);
                monthData.setTag(dd);
                if (dd.isSameMonth(dd.getMonth(), dd.getYear()))
                {
                    monthData.setText(R.string.month);
                    next_month.setVisibility(View.INVISIBLE);
                }
                else
                {
                    monthData.setText(getString(R.string.month_number ,  String.valueOf(dd.getMonth())));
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
}
