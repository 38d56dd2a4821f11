/*
 * Checks the health tab's sport views and their sync. Five-minute band records and day totals are
 * inserted through the DAOs and a MainActivity is built. The test then reads the step text, the
 * hourly and weekly charts (through ChartView's private data field), and the fragments it finds by
 * walking the fragment tree. The sync tests register and log in through QueryNetworkDataAsyncTask
 * against the stub server, then poll the download table. Each test resets singletons and creates
 * the base tables, and the two DAOs fetched in freshUser are shared by the tests and the helpers.
 */
package com.telrevio.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.db.chart.model.ChartEntry;
import com.db.chart.model.ChartSet;
import com.db.chart.view.ChartView;
import com.telrevio.MainActivity;
import com.telrevio.R;
import com.telrevio.StubServerRunner;
import com.telrevio.TestSupport;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DownloadSportDAO;
import com.telrevio.dao.LocalSportDAO;
import com.telrevio.moldel.DailySport;
import com.telrevio.moldel.DateUtil;
import com.telrevio.moldel.DownloadEntity;
import com.telrevio.moldel.LocalSport;
import com.telrevio.moldel.Login;
import com.telrevio.moldel.Register;
import com.telrevio.moldel.UserConfig;
import com.telrevio.sqlite.DCSQLiteOpenHelper;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Utils;
import com.telrevio.view.TitleBarView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import server.StubServer;

/** Today's sport and its trend charts from the DAO tables, and their upload and download through the server. */
@RunWith(RobolectricTestRunner.class)
public class SportTest {
	private Application app;
	/**
	 * Holds the band's five-minute records; minute() builds them for the signed-in user.
	 */
	private LocalSportDAO local;
	/**
	 * Holds one total per day; waitFor counts its rows to tell when a download has arrived.
	 */
	private DownloadSportDAO days;

	@Before
	public void freshUser() throws Exception {
		TestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
		// first start, as LoadingActivity does it
		DCSQLiteOpenHelper open = DCSQLiteOpenHelper.getInstance(app);
		open.createBaseDataTable(open.getWritableDatabase());
		local = (LocalSportDAO) DaoFactory.getInstance(app).getDAO(DaoFactory.LOCAL_SPORT_DATA);
		days = (DownloadSportDAO) DaoFactory.getInstance(app).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.endBackgroundWork();
	}

	@Test
	public void storedDaysShowAsTodayAndInWeekChart() throws Exception {
		// With false there is no server account: the name and password are only saved locally.
		login("13900006001", "pw6001", false);
		DateUtil today = new DateUtil();
		// Days back from today to this week's Monday. DAY_OF_WEEK is 1 for Sunday, so Monday (2)
		// gives 0, Tuesday gives 1 and Sunday gives (1 + 5) % 7 = 6.
		int monday = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// the band's five-minute records (yesterday's must not count) and its day totals of ten days
		local.insert(minute(day(-1), 8, 0, 999));
		local.insert(minute(today, 8, 0, 300));
		local.insert(minute(today, 8, 5, 200));
		local.insert(minute(today, 10, 0, 150));
		// Day i back gets 1000 + i steps, so a bar's value shows which day it came from.
		for (int i = 0; i < 10; i++) {
			days.insert(dayTotal(day(-i), 1000 + i));
		}
		DailySport live = new DailySport();
		live.setSteps(650);
		live.setDistance(480.5f);
		live.setCalorie(21.3f);
		live.setDaily_date(today.getYyyyMMddDate());
		// Today's live totals are stored as JSON in UserConfig; their 650 steps match the sum of
		// today's three records.
		UserConfig.getInstance(app).setDailySport(live.toJson());
		UserConfig.getInstance(app).save(app);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		assertEquals("650", ((TextView) main.findViewById(R.id.sportData_Text)).getText().toString());
		float[] hours = values((ChartView) main.findViewById(R.id.pic_view));
		// One entry per hour. The 8:00 and 8:05 records sum to 500 in hour 8, hour 10 holds 150
		// and the empty hour 9 is 0. Yesterday's 999 at 8:00 is left out.
		assertEquals(24, hours.length);
		assertEquals(500f, hours[8], 0.01);
		assertEquals(150f, hours[10], 0.01);
		assertEquals(0f, hours[9], 0.01);
		// a band record's broadcast counts today's five-minute records as sport time
		app.sendBroadcast(new Intent("com.telrevio.ACTION_MIN_SPORT_DATA"));
		idle();
		// Three records today at five minutes each give 15 minutes.
		assertEquals("15", UserConfig.getInstance(app).getDailyTime());

		// the health tab's history title opens the trends, steps first
		Fragment health = find(main, HealthFragment.class);
		((TitleBarView) health.getView().findViewById(R.id.title_bar)).getTitleRight().performClick();
		idle();
		// The steps page is looked up after the click, because the trends fragments exist only
		// once the title has been clicked.
		View steps = find(main, StepsFragment.class).getView();
		ViewGroup week = (ViewGroup) steps.findViewById(R.id.histogram_week_layout);
		float[] bars = values((ChartView) week.getChildAt(0));
		for (int i = 0; i < 7; i++) {
			int back = monday - i;
			// Bar i is i days after Monday, which is monday - i days back and holds 1000 plus
			// that. Bars after today have no total and show 0; on a Wednesday, for example, the
			// bars are 1002, 1001, 1000, then 0.
			assertEquals(back >= 0 ? 1000 + back : 0, bars[i], 0.01);
		}
		// after another trend tab, the week before still can be browsed to
		View tend = find(main, TendFragment.class).getView();
		tend.findViewById(R.id.tend_calories).performClick();
		// Switching to calories and back to steps comes before the browsing, so the browsing is
		// checked after a tab change.
		tend.findViewById(R.id.tend_steps).performClick();
		idle();
		// After the two presses the chart must show the week before. There a bar is monday + 7 - i
		// days back, and only days 0 to 9 have totals.
		for (int press = 0; press < 2; press++) {
			steps.findViewById(R.id.week_date_prev).performClick();
		}
		bars = values((ChartView) week.getChildAt(0));
		for (int i = 0; i < 7; i++) {
			int back = monday + 7 - i;
			assertEquals(back <= 9 ? 1000 + back : 0, bars[i], 0.01);
		}
	}

	@Test
	public void uploadThenDownloadAfterClearingBringsDaysBack() throws Exception {
		StubServer server = StubServerRunner.start();
		long uid = login("13900006002", "pw6002", true);
		// Two records two days back, 400 + 100 = 500 steps, and one record today with 250.
		local.insert(minute(day(-2), 9, 0, 400));
		local.insert(minute(day(-2), 9, 5, 100));
		local.insert(minute(day(0), 7, 30, 250));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		((SportFragment) find(main, SportFragment.class)).uploadData();
		// the upload is followed by a download of the day totals
		waitFor(2);
		// waitFor(2) waits for two downloaded day totals. By then all three records must be on the
		// server and none left with _UPLOADED 0.
		assertEquals(3, server.records("sport", uid).size());
		assertEquals(0, local.queryByField("_UPLOADED", 0, null).size());

		// Both tables are emptied so that only the server can bring the days back; a new
		// MainActivity is then built and the test waits for its download.
		DCSQLiteOpenHelper.getInstance(app).getWritableDatabase().delete("TB_V1", null, null);
		DCSQLiteOpenHelper.getInstance(app).getWritableDatabase().delete("TB_DOWNLOAD_SPORT", null, null);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(2);
		// Each day's total is the sum of its records: 500 two days back and 250 today.
		assertEquals(500, days.queryDatabyDateStep(day(-2).getSyyyyMMddDate(), "13900006002"));
		assertEquals(250, days.queryDatabyDateStep(day(0).getSyyyyMMddDate(), "13900006002"));
	}

	private static DateUtil day(int offset) {
		// A DateUtil moved offset days from today; a negative offset goes back.
		DateUtil d = new DateUtil();
		d.addDay(offset);
		return d;
	}

	private LocalSport minute(DateUtil d, int hour, int minute, int steps) {
		LocalSport s = new LocalSport();
		s.setYear(d.getYear());
		s.setMonth(d.getMonth());
		s.setDay(d.getDay());
		s.setHour(hour);
		s.setMinute(minute);
		s.setSteps(steps);
		s.setDistance(steps * 0.7f);
		s.setCalorie(steps * 0.04f);
		// Distance and calorie are derived from steps, and the timestamp is now plus hour × 60 +
		// minute.
		s.setTimestamp(System.currentTimeMillis() + hour * 60 + minute);
		// The email is the user name currently in UserConfig, so login must run before records are
		// built.
		s.setEmail(UserConfig.getInstance(app).getUserName());
		s.setDevice("B");
		return s;
	}

	private DownloadEntity dayTotal(DateUtil d, int steps) {
		DownloadEntity e = new DownloadEntity();
		e.setYear(d.getYear());
		e.setMonth(d.getMonth());
		e.setDay(d.getDay());
		e.setDate(d.getSyyyyMMddDate());
		e.setStep(steps);
		// Filed under the user name in UserConfig, like minute(); login must come first.
		e.setEmail(UserConfig.getInstance(app).getUserName());
		return e;
	}

	/** The user signed in; with register set, registered and signed in on the server first. */
	private long login(String name, String password, boolean register) throws Exception {
		UserConfig config = UserConfig.getInstance(app);
		if (register) {
			Register r = new Register();
			r.setUsername(name);
			r.setPassword(password);
			r.setNickname("Sport");
			r.setPlatform(2);
			run("register", "register#newRegister", r.toJson());
			Login l = new Login();
			l.setEmail(name);
			l.setPassword(password);
			run("login", "login", l.toJson());
		}
		config.setUserName(name);
		config.setPassword(password);
		config.save(app);
		// Returns the uid that UserConfig holds once the name and password are saved, after the
		// register and login requests when those were made.
		return config.getNewUID();
	}

	private void run(String url, String cmd, String json) throws Exception {
		// Blocks on the task's result for up to 20 seconds, with a TimeoutException beyond that.
		// It then drains the main looper so work the task posted there runs.
		new QueryNetworkDataAsyncTask(app, R.string.message_login_loading, R.string.message_login_success, false,
				null).execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam(url,
				Utils.getRequestMap(cmd, Base64.encode(json.getBytes("UTF-8"))))).get(20, TimeUnit.SECONDS);
		idle();
	}

	/** Lets the app's requests to the server run until the given number of days is stored locally. */
	private void waitFor(int dayCount) throws Exception {
		// At most 200 rounds of 50 ms. It returns even if the count never arrives, leaving the
		// assertions to fail.
		for (int i = 0; i < 200 && days.queryAll(null).size() < dayCount; i++) {
			idle();
			Thread.sleep(50);
		}
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static float[] values(ChartView chart) throws Exception {
		Field f = ChartView.class.getDeclaredField("data");
		f.setAccessible(true);
		// Only set 0 is read; each entry's value is copied in order.
		ChartSet set = ((List<ChartSet>) f.get(chart)).get(0);
		float[] v = new float[set.size()];
		for (int i = 0; i < v.length; i++) {
			v[i] = set.getEntries().get(i).getValue();
		}
		return v;
	}

	private static Fragment find(FragmentActivity activity, Class<?> type) {
		// Starts the depth-first search from the activity's top-level support fragments.
		return find(activity.getSupportFragmentManager().getFragments(), type);
	}

	private static Fragment find(List<Fragment> list, Class<?> type) {
		for (Fragment f : list == null ? java.util.Collections.<Fragment>emptyList() : list) {
			Fragment found = f == null ? null : type.isInstance(f) ? f : find(f.getChildFragmentManager().getFragments(), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void weekChartsLabelEachBarWithItsOwnDay() throws Exception {
		login("13900006003", "pw6003", false);
		DownloadEntity today = dayTotal(new DateUtil(), 1234);
		today.setCalos(56);
		today.setDist(789);
		today.setSportDua(42);
		days.insert(today);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		((TitleBarView) find(main, HealthFragment.class).getView().findViewById(R.id.title_bar)).getTitleRight().performClick();
		idle();
		int[] names = { R.string.common_week_repeat_sun, R.string.common_week_repeat_mon, R.string.common_week_repeat_tue,
				R.string.common_week_repeat_wes, R.string.common_week_repeat_thur, R.string.common_week_repeat_fir,
				R.string.common_week_repeat_sat };
		// DAY_OF_WEEK is 1 for Sunday, matching index 0 of names.
		String todayName = app.getString(names[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
		// steps, calories, distance and sport time: the bar under today's name holds today's total
		int[] tabs = { R.id.tend_steps, R.id.tend_calories, R.id.tend_distance, R.id.tend_time };
		Class<?>[] pages = { StepsFragment.class, CaloriesFragment.class, DistanceFragment.class, ClockFragment.class };
		float[] totals = { 1234, 56, 789, 42 };
		View tend = find(main, TendFragment.class).getView();
		// Each tab is clicked in turn and its own page's week chart is checked. Monday comes
		// first, the bar labelled with today holds that tab's stored total, and every other bar is
		// 0.
		for (int t = 0; t < tabs.length; t++) {
			tend.findViewById(tabs[t]).performClick();
			idle();
			ViewGroup week = (ViewGroup) find(main, pages[t]).getView().findViewById(R.id.histogram_week_layout);
			List<ChartEntry> bars = entries((ChartView) week.getChildAt(0));
			assertEquals(app.getString(R.string.common_week_repeat_mon), bars.get(0).getLabel());
			for (ChartEntry bar : bars) {
				assertEquals(bar.getLabel(), bar.getLabel().equals(todayName) ? totals[t] : 0, bar.getValue(), 0.01);
			}
		}
	}

	@Test
	public void closedMainScreenLeavesNoSportReceiver() throws Exception {
		login("13900006004", "pw6004", false);
		// setup runs create, start and resume; after that, exactly one receiver declared inside
		// SportFragment must be registered.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		assertEquals(1, sportReceivers());
		// After pause, stop and destroy, none of those receivers may remain registered.
		screen.pause().stop().destroy();
		idle();
		assertEquals(0, sportReceivers());
	}

	private int sportReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// Counts receivers whose class is nested in SportFragment, judged by the enclosing
			// class; receivers of other classes are ignored.
			n += w.getBroadcastReceiver().getClass().getEnclosingClass() == SportFragment.class ? 1 : 0;
		}
		return n;
	}

	private static List<ChartEntry> entries(ChartView chart) throws Exception {
		// Reads ChartView's private data field by reflection and returns set 0's entries, with
		// their labels.
		Field f = ChartView.class.getDeclaredField("data");
		f.setAccessible(true);
		return ((List<ChartSet>) f.get(chart)).get(0).getEntries();
	}
}
