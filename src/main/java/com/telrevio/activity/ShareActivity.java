/*
 * Shows today's step, distance and calorie totals, the date, and the user's name and photo, then
 * shares a screenshot of that screen. onCreate injects the views and calls initView, which reads
 * the daily totals and profile data from the UserConfig singleton. Tapping share runs showShares,
 * which hides the share layout and back button and captures the window without the status bar. It
 * hands that image to OnekeyShare, with different text for each platform. The hidden controls stay
 * hidden until onResume makes them visible again.
 */
package com.telrevio.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.google.gson.Gson;
import com.telrevio.R;
import com.telrevio.moldel.DateUtil;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.moldel.UserConfig;
import com.telrevio.util.Util;
import com.telrevio.view.RoundImageView;
import com.telrevio.view.ShareView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ShareActivity extends BaseActivity {
	@ViewInject(R.id.step_total)
	private ShareView stepTotal;
	@ViewInject(R.id.distance_total)
	private ShareView distanceTotal;
	@ViewInject(R.id.calory_total)
	private ShareView caloryTotal;

    @ViewInject(R.id.button_back_menu)
    private Button buttonBackMenu;
	@ViewInject(R.id.share_layout)
	private LinearLayout shareLayout;
	@ViewInject(R.id.share_head)
	private RoundImageView personPhoto;
	@ViewInject(R.id.share_time)
	private TextView shareTime;
	@ViewInject(R.id.share_username)
	private TextView shareUsername;
	/**
	 * Set to the activity itself in onCreate before initView runs, because initView reads
	 * UserConfig through it.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// Injection must follow setContentView so the @ViewInject fields resolve to views in
		// activity_share; initView uses them right after.
		ViewUtils.inject(this);
		mContext = this;
		
		initView();
		
	}

	private void initView() {
		// A missing saved value counts as 0. A stored string that is not a number makes parseInt
		// or parseFloat throw.
		int step_count = UserConfig.getInstance(mContext).getDailyStep() == null ? 0
				: Integer.parseInt(UserConfig.getInstance(mContext)
						.getDailyStep());
		float distance_count = UserConfig.getInstance(mContext)
				.getDailydistance() == null ? 0 : Float
				.parseFloat(UserConfig.getInstance(mContext).getDailydistance());
		float caloryCount = UserConfig.getInstance(mContext).getDailycalory() == null ? 0
				: Float.parseFloat(UserConfig.getInstance(mContext)
						.getDailycalory());
		String userName = UserConfig.getInstance(mContext).getUserName();

		stepTotal.setTextShow("" + step_count);
		stepTotal.setUnitShow(getString(R.string.share_unit_step));
		// The stored distance is scaled by 0.001 and shown with one decimal, e.g. a stored "2345"
		// gives 2.345 and shows "2.3".
		distanceTotal.setTextShow(String.format("%.1f", 0.001f
				* distance_count));
		distanceTotal.setUnitShow(getString(R.string.share_unit_distance));
		// Calories are shown as the float's own text, so a stored "12" shows as "12.0".
		caloryTotal.setTextShow("" + caloryCount);
		caloryTotal.setUnitShow(getString(R.string.share_unit_calory));
		
		DateUtil date = new DateUtil();
		String time = date.getMMddDate();
		shareTime.setText(time);
		// This is only a fallback: when saved user info exists, the nickname parsed from it
		// replaces this text.
		shareUsername.setText(userName);
		
		String info = UserConfig.getInstance(this).getUserInfo();
		if (info != null) {
			Gson gson = new Gson();
			PersonInfo entity = gson.fromJson(info, PersonInfo.class);
			shareUsername.setText(entity.getNickName());
			
			// The photo is replaced only when a stored image string exists and Util.stringtoBitmap
			// turns it into a bitmap. Otherwise the layout's own image stays.
			if (UserConfig.getInstance(this).getBitmap() == null) {
				
			} else {
				Bitmap bm = Util.stringtoBitmap(UserConfig.getInstance(
						this).getBitmap());
				if (bm == null) {
					
				} else {
					personPhoto.setImageBitmap(bm);
				}
			}
		}
		
	}

	@OnClick(R.id.button_share)
	public void toshare(View v) {
		showShares();

	}

	@OnClick(R.id.button_back_menu)
	public void back(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		   // Brings back the share layout and back button that showShares hid before taking the
		   // screenshot.
		   shareLayout.setVisibility(View.VISIBLE);
		   buttonBackMenu.setVisibility(View.VISIBLE);
	}

	private void showShares() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// The controls are hidden before the drawing cache is built, so the captured image leaves
		// them out.
		shareLayout.setVisibility(View.INVISIBLE);
		buttonBackMenu.setVisibility(View.INVISIBLE);
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		oks.setTitle(getString(R.string.share));
		oks.setText(getString(R.string.share_yourtext));

		View windowView = getWindow().getDecorView();
		windowView.setDrawingCacheEnabled(true);
		windowView.buildDrawingCache();
		Bitmap bitmap = windowView.getDrawingCache();
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is taken as the status bar height and is cut from
		// the top of the capture.
		int statusBarHeight = frame.top;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		// cha is the gap between display height and cached bitmap height, so the crop height is
		// simply bitmap height minus status bar. For example, display 1920, bitmap 1800 and status
		// bar 72 give cha 120 and a crop of 1728 rows starting at row 72.
		int cha = height - bitmap.getHeight();
		Bitmap bmp = Bitmap.createBitmap(bitmap, 0,statusBarHeight, width,
				height - statusBarHeight - cha);
		// The cache is released only after the cropped bitmap has been taken from it.
		windowView.destroyDrawingCache();
		oks.setViewToShareBmp(bmp);
		// QZone gets the share_from text and a title URL. SinaWeibo keeps the share_yourtext text
		// set above. Every other platform has its text cleared to an empty string.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if (platform.getName().equals("QZone")) {
					paramsToShare.setText(getString(R.string.share_from));
					paramsToShare.setTitleUrl("www.fitband.example");
				} else if (platform.getName().equals("SinaWeibo")) {
				} else {
					paramsToShare.setText("");

				}
			}
		});
		oks.show(this);
	}

}
