/*
 * Shows the user's recorded tracks, newest first, as a timeline list, and swaps to a two-page
 * pager when a row is tapped. Track rows come from the track DAO and become string-keyed maps that
 * the list adapter and the click handler both read. Tapping a row hides the list and, two seconds
 * later, posts the track id on EventBus. The share button either asks the first page for a map
 * screenshot or shares a crop of the window. A map screenshot arriving as an EventMapScreen is
 * drawn over the window capture before sharing.
 */
package com.telrevio.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.telrevio.R;
import com.telrevio.dao.DaoFactory;
import com.telrevio.gps.GpsHistoryAdapter;
import com.telrevio.gps.dao.TrackDao;
import com.telrevio.gps.events.EventHistoryTrack;
import com.telrevio.gps.events.EventMapScreen;
import com.telrevio.gps.moldel.Track;
import com.telrevio.gps.view.GpsHistoryOneFragment;
import com.telrevio.gps.view.GpsHistoryTwoFragment;
import com.telrevio.gps.view.ViewPagerCompat;
import com.telrevio.util.LogUtil;
import com.telrevio.util.TimeUtil;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MapHistoryActivity extends FragmentActivity {

    /**
     * One map per track, in query order, so a list position indexes straight into this list in the
     * click handler.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    private Context mContext;

    private ListView listView;

    private GpsHistoryAdapter timelineAdapter;

    private Button backTo, rightBtn;

    List<String> data;
    private TextView activityTitle, noRecordTv;
    /**
     * Two decimal places for distance and speed, for example 3.14159 becomes "3.14".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    private ViewPagerCompat viewpager;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private CirclePageIndicator mIndicator;
    private View view;

    /**
     * Holds the last map bitmap received from EventMapScreen until it is merged into the shared
     * image.
     */
    private Bitmap gaodeBitMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        mContext = this;
        // Registration lets onEventMainThread receive events and is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        // The data must be loaded before initView, because the adapter and the empty-state check
        // both read this list.
        list = getData();
        initView();
    }

    private void initView() {
        view = findViewById(R.id.gps_history_title);
        noRecordTv = (TextView) findViewById(R.id.map_gps_no_history);
        listView = (ListView) findViewById(R.id.listview);
        listView.setDividerHeight(0);
        timelineAdapter = new GpsHistoryAdapter(this, list);
        listView.setAdapter(timelineAdapter);
        // An empty query shows the no-record text instead of a blank list.
        if (list.size() == 0) {
            noRecordTv.setVisibility(View.VISIBLE);
        } else {
            noRecordTv.setVisibility(View.GONE);
        }
        backTo = (Button) findViewById(R.id.button_back_menu);
        rightBtn = (Button) view.findViewById(R.id.button_right);
        rightBtn.setBackground(mContext.getResources().getDrawable(R.drawable.share_but_white));
        activityTitle = (TextView) findViewById(R.id.base_titlebar_text);
        activityTitle.setText(R.string.trend_history_title);
        // The share button stays hidden while the list is shown and appears only once a track's
        // pager is open.
        rightBtn.setVisibility(View.INVISIBLE);
        final GpsHistoryOneFragment fragmentOne = new GpsHistoryOneFragment();
        GpsHistoryTwoFragment fragmentTwo = new GpsHistoryTwoFragment();

        mFragments.add(fragmentOne);
        mFragments.add(fragmentTwo);

        // Pages come straight from mFragments, so index 0 is the first fragment, which the share
        // button checks for.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };

        viewpager = (ViewPagerCompat) findViewById(R.id.gps_history_viewpage);
        viewpager.setAdapter(mAdapter);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        mIndicator.setViewPager(viewpager);

        // A tap switches the screen from list mode to pager mode; the back button reverses exactly
        // these visibility changes.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                viewpager.setVisibility(View.VISIBLE);
                viewpager.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pop_up));
                mIndicator.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                // This reads the "id" key stored by getData and casts it to Integer.
                final int id = (Integer) list.get(position).get("id");
                LogUtil.e("id==" + id);
                // The event is posted from the Timer's own background thread, 2000 ms after the
                // tap, not on the UI thread.
                TimerTask task = new TimerTask() {
                    public void run() {
                        EventBus.getDefault().post(new EventHistoryTrack(id));
                    }
                };
                Timer timer = new Timer();
                timer.schedule(task, 2000);
            }
        });
        backTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In pager mode, back returns to the list instead of closing the activity.
                if (listView.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    viewpager.setVisibility(View.GONE);
                    mIndicator.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    rightBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 0 the first fragment is asked for a map screenshot. Any other page
                // shares a capture of the window built right here.
                if (viewpager.getCurrentItem() == 0) {
                    fragmentOne.getMapScreenShot();
                } else {
                    ShareSDK.initSDK(mContext);
                    OnekeyShare oks = new OnekeyShare();
                    // 关闭sso授权
                    oks.disableSSOWhenAuthorize();

                    oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
                    oks.setTitle(getString(R.string.share));
                    oks.setText(getString(R.string.share_yourtext));
                    // This captures the whole decor view through its drawing cache, which is
                    // destroyed once the crop has been copied.
                    View screenView = getWindow().getDecorView();
                    screenView.setDrawingCacheEnabled(true);
                    screenView.buildDrawingCache();
                    Bitmap bitmap = screenView.getDrawingCache();
                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    // The top of the visible frame is the status bar height, and those rows are
                    // cropped off the capture.
                    int statusBarHeight = frame.top;
                    DisplayMetrics display = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(display);
                    int width = display.widthPixels;
                    int height = display.heightPixels;
                    // cha is how many rows shorter the capture is than the display. With display
                    // height 1920, capture height 1800 and status bar 60, cha is 120 and the crop
                    // is rows 60 to 1800, 1740 rows tall.
                    int cha = (height - bitmap.getHeight());

                    Bitmap bp = Bitmap.createBitmap(bitmap, 0, statusBarHeight,
                            width, height - statusBarHeight - cha);
                    // The crop is a new bitmap, so the cache can be released here.
                    screenView.destroyDrawingCache();

                    oks.setViewToShareBmp(bp);
                    // The platform name picks the text: one platform gets the share_from text and
                    // a title URL, SinaWeibo keeps the defaults, and every other platform gets
                    // empty text.
                    oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                        @Override
                        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                            if (platform.getName().equals("QZone")) {
                                paramsToShare.setText(getString(R.string.share_from));
                                paramsToShare.setTitleUrl("www.brand.example");
                            } else if (platform.getName().equals("SinaWeibo")) {
                                // Sina Weibo keeps the default text
                            } else {
                                paramsToShare.setText("");
                            }
                        }
                    });
                    oks.show(mContext);
                }
            }
        });
    }

    /**
     * This draws the foreground below the title bar, starting at y equal to view's height, on a
     * copy the size of the background. It returns null when there is no background.
     */
    private Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {
        if (background == null) {
            return null;
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newmap);
        cv.drawBitmap(background, 0, 0, null);
        cv.drawBitmap(foreground, 0, view.getHeight(), null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        return newmap;
    }

    /**
     * EventBus delivers this on the main thread because of its method name. It shares the window
     * capture with the received map bitmap overlaid below the title bar.
     */
    public void onEventMainThread(EventMapScreen event) {
        gaodeBitMap = event.bitMap;
        ShareSDK.initSDK(mContext);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        oks.setTitle(getString(R.string.share));
        oks.setText(getString(R.string.share_yourtext));

        View dV = getWindow().getDecorView();
        dV.setDrawingCacheEnabled(true);
        dV.buildDrawingCache();
        Bitmap bmp = dV.getDrawingCache();
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // This is the same crop arithmetic as the share button's: the status bar rows are removed
        // and the height is cut to fit the capture.
        int cha = (screenHeight - bmp.getHeight());

        Bitmap newBp = Bitmap.createBitmap(bmp, 0, statusBarHeight,
                screenWidth, screenHeight - statusBarHeight - cha);
        dV.destroyDrawingCache();
        LogUtil.e("gaodeBitMap" + gaodeBitMap);
        // The composite replaces the plain capture as the shared image.
        Bitmap combined = toConformBitmap(newBp, gaodeBitMap);

        oks.setViewToShareBmp(combined);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (platform.getName().equals("QZone")) {
                    paramsToShare.setText(getString(R.string.share_from));
                    paramsToShare.setTitleUrl("www.brand.example");
                } else if (platform.getName().equals("SinaWeibo")) {
                    // Sina Weibo keeps the default text
                } else {
                    paramsToShare.setText("");
                }
            }
        });
        // 启动分享GUI
        oks.show(mContext);
    }

    /**
     * Every stored track is queried, ordered by START_TIME descending, and each one becomes a map
     * keyed by the names the adapter reads.
     */
    private List<Map<String, Object>> getData() {

        List<Track> trackList = ((TrackDao) DaoFactory.getInstance(mContext).getDAO(DaoFactory.TRACK_DATA)).queryAll("START_TIME desc");
        LogUtil.e("trackList==" + trackList.size());
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        for (Track track : trackList) {
            Map<String, Object> map = new HashMap<String, Object>();

            String time = TimeUtil.getFormatedHMS(track.getmDuration());
            map.put("stye", track.getmSportsType());
            map.put("styename", track.getmSportsName());
            map.put("distance", df.format(track.getmDistance()));
            // "month" holds the raw start time, while "day" holds its formatted form.
            map.put("month", track.getmTimeStart());
            map.put("time", time);
            map.put("speed", df.format(track.getmAvgSpeed()));
            map.put("day", TimeUtil.getFormatedDateD(track.getmTimeStart()));
            // The click handler reads this key back to identify the track it posts.
            map.put("id", track.getId());

            list.add(map);
        }

        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops event delivery to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
