/*
 * Binds a list of workout history rows, each a map with string keys, to a timeline list. getView
 * reuses recycled rows through a ViewHolder kept in the view tag. It shows a month header only
 * when a row's formatted month differs from the previous row's. It picks the icon, label and
 * colour from the "stye" value, and labels the day as today, yesterday or the row's own "day"
 * text. Because each row is compared only with the one before it, rows of the same month must be
 * adjacent for their headers to collapse into one.
 */
package com.telrevio.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telrevio.R;
import com.telrevio.util.LogUtil;
import com.telrevio.util.TimeUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class GpsHistoryAdapter extends BaseAdapter {
    /**
     * Each map must hold "month" (text that parses as a long timestamp), "stye", "distance",
     * "time", "speed" and "day", while "styename" is optional. A missing required key makes get
     * return null, and the following toString throws.
     */
    private List<Map<String, Object>> list;
    private Context context;
    /**
     * Set inside getView from the parent's context, not from the stored context.
     */
    private LayoutInflater inflater;

    public GpsHistoryAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when there is nothing to recycle. A recycled row keeps whatever
        // it showed before, so every view below must be set on each call; a "stye" other than 1, 2
        // or 3 leaves the recycled icon, label and colours in place.
        if (convertView == null) {
            inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.gps_history_timeline, null);
            viewHolder = new ViewHolder();
            viewHolder.month = (TextView) convertView.findViewById(R.id.gps_month);
            viewHolder.sportType = (TextView) convertView.findViewById(R.id.gps_sport_type);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.gps_history_distance);
            viewHolder.time = (TextView) convertView.findViewById(R.id.gps_history_time);
            viewHolder.averagespeed = (TextView) convertView.findViewById(R.id.gps_history_averagespeed);
            viewHolder.dayBt = (Button) convertView.findViewById(R.id.head_point);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final String pre;
        // The first row has no predecessor, so pre stays null and current.equals(null) is false,
        // which always shows the header on row 0.
        if ((position - 1) < 0) {
            pre = null;
        } else {
            pre = TimeUtil.getFormatedDateYMChinese(Long.parseLong(list.get(position - 1).get("month").toString()));
        }
        String current = TimeUtil.getFormatedDateYMChinese(Long.parseLong(list.get(position).get("month").toString()));
        // Example: if rows 4 and 5 both format to the same year and month, row 5 hides its header
        // and reads as part of row 4's group.
        if (current.equals(pre)) {
            viewHolder.month.setVisibility(View.GONE);
        } else {
            viewHolder.month.setVisibility(View.VISIBLE);
        }

        /**
         * 对选择的类型进行图片变换
         */
        LogUtil.e("stye==" + list.get(position).get("stye").toString());
        // A "styename" value in the map overrides the default label string for the type.
        if ((list.get(position).get("stye").toString()).equals("1")) {
            Drawable img = context.getResources().getDrawable(R.drawable.gps_walking);
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
            // to its natural size first; without them the icon has zero size.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            viewHolder.sportType.setCompoundDrawables(img, null, null, null);
            if (list.get(position).get("styename") != null) {
                viewHolder.sportType.setText(list.get(position).get("styename").toString());
            } else {
                viewHolder.sportType.setText(R.string.gps_healthwalking);
            }
            viewHolder.sportType.setTextColor(context.getResources().getColor(R.color.orange));
            viewHolder.dayBt.setTextColor(context.getResources().getColor(R.color.orange));
        } else if ((list.get(position).get("stye").toString()).equals("2")) {
            Drawable img = context.getResources().getDrawable(R.drawable.gps_running);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            viewHolder.sportType.setCompoundDrawables(img, null, null, null);
            if (list.get(position).get("styename") != null) {
                viewHolder.sportType.setText(list.get(position).get("styename").toString());
            } else {
                viewHolder.sportType.setText(R.string.gps_run);
            }
            viewHolder.sportType.setTextColor(context.getResources().getColor(R.color.green));
            viewHolder.dayBt.setTextColor(context.getResources().getColor(R.color.green));
        } else if ((list.get(position).get("stye").toString()).equals("3")) {
            Drawable img = context.getResources().getDrawable(R.drawable.gps_cycling);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            viewHolder.sportType.setCompoundDrawables(img, null, null, null);
            if (list.get(position).get("styename") != null) {
                viewHolder.sportType.setText(list.get(position).get("styename").toString());
            } else {
                viewHolder.sportType.setText(R.string.gps_walking);
            }
            viewHolder.sportType.setTextColor(context.getResources().getColor(R.color.blue));
            viewHolder.dayBt.setTextColor(context.getResources().getColor(R.color.blue));
        }

        // The text is set even when the header is hidden, so it is correct if a recycled row later
        // shows it.
        viewHolder.month.setText(current);
        viewHolder.distance.setText(list.get(position).get("distance").toString());
        viewHolder.time.setText(list.get(position).get("time").toString());
        viewHolder.averagespeed.setText(list.get(position).get("speed").toString());

        Calendar calendar = Calendar.getInstance();
        // Today is formatted before the same Calendar is moved back a day, so this line must stay
        // before the add call.
        String currentDay = TimeUtil.getDateStrDate(calendar, "yyyy-MM-dd");    //几号
        // The first ten characters match currentDay and preDay only if getFormatedDateYMDHM begins
        // with a yyyy-MM-dd date.
        final String day = TimeUtil.getFormatedDateYMDHM(Long.parseLong(list.get(position).get("month").toString())).substring(0, 10);
        // Yesterday is the calendar day before today, so on the 1st it is the previous month's last day.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        String preDay = TimeUtil.getDateStrDate(calendar, "yyyy-MM-dd");
        // The match is on the whole date (the row's start time), so the same day number in another
        // month is not labelled as today.
        if (currentDay.equals(day)) {
            viewHolder.dayBt.setText(R.string.health_today);
        } else if (preDay.equals(day)) {
            viewHolder.dayBt.setText(R.string.map_gps_yesterday);
        } else {
            // Any other date falls back to the map's "day" text.
            viewHolder.dayBt.setText(list.get(position).get("day").toString());
        }

        return convertView;
    }

    /**
     * Caches the looked-up views so that findViewById runs once per inflated row rather than on
     * every bind.
     */
    static class ViewHolder {
        public TextView averagespeed;   //平均速度
        public Button dayBt;      //天
        public TextView time;    //时间
        public TextView distance;   //距离
        public TextView month;      //月
        public TextView sportType;      //运动状态
    }
}
