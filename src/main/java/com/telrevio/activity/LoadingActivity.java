/*
 * Splash screen that fades in the start image and, when the fade ends, may start a background
 * download of the stored user's sport data and then chooses the next screen. onCreate saves the QQ
 * token from the launching intent and keeps its openid extra, which onAnimationEnd compares with
 * the stored QQ openId to route to main or login. When UserConfig.isFirst() is false,
 * onAnimationEnd instead rebuilds the base data table, seeds default scale users and clocks, and
 * opens the splash guide. The activity is pushed onto the application's screen manager in onCreate
 * and removed in onDestroy.
 */
package com.telrevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.telrevio.R;
import com.telrevio.common.ImageUtils;
import com.telrevio.common.UI;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DownloadSportDAO;
import com.telrevio.dao.WeightUserDAO;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.moldel.DlPedoData;
import com.telrevio.moldel.ElectronicScaleUserInfoEntity;
import com.telrevio.moldel.UserConfig;
import com.telrevio.sqlite.DCSQLiteOpenHelper;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.util.Base64;
import com.telrevio.util.TimeUtil;
import com.telrevio.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class LoadingActivity extends Activity implements Animation.AnimationListener {
	private Context context;
	private LinearLayout startBackground;
	SQLiteDatabase db;
	DCSQLiteOpenHelper mHelper;
	// QQ openId
	private String openId, token;
	/**
	 * Callback handed to the sport-data download task; it ignores the result code, so nothing here
	 * waits on the download.
	 */
	@SuppressWarnings("unused")
	private QueryNetworkDataAsyncTask.OnTaskEndedListener downloadEndedListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {

		@Override
		public void onTaskEnded(int result) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(this, R.layout.activity_app_start, null);
		startBackground = (LinearLayout) view
				.findViewById(R.id.startBackground);
		context = LoadingActivity.this;

		ZeronerApplication application = (ZeronerApplication) getApplication();
		application.getScreenManager().pushActivity(this);
		setContentView(view);
		startBackground.setBackground(ImageUtils.ControlBitMap(context,
				R.drawable.start_background));
		UserConfig.getInstance(context).setIsRequest(1);
		UserConfig.getInstance(context).save(context);
		// 渐变展示启动屏
		AlphaAnimation aa = new AlphaAnimation(0.9f, 1.0f);
		// All navigation waits for onAnimationEnd, so this 2-second fade from 0.9 to full opacity
		// sets how long the splash stays up.
		aa.setDuration(2000);
		aa.setAnimationListener(this);
		view.startAnimation(aa);

		Intent intent = getIntent();
		openId = intent.getStringExtra("openid");
		token = intent.getStringExtra("access_token");
		// Only a present token overwrites the stored one; openId is kept in the field for routing
		// in onAnimationEnd.
		if (token != null) {
			UserConfig.getInstance(context).setQqToken(token);
		    UserConfig.getInstance(context).save(context);
		}

	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// The download runs only when a user name is stored; the task runs asynchronously and this
		// method carries on routing without waiting for it.
		if (!TextUtils.isEmpty(UserConfig.getInstance(context).getUserName())) {
			QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(
					this, R.string.message_login_logining,
					R.string.message_login_success, false, downloadEndedListener);
			HashMap<String, Object> map = new HashMap<String, Object>();
			DlPedoData dlPedo = new DlPedoData();
			dlPedo.setUid(UserConfig.getInstance(context).getNewUID());
			dlPedo.setPassword(UserConfig.getInstance(context).getPassword());
			dlPedo.setGranu("day");
			dlPedo.setData_type("sport");
			DownloadSportDAO DownloadDAO = (DownloadSportDAO) DaoFactory
					.getInstance(this.getApplicationContext()).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
			String dateMax = DownloadDAO.getDateMax(UserConfig.getInstance(
					context).getUserName());
			// Resumes from the newest day already stored for this user: appending "0000" gives
			// midnight in the same yyyyMMddHHmm shape as the end time; with nothing stored, the
			// fixed start requests the whole history.
			if (dateMax != null) {
				dlPedo.setStartTime(dateMax + "0000");
			} else {
				dlPedo.setStartTime("197001010000");
			}
			Calendar cc = Calendar.getInstance();
			cc.setTime(new Date());
			// End time is today's yyyyMMdd plus "2359", the last minute of today, so today's
			// partial data is included.
			String endtime = TimeUtil.getDateStrDate(cc, "yyyyMMdd");
			endtime = endtime + "2359";
			dlPedo.setEndTime(endtime);
			// The request JSON is Base64-encoded and wrapped by Utils.getRequestMap under
			// "dlPedoData", the same name given to the task parameter.
			String dlLoad = Base64.encode(dlPedo.toJson().getBytes());
			map = Utils.getRequestMap("dlPedoData", dlLoad);
			QueryNetworkDataAsyncTask.QueryNetworkDataParam params = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
					"dlPedoData", map);
			task.execute(params);
		}

		// Seeding branch, taken when isFirst() is false: the base data table is dropped and
		// recreated before defaults are inserted, so its earlier rows are discarded.
		if (!UserConfig.getInstance(this).isFirst()) {
			mHelper = new DCSQLiteOpenHelper(this);
			db = mHelper.getWritableDatabase();
			mHelper.dropBaseDataTable(db);
			mHelper.createBaseDataTable(db);
			mHelper.close();
			WeightUserDAO weightUserDAO = (WeightUserDAO) DaoFactory
					.getInstance(this.getApplicationContext()).getDAO(DaoFactory.WEIGHT_USER_DATA);
			// Inserts ten default scale users with ids 0 to 9.
			for (int i = 0; i < 10; i++) {

				weightUserDAO.insert(new ElectronicScaleUserInfoEntity(i, 1));
			}
			UserConfig.getInstance(this).setFirstLogin(true);
			UserConfig.getInstance(this).save(this);
			try {
				// A 30 ms pause on the UI thread between the scale-user and clock inserts; an
				// interrupt is only logged.
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ClockDAO clockDAO = (ClockDAO) DaoFactory.getInstance(
					this.getApplicationContext()).getDAO(DaoFactory.CLOCK_DATA);
			for (int i = 1; i < 7; i++) {

				clockDAO.insert(new ClockEntity(i, 1));
			}
			UserConfig.getInstance(context).setSpalistConnect(true);
			UI.startSplsh(this);
			this.finish();
		} else {
			UserConfig.getInstance(this).setFirstLogin(false);
			UserConfig.getInstance(this).setConnectOk("YY");
			UserConfig.getInstance(this).save(this);
			// Routing by the intent's openid: equal to the stored QQ openId goes to main; present
			// with none stored opens login with openIdFlag 3; present but different opens login
			// with flag 2; absent goes to main. Example: stored "a", intent "b" fails the first
			// two tests and takes flag 2.
			if (openId != null && UserConfig.getInstance(context).getQqOpenId() != null && openId.equals(UserConfig.getInstance(context).getQqOpenId())) {
				UI.startMain(this);
			} else if (openId != null && UserConfig.getInstance(context).getQqOpenId() == null) {
				Intent intent = new Intent(context, Login_activity.class);
			    intent.putExtra("openIdFlag", 3);
				startActivity(intent);
			} else if (openId != null && !openId.equals(UserConfig.getInstance(context).getQqOpenId())) {
				Intent intent = new Intent(context,Login_activity.class);
				intent.putExtra("openIdFlag", 2);
				startActivity(intent);
			}  else {
				UI.startMain(this);
			}
			this.finish();
		}
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

	@Override
	protected void onDestroy() {
		ZeronerApplication application = (ZeronerApplication) getApplication();
		application.getScreenManager().removeActivity(this);
		super.onDestroy();
	}

}
