/*
 * Fills a dashboard of elapsed time, GPS signal state, distance, speeds, paces and calories from
 * EventBus events delivered on the main thread. Each GpsTextView shows its label through the num
 * methods and its value through the name methods. initView sets the labels and zero values once
 * after inflation. Track-status events update the cumulative figures, speed events update the
 * current speed and pace, and time and signal events each update their own text.
 */
package com.telrevio.gps.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevio.R;
import com.telrevio.gps.events.EventCurTrackStatusChanged;
import com.telrevio.gps.events.EventGpsSignal;
import com.telrevio.gps.events.EventRecordTimeChanged;
import com.telrevio.gps.events.EventTrackSpeed;
import com.telrevio.util.TimeUtil;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

public class GpsTwoFragment extends Fragment {
    protected static final String TAG = "GpsTwoFragment";
    private View view;
    /**
     * Two-decimal formatting, e.g. 5.0 shows as 5.00.
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private TextView timeTv;
    private TextView distanceTv;
    private TextView signalTv;
    private GpsTextView biggerSpeedTv;
    private GpsTextView speedTv;
    private GpsTextView averagespeedTv;
    private GpsTextView paceTv;
    private GpsTextView averagePaceTv;// 平均配速
    private GpsTextView caloriesTv;// 卡路里消耗

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.gps_viewpage_two, container, false);
        timeTv = (TextView) view.findViewById(R.id.gps_page_two_time);
        // The signal text lives inside an included view, so the lookup goes through that container
        // first.
        signalTv = (TextView) view.findViewById(R.id.gps_page_two_signal).findViewById(R.id.gps_signal_state);
        distanceTv = (TextView) view.findViewById(R.id.gps_page_two_distance);
        speedTv = (GpsTextView) view.findViewById(R.id.gps_page_two_speed);
        biggerSpeedTv = (GpsTextView) view.findViewById(R.id.gps_page_two_bigger_speed);
        averagespeedTv = (GpsTextView) view.findViewById(R.id.gps_page_two_averagespeed);
        paceTv = (GpsTextView) view.findViewById(R.id.gps_page_two_pace);
        averagePaceTv = (GpsTextView) view.findViewById(R.id.gps_page_two_averagepace);
        caloriesTv = (GpsTextView) view.findViewById(R.id.gps_page_two_calories);
        initView();
        return view;
    }

    /**
     * Labels come from string resources. Values start at "0.00" (calories at "0") until the first
     * events arrive.
     */
    private void initView() {
        biggerSpeedTv.setNumText(R.string.map_gps_maxspeed);
        speedTv.setNumText(R.string.map_gps_speed);
        averagespeedTv.setNumText(R.string.map_gps_averagespeed);
        averagePaceTv.setNumText(R.string.map_gps_averagepace);
        paceTv.setNumText(R.string.map_gps_pace);
        caloriesTv.setNumText(R.string.map_gps_calories);
        biggerSpeedTv.setNameText("0.00");
        speedTv.setNameText("0.00");
        averagespeedTv.setNameText("0.00");
        averagePaceTv.setNameText("0.00");
        paceTv.setNameText("0.00");
        caloriesTv.setNameText("0");
        distanceTv.setText("0.00");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy. A new view is inflated on every
        // onCreateView, so the handlers write to the widgets of the latest one.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventCurTrackStatusChanged event) {
        distanceTv.setText(df.format((event.track.getmDistance())) + "");
        biggerSpeedTv.setNameText(df.format((event.track.getmMaxSpeed())) + "");
        averagespeedTv.setNameText(df.format((event.track.getmAvgSpeed())) + "");
        // Average pace is 60 divided by the average speed, e.g. 12 gives 5.00. A zero average
        // shows 0.00 instead of dividing by zero.
        if (event.track.getmAvgSpeed() == 0)
            averagePaceTv.setNameText("0.00");
        else
            averagePaceTv.setNameText(df.format((60 / event.track.getmAvgSpeed())) + "");
        caloriesTv.setNameText(df.format((event.track.getmCalorie())) + "");
    }

    public void onEventMainThread(EventRecordTimeChanged event) {
        // Elapsed time is formatted as hours, minutes and seconds by TimeUtil before display.
        String time = TimeUtil.getFormatedTimeHMS(event.time);
        timeTv.setText(time);
    }

    public void onEventMainThread(EventGpsSignal event) {
        // Flag 0 means no signal, 1 strong and 2 weak; any other flag leaves the previous text.
        if (event.flag == 0)
            signalTv.setText(R.string.map_gps_signal_no);
        else if (event.flag == 1)
            signalTv.setText(R.string.map_gps_signal_strong);
        else if (event.flag == 2)
            signalTv.setText(R.string.map_gps_signal_weak);
    }

    public void onEventMainThread(EventTrackSpeed event) {
        speedTv.setNameText(df.format((event.speed)) + "");
        paceTv.setNameText(df.format((TimeUtil.getPace(event.speed))) + "");
        // A zero speed shows 0.00 in place of the pace from TimeUtil.
        if (event.speed == 0)
            paceTv.setNameText("0.00");
        else
            paceTv.setNameText(df.format((TimeUtil.getPace(event.speed))) + "");
    }
}
