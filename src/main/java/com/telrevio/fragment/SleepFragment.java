/*
 * Rebuilds the last five nights of sleep from locally stored step records, splits each night into
 * deep and light runs, saves per-day deep and light minutes, and charts the most recent night.
 * onCreate must run before onCreateView, because initView needs the DAOs and screen width it sets.
 * initView fills shared fields (list, sleepStatus, sleepStart, wakeUp and the totals). The
 * handler, the upload listener and the bar click listener later read those fields. After drawing,
 * unsent rows are uploaded; on success the fragment requests a sleep download, marks rows exported
 * and reports the last night to QQ health.
 */
package com.telrevio.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.telrevio.R;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DownloadSleepDataDAO;
import com.telrevio.dao.LocalSportDAO;
import com.telrevio.dao.SleepDuaDAO;
import com.telrevio.moldel.DateUtil;
import com.telrevio.moldel.LocalSport;
import com.telrevio.moldel.SleepDuration;
import com.telrevio.moldel.SleepEntity;
import com.telrevio.moldel.SleepStatusFlag;
import com.telrevio.moldel.UploadSleepData;
import com.telrevio.moldel.UserConfig;
import com.telrevio.network.Caller;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.util.Base64;
import com.telrevio.util.LogUtil;
import com.telrevio.util.TimeUtil;
import com.telrevio.util.Utils;
import com.telrevio.view.BarView;
import com.telrevio.view.SleepBottomData;
import com.telrevio.view.SleepDetailView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 睡眠数据fragment
 * 
 */
@SuppressLint("HandlerLeak")
public class SleepFragment extends BaseFragment {

	/**
	 * Root view inflated in onCreateView; the annotated widgets below are injected from it.
	 */
	private View v;

	@ViewInject(R.id.bar_step)
	private BarView mSleepView;

	@ViewInject(R.id.wakeup_time_end)
	private SleepBottomData wakeup_time;

	@ViewInject(R.id.sleep_time_start)
	private SleepBottomData sleepping_time;

	@ViewInject(R.id.deep_sleep_data)
	private SleepBottomData deep_dua;

	@ViewInject(R.id.light_sleep_data)
	private SleepBottomData light_dua;

	@ViewInject(R.id.detail_sleep_char)
	private SleepDetailView detialSleep;
	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;

	private DateUtil sleepStart;
	private DateUtil wakeUp;
	private int screenWidth;

	/**
	 * Records returned by the latest query in initView, which after the loop is the night ending
	 * today; barListener reads its first record as the chart's time origin.
	 */
	private ArrayList<LocalSport> list;
	/**
	 * Average steps per group of up to three records; each record counts as five minutes, so a
	 * full group is 15 minutes.
	 */
	private ArrayList<Float> data1 = new ArrayList<Float>();
	/**
	 * Pixel width of each run in sleepStatus, proportional to its share of totalSleepTime.
	 */
	private ArrayList<Integer> barWidth = new ArrayList<Integer>();
	private boolean deepSleepFlag = true;
	/**
	 * Deep or light runs of the night being processed; it is cleared on every pass, so after
	 * initView it holds only the last processed night.
	 */
	private ArrayList<SleepStatusFlag> sleepStatus = new ArrayList<SleepStatusFlag>();
	/**
	 * Minutes in the run currently being built.
	 */
	private int timeDuration;
	private int deepSleepTotal;
	private int lightSleepTotal;
	private int totalSleepTime;
	private LocalSportDAO sleepDAO;
	private SleepDuaDAO duaDAO;
	private Context mContext;
	/**
	 * Minutes from the first record to the end of the current group; a run's start offset is
	 * durationStart minus timeDuration.
	 */
	int durationStart = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		sleepDAO = (LocalSportDAO) DaoFactory.getInstance(getActivity().getApplicationContext()).getDAO(DaoFactory.LOCAL_SPORT_DATA);
		duaDAO = (SleepDuaDAO) DaoFactory.getInstance(getActivity().getApplicationContext()).getDAO(DaoFactory.SLEEP_DURATION_DATA);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_sleep, null);
		ViewUtils.inject(this, v);
		initView();
		return v;
	}

	private void initView() {
		mSleepView.setOnBarClickListener(barListener);
		mSleepView.setOnBarClickListenerUp(upListener);
		// k = 5 down to 1 covers five nights; each night runs from after 18:00 on today minus k to
		// before 18:00 on today minus (k - 1), so k = 1 ends today.
		for (int k = 5; k >= 1; k--) {
			String[] columns = { "EMAIL,FLAG,STEPS,YEAR,MONTH,DAY,HOUR,MINUTE" };
			DateUtil date = new DateUtil(new Date());
			date.addDay(-k);
			int yesterday = date.getDay();
			DateUtil date1 = new DateUtil(new Date());
			if (k != 1) {
				date1.addDay(-(k - 1));
			}
			int day = date1.getDay();
			// Day numbers are inlined while year and month are bound separately for each clause,
			// so a night that crosses a month boundary uses the correct month on each side.
			String selection = "(EMAIL=? AND FLAG=1 AND YEAR=? AND MONTH=? AND DAY=" + yesterday
					+ " AND HOUR>18) OR ( EMAIL=? AND FLAG=1 AND YEAR=? AND MONTH=? AND DAY="
					+ day + " AND HOUR<18)";
			String userName = UserConfig.getInstance(mContext).getUserName();
			String[] selectionArgs = { userName, date.getYear() + "", date.getMonth() + "", userName,
					date1.getYear() + "", date1.getMonth() + "" };

			list = (ArrayList<LocalSport>) sleepDAO.query(columns, selection, selectionArgs, null, null, null, null);
			LogUtil.i(list.size() + "///" + yesterday + "===" + day);
			sleepStatus.clear();
			data1.clear();
			timeDuration = 0;
			durationStart = 0;
			if (list.size() != 0) {
				sleepStart = new DateUtil(list.get(0).getYear(), list.get(0).getMonth(), list.get(0).getDay(), list.get(0)
						.getHour(), list.get(0).getMinute());
				// Only hour and minute of the last record are kept for the wake-up time.
				wakeUp = new DateUtil(list.get(list.size() - 1).getHour(), list.get(list.size() - 1).getMinute());
				int steps = 0;
				// average steps of every three records; the remainder forms the last group
				for (int i = 0;; i++) {
					steps += list.get(i).getSteps();
					if (i == list.size() - 1) {
						data1.add((float) steps / (i % 3 + 1));
						break;
					}
					if ((i + 1) % 3 == 0) {
						data1.add(steps / 3f);
						steps = 0;
					}
				}
				// Number of records in the last group, 1 to 3, used to give that group 5, 10 or 15
				// minutes.
				int lastDua = (list.size() - 1) % 3 + 1;
				// groups below this threshold count as deep sleep
				float sleepAVG = sleepDAO.querySleepAvg("STEPS", "1") * 0.3f;
				// Two-state run builder: a group that keeps the current state extends the run, and
				// a group that flips it closes the run into sleepStatus. Example: deep, deep, then
				// a two-record light group gives (30 min, deep, start 0) and (10 min, light, start
				// 30). A single group only sets the state and records nothing.
				for (int i = 0; i < data1.size(); i++) {
					int timeNumber = 0;
					if (i == 0) {
						if (data1.get(0) < sleepAVG) {
							deepSleepFlag = true;
						} else {
							deepSleepFlag = false;
						}
						// The first group always counts as 15 minutes and opens the first run.
						timeDuration = 15;
						durationStart = 15;
					} else {
						if (i == (data1.size() - 1)) {
							timeNumber = lastDua * 5;
						} else {
							timeNumber = 15;
						}
						if (data1.get(i) < sleepAVG && deepSleepFlag) {
							timeDuration += timeNumber;
							deepSleepFlag = true;
						} else if (data1.get(i) > sleepAVG && deepSleepFlag) {
							sleepStatus.add(new SleepStatusFlag(timeDuration, true, durationStart
									- timeDuration));
							timeDuration = timeNumber;
							deepSleepFlag = false;
						} else if (data1.get(i) > sleepAVG && !deepSleepFlag) {
							timeDuration += timeNumber;
							deepSleepFlag = false;
						} else if (data1.get(i) < sleepAVG && !deepSleepFlag) {
							sleepStatus.add(new SleepStatusFlag(timeDuration, false, durationStart
									- timeDuration));
							timeDuration = timeNumber;
							deepSleepFlag = true;
						}
						// The offset advances only after a closed run has taken its start from the
						// old value.
						durationStart += timeNumber;

						// The last group closes the open run; whether it is stored as deep or
						// light depends on the last group's own average.
						if (i == data1.size() - 1) {
							if (data1.get(i) < sleepAVG) {
								sleepStatus.add(new SleepStatusFlag(timeDuration, true, durationStart
										- timeDuration));
							} else {
								sleepStatus.add(new SleepStatusFlag(timeDuration, false, durationStart
										- timeDuration));
							}
						}
					}
				}

				deepSleepTotal = 0;
				lightSleepTotal = 0;
				totalSleepTime = 0;
				Iterator<SleepStatusFlag> iterator = sleepStatus.iterator();
				while (iterator.hasNext()) {
					SleepStatusFlag sleep = iterator.next();
					if (sleep.isDeepFlag()) {
						deepSleepTotal += sleep.getTime();
					} else {
						lightSleepTotal += sleep.getTime();
					}
					totalSleepTime += sleep.getTime();
				}
				// Only nights with recorded minutes are saved; the row is keyed by the waking day,
				// the same date used for the second query clause.
				if (deepSleepTotal != 0 || lightSleepTotal != 0) {
					DateUtil date5 = new DateUtil(new Date());
					if (k != 1) {
						date5.addDay(-(k - 1));
					}

					// An existing row for that day is updated in place with the converted flag
					// set; otherwise a new row is inserted. Both leave _uploaded at 0, so the day
					// is picked up by the upload in message 2.
					if (duaDAO.query_CONVERTED(UserConfig.getInstance(mContext).getUserName(),
							date5.getYear() + "", date5.getMonth() + "", date5.getDay() + "") > 0) {
						SleepDuration entity = new SleepDuration();
						entity.setEmail(UserConfig.getInstance(mContext).getUserName());
						entity.setYear(date5.getYear());
						entity.setMonth(date5.getMonth());
						entity.setDay(date5.getDay());
						entity.set_uploaded(0);
						entity.setDeepSleepTime(deepSleepTotal);
						entity.setLightSleepTime(lightSleepTotal);
						String date4 = date5.getSyyyyMMddDate();
						entity.setTime(date4 + "0000"); // timer
						entity.set_converted(1);
						duaDAO.upSleepData(UserConfig.getInstance(mContext).getUserName(), entity,
								entity.getYear() + "", entity.getMonth() + "", entity.getDay() + "");
					} else {
						SleepDuration entity = new SleepDuration();
						entity.setEmail(UserConfig.getInstance(mContext).getUserName());
						entity.setYear(date5.getYear());
						entity.setMonth(date5.getMonth());
						entity.setDay(date5.getDay());
						entity.set_uploaded(0);
						entity.setDeepSleepTime(deepSleepTotal);
						entity.setLightSleepTime(lightSleepTotal);
						String date4 = date5.getSyyyyMMddDate();
						entity.setTime(date4 + "0000"); // timer
						entity.set_converted(0);
						duaDAO.insert(entity);
					}
					LogUtil.i("总时间", deepSleepTotal + "++++++light" + lightSleepTotal + "=totals==" + totalSleepTime);
					// Totals are cleared for every earlier night, so after the loop only the night
					// ending today can leave non-zero totals for display and the QQ report.
					if (k != 1) {
						deepSleepTotal = 0;
						lightSleepTotal = 0;
						totalSleepTime = 0;
					}
				}
			}
		}
		// Uses the list from the last pass only; newAPI chooses measured times over the user's
		// configured bedtime and wake-up time.
		if (list.size() != 0) {
			if (ZeronerApplication.newAPI) {
				sleepping_time.setData(sleepStart.getHHmmDate());
				wakeup_time.setData(wakeUp.getHHmmDate());
			} else {
				sleepping_time.setData(UserConfig.getInstance(mContext).getNightSleepTime());
				wakeup_time.setData(UserConfig.getInstance(mContext).getMorningWakeupTime());
			}
		}

		barWidth.clear();
		for (SleepStatusFlag sleep : sleepStatus) {
			// Reached only when sleepStatus has runs of at least 5 minutes each, so totalSleepTime
			// is positive here.
			barWidth.add(sleep.getTime() * screenWidth / totalSleepTime);

		}
		// Minutes shown as hours with two decimals, e.g. 90 minutes gives "1.50H".
		deep_dua.setData(String.format("%.2fH", deepSleepTotal / 60f));
		light_dua.setData(String.format("%.2fH", lightSleepTotal / 60f));
		// Clears the chart before message 1 supplies the real bars.
		mSleepView.setDataList(new ArrayList<Integer>(), 100);
		// Just to refresh

		// -->异步
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {

				case 1: {
					ArrayList<SleepStatusFlag> sports = (ArrayList<SleepStatusFlag>) msg.obj;
					if (sports != null) {
						ArrayList<Integer> stepData = new ArrayList<Integer>();
						ArrayList<String> nonbott = new ArrayList<String>();
						// The first bar is labelled with the sleep start, the last with the
						// wake-up time, and the rest with a blank; deep runs are drawn 20 high and
						// light runs 15, with the maximum as the scale.
						for (int i = 0; i < sports.size(); i++) {
							if (i == 0) {
								nonbott.add(sleepStart.getHHmmDate());
							} else if (i == sports.size() - 1) {
								nonbott.add(wakeUp.getHHmmDate());
							} else {
								nonbott.add(" ");
							}
							if (sports.get(i).isDeepFlag()) {
								stepData.add(20);
							} else {
								stepData.add(15);
							}
						}
						mSleepView.setDataList(stepData, getMaxValue(stepData));
						mSleepView.setButtonTextAndWidth(nonbott, barWidth, sports);
					}
				}
					break;
				case 2: {// 上传
					// Uploads only when at least one row still has _uploaded = 0.
					int con = duaDAO.query_UPLOAD(UserConfig.getInstance(mContext).getUserName());
					if (con > 0) {
						QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(mContext,
								R.string.message_login_loading, R.string.message_login_success, false, uploadSleepDataListener);
						HashMap<String, Object> requestParams = new HashMap<String, Object>();

						UploadSleepData data = new UploadSleepData();
						data.setUid(UserConfig.getInstance(mContext).getNewUID());
						data.setPassword(UserConfig.getInstance(mContext).getPassword());
						ArrayList<SleepEntity> list = new ArrayList<SleepEntity>();
						List<SleepDuration> duas = getSleepDataList();
						for (SleepDuration dua : duas) {
							// Stored minutes are sent as hours.
							float deepsleep = dua.getDeepSleepTime() / 60f * 100.0f / 100.0f;
							float lightsleep = dua.getLightSleepTime() / 60f * 100.0f / 100.0f;
							list.add(new SleepEntity(dua.getTime(), deepsleep, lightsleep));
						}
						data.setDatas(list);

						// The JSON payload is Base64-encoded and wrapped by Utils.getRequestMap
						// under the udSleepData action.
						String str = Base64.encode(data.toJson().getBytes());
						requestParams = Utils.getRequestMap("udSleepData", str);

						QueryNetworkDataAsyncTask.QueryNetworkDataParam params = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
								"uploadSleepData", requestParams);
						task.execute(params);

					}

				}
					break;
				}
			};
		};
		// Hands sleepStatus to the handler as message 1; it runs alongside message 2, so drawing
		// and the upload start in no fixed order.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ArrayList<SleepStatusFlag> sports = sleepStatus;
					msg.what = 1;
					msg.obj = sports;

				} catch (Exception e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
		handler.sendEmptyMessage(2);
		// <--

	}

	/**
	 * Runs after the upload; result 0 triggers the download, marks the user's rows exported and
	 * then builds the QQ sleep report from the last night's fields.
	 */
	private QueryNetworkDataAsyncTask.OnTaskEndedListener uploadSleepDataListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {

		@Override
		public void onTaskEnded(int result) {
			if (result == 0) {
				downloadSleepData();
				duaDAO.updateExportFlag(UserConfig.getInstance(mContext).getUserName());
				// sleepStart stays null when none of the five queries returned records.
				if (sleepStart == null) {
					return; // no night in the last five days to report to QQ health
				}
				Calendar cal = Calendar.getInstance();
				cal.set(sleepStart.getYear(), sleepStart.getMonth() - 1, sleepStart.getDay(), sleepStart.getHour(),
						sleepStart.getMinute()); // month-1月份是从0开始的
				long calstr = cal.getTimeInMillis();

				// 以下为QQ运动上传
				HashMap<String, Object> qqSleepMap = new HashMap<String, Object>();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < sleepStatus.size(); i++) {
					SleepStatusFlag sleepflag = sleepStatus.get(i);
					LogUtil.i("startsleep" + sleepflag.getStartTime() + "sleep" + sleepflag.getTime());
					// Each run becomes "[epochSeconds,type]" with 3 for deep and 2 for light;
					// start offset 30 adds 1,800,000 ms before dividing by 1000. The trailing
					// comma is removed after the last entry.
					sb.append("[" + ((calstr + sleepflag.getStartTime() * 60 * 1000) / 1000) + ","
							+ (sleepflag.isDeepFlag() ? 3 : 2) + "]" + ",");
					if (i == sleepStatus.size() - 1) {
						sb.deleteCharAt(sb.length() - 1);
					}

				}
				qqSleepMap.put("access_token", UserConfig.getInstance(mContext).getQqToken());
				qqSleepMap.put("oauth_consumer_key", "YOUR_QQ_APP_ID");
				qqSleepMap.put("openid", UserConfig.getInstance(mContext).getQqOpenId());
				qqSleepMap.put("pf", "qzone");
				Calendar calend = Calendar.getInstance();
				calend.set(wakeUp.getYear(), wakeUp.getMonth() - 1, wakeUp.getDay(), wakeUp.getHour(),
						wakeUp.getMinute()); // month-1月份是从0开始的

				// Epoch seconds, cast to int when put in the map.
				long endstr = calend.getTimeInMillis() / 1000;
				long startstr = calstr / 1000;

				qqSleepMap.put("start_time", (int) startstr);
				qqSleepMap.put("end_time", (int) endstr);
				qqSleepMap.put("total_time", totalSleepTime);
				qqSleepMap.put("deep_sleep", deepSleepTotal);
				qqSleepMap.put("light_sleep", lightSleepTotal);
				qqSleepMap.put("awake_time", 0);
				qqSleepMap.put("detail", sb.toString());
				accessQQ(qqSleepMap); // 睡眠数据更新

			} else {
				return;
			}
		}
	};

	/**
	 * Rows whose _UPLOADED field is 0, i.e. not yet uploaded.
	 */
	private List<SleepDuration> getSleepDataList() {
		return duaDAO.queryByField("_UPLOADED", 0, null);
	}

	/**
	 * Slides the detail panel up by its own height over 500 ms and hides it.
	 */
	private BarView.onBarClickUpListener upListener = new BarView.onBarClickUpListener() {

		@Override
		public void onBarClickUP() {
			mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
			mHiddenAction.setDuration(500);
			detialSleep.startAnimation(mHiddenAction);
			detialSleep.setVisibility(View.GONE);

		}
	};

	/**
	 * data is the run length in minutes, flag marks deep sleep and startTime is the run's offset
	 * from the first record. Example: first record 22:40, offset 30, length 45 gives 1320 + 40 +
	 * 30 = 1390 minutes, so 23:10, and it ends at 1435 minutes, 23:55.
	 */
	private BarView.OnBarClickListener barListener = new BarView.OnBarClickListener() {

		@Override
		public void onBarClick(int data, boolean flag, int startTime) {

			mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			mShowAction.setDuration(500);
			detialSleep.startAnimation(mShowAction);
			detialSleep.setVisibility(View.VISIBLE);
			if (flag) {
				detialSleep.setSleepType(getString(R.string.deep_sleep));
			} else {
				detialSleep.setSleepType(getString(R.string.light_sleep));
			}
			if (list.size() != 0) {
				int min = list.get(0).getHour() * 60;
				int mins = min + list.get(0).getMinute() + startTime;
				DateUtil date = new DateUtil(mins / 60, mins % 60);
				detialSleep.setSleepStart(date.getHHmmDate());
				int minss = min + list.get(0).getMinute() + startTime + data;
				DateUtil date1 = new DateUtil(minss / 60, minss % 60);
				detialSleep.setSleepEnd(date1.getHHmmDate());
			}
		}
	};

	/**
	 * Requests sleep data from the latest stored date (with "0000" appended) or from 197001010000
	 * when none is stored, through 23:59 today; the query string is Base64-encoded and no end
	 * listener is set.
	 */
	private void downloadSleepData() {
		QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(mContext, R.string.message_login_logining,
				R.string.message_login_success, false, null);
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		StringBuffer sb = new StringBuffer();
		sb.append("uid=" + UserConfig.getInstance(mContext).getNewUID());
		sb.append("&password=" + UserConfig.getInstance(mContext).getPassword());
		DownloadSleepDataDAO sleepDownDAO = (DownloadSleepDataDAO) DaoFactory.getInstance(mContext).getDAO(DaoFactory.SLEEP_DOWNLOAD_DATA);
		String str = sleepDownDAO.getDateMax(UserConfig.getInstance(mContext).getUserName());
		if (str != null) {
			str = str + "0000";
			sb.append("&startTime=" + str);
		} else {
			sb.append("&startTime=197001010000");
		}
		Calendar cc = Calendar.getInstance();

		cc.setTime(new Date());

		String endtime = TimeUtil.getDateStrDate(cc, "yyyyMMdd");
		String endtimeEnd = endtime + "2359";

		sb.append("&endTime=" + endtimeEnd);
		String dlLoad = Base64.encode(sb.toString().getBytes());

		requestParams = Utils.getRequestMap("dlSleepData", dlLoad);
		QueryNetworkDataAsyncTask.QueryNetworkDataParam params = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
				"user_download_sleep_data", requestParams);
		task.execute(params);

	}

	// 以下为QQ运动上传
	private void accessQQ(final HashMap<String, Object> map) {
		// Sends the report as a GET request on a background thread; the response is only logged
		// and any exception is only printed.
		new Thread() {
			public void run() {
				super.run();
				String serverUrl = mContext.getString(R.string.server_url) + "/v3/health/report_sleep";
				String responseText;
				try {
					responseText = Caller.sendGetRequestQQsleep(serverUrl, map, "utf-8");

					LogUtil.i("APP", "QQsleep返回的信息" + responseText);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Returns the largest value as an int, or 0 for a null or empty list.
	 */
	public int getMaxValue(List<Integer> ls) {

		if (ls == null || ls.size() == 0) {

			return 0;
		}
		float max = ls.get(0);
		float min = ls.get(0);
		for (int i = 0; i < ls.size(); i++) {
			if (min > ls.get(i)) {
				min = ls.get(i);
			}
			if (max < ls.get(i)) {
				max = ls.get(i);
			}
		}
		return (int) max;
	}
}
