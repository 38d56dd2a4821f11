/*
 * Full-screen GPS tracking screen with three swipeable pages that starts the track recording
 * service on create and stops it on destroy. The buttons drive recording only through EventBus
 * posts: the pause toggle posts service-status and timer events, and the finish button posts a
 * track-stop event before closing. The hardware back key is swallowed, so leaving goes through the
 * finish button or another screen.
 */
package com.telrevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrevio.R;
import com.telrevio.gps.events.EventServiceStatusChanged;
import com.telrevio.gps.events.EventTimeChange;
import com.telrevio.gps.events.EventTrackStop;
import com.telrevio.gps.service.TrackRecordService;
import com.telrevio.gps.util.CaptureMediaUtil;
import com.telrevio.gps.view.GpsOneFragment;
import com.telrevio.gps.view.GpsThreeFragment;
import com.telrevio.gps.view.GpsTwoFragment;
import com.telrevio.gps.view.ViewPagerCompat;
import com.telrevio.util.LogUtil;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹详情，可以左右滑动
 *
 */

public class MapFragmentActivity extends FragmentActivity {
    private Button backTo, rightBtn, goonBtn, overBtn;
    /**
     * Page order in this list is the pager order; the adapter reads it by position.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    private FragmentPagerAdapter mAdapter;
    private TextView activityTitle;
    private ViewPagerCompat viewpager;
    private CirclePageIndicator mIndicator;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_fragment);
        mContext = this;
        // 开启服务
        Intent startLocationServiceIntent = new Intent(MapFragmentActivity.this,
                TrackRecordService.class);
        LogUtil.e("activity中启动service");
        startService(startLocationServiceIntent);
        initView();
    }

    private void initView() {
        backTo = (Button) findViewById(R.id.title_button_back); // 返回
        rightBtn = (Button) findViewById(R.id.title_button_right);// 右边
        goonBtn = (Button) findViewById(R.id.goon);// 继续
        overBtn = (Button) findViewById(R.id.over);// 结束
        activityTitle = (TextView) findViewById(R.id.base_titlestyle_text);// 中间
        activityTitle.setText(R.string.activity_step_model_gps);

        GpsOneFragment fragmentOne = new GpsOneFragment();
        GpsTwoFragment fragmentTwo = new GpsTwoFragment();
        GpsThreeFragment fragmentThree = new GpsThreeFragment();
        mFragments.add(fragmentOne);
        mFragments.add(fragmentTwo);
        mFragments.add(fragmentThree);

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        viewpager = (ViewPagerCompat) findViewById(R.id.gps_history_viewpage);
        viewpager.setAdapter(mAdapter);
        // With a limit of 2 on a 3-page pager, every page stays attached whichever one is showing,
        // so no fragment is torn down while swiping.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // The circle indicator is bound to the pager to show which of the three pages is current.
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(viewpager);

        backTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 返回
                Intent mapSet = new Intent(mContext, MapSetActivity.class);
                startActivity(mapSet);
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 拍照,

                CaptureMediaUtil.takePicture(MapFragmentActivity.this);
            }
        });
        goonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 继续或者暂停
                // The toggle state lives only in the button text: if it reads the gps_goon string,
                // recording resumes, both events carry true and the label switches to stop; any
                // other text pauses with false. Example: label shows gps_goon, a tap posts true
                // twice and the label becomes stop.
                if (goonBtn.getText().toString()
                        .equals(mContext.getResources().getString(R.string.gps_goon))) {
                    goonBtn.setText(R.string.stop);
                    EventBus.getDefault().post(new EventServiceStatusChanged(true));
                    EventBus.getDefault().post(new EventTimeChange(true));
                } else {
                    goonBtn.setText(R.string.gps_goon);
                    EventBus.getDefault().post(new EventServiceStatusChanged(false));
                    EventBus.getDefault().post(new EventTimeChange(false));
                }

            }
        });
        overBtn.setOnClickListener(new View.OnClickListener() {// 结束
            @Override
            public void onClick(View v) {
                // Posts the track stop first, then a false status, then finishes, which leads to
                // onDestroy stopping the service.
                EventBus.getDefault().post(new EventTrackStop());
                EventBus.getDefault().post(new EventServiceStatusChanged(false));
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back press is consumed by returning true, so the system never finishes the activity from
        // the back key; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("activity中销毁service");
        // Pairs with startService in onCreate, so leaving this screen stops the recording service.
        Intent stopLocationServiceIntent = new Intent(MapFragmentActivity.this,
                TrackRecordService.class);
        stopService(stopLocationServiceIntent);
    }
}
