/*
 * Fills the band records table with five-minute sleep records for a night and opens the sleep page
 * from the main screen's title popup. It then checks the shown start, wake-up, deep and light
 * totals, the stretch a touched bar reports, and the week chart. The sync tests start the stub
 * server, register a user, and poll until the page has sent the nights and filled the download
 * table. Every test drops and recreates the base tables and saves USER in UserConfig before any
 * activity is built.
 */
package com.telrevio.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.db.chart.model.ChartEntry;
import com.db.chart.model.ChartSet;
import com.db.chart.view.ChartView;
import com.telrevio.MainActivity;
import com.telrevio.R;
import com.telrevio.TestSupport;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DownloadSleepDataDAO;
import com.telrevio.dao.LocalSportDAO;
import com.telrevio.dao.SleepDuaDAO;
import com.telrevio.moldel.DateUtil;
import com.telrevio.StubServerRunner;
import com.telrevio.moldel.LocalSport;
import com.telrevio.moldel.SleepDataDownloadEntity;
import com.telrevio.moldel.SleepDuration;
import com.telrevio.moldel.UserConfig;
import com.telrevio.sqlite.DCSQLiteOpenHelper;
import com.telrevio.view.SleepBottomData;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The sleep page of the health tab: last night's parts from the band's sleep records, and their sync. */
@RunWith(RobolectricTestRunner.class)
public class SleepTest {
	/**
	 * The email of every record that night() writes, and the user the download queries in hours()
	 * ask for.
	 */
	private static final String USER = "13911117777";
	private Application app;
	/**
	 * Set by openSleepPage; text and data read their views from it, so they only work after a page
	 * has been opened.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
		// first start, as LoadingActivity does it
		DCSQLiteOpenHelper open = DCSQLiteOpenHelper.getInstance(app);
		// The drop comes first so that rows an earlier test inserted under the same USER are gone.
		open.dropBaseDataTable(open.getWritableDatabase());
		open.createBaseDataTable(open.getWritableDatabase());
		UserConfig config = UserConfig.getInstance(app);
		config.setUserName(USER);
		config.setPassword("sleep7");
		config.save(app);
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.endBackgroundWork();
	}

	@Test
	public void lastNightsRecordsGiveDeepAndLightTotals() {
		// 23:30 to 00:25 in 5-minute records, groups of three: still, moving, still, still
		night(1, 0, 0, 0, 20, 20, 20, 0, 0, 0, 0, 0, 0);
		openSleepPage();
		// Twelve records from 23:30, five minutes apart: the last one starts at 00:25, which shows
		// as the wake-up time.
		assertEquals("23:30", data(R.id.sleep_time_start));
		assertEquals("00:25", data(R.id.wakeup_time_end));
		// The still groups make nine records, 9 × 5 = 45 minutes = 0.75H deep. The moving group is
		// 3 × 5 = 15 minutes = 0.25H light.
		assertEquals("0.75H", data(R.id.deep_sleep_data));
		assertEquals("0.25H", data(R.id.light_sleep_data));
		// touching the last bar shows its stretch: deep sleep from 00:00
		View bars = main.findViewById(R.id.bar_step);
		// A touch one pixel inside the right edge, at a y of 1, lands on the last bar.
		bars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bars.getWidth() - 1, 1, 0));
		assertEquals(app.getString(R.string.deep_sleep), text(R.id.sleep_type));
		assertEquals("00:00", text(R.id.sleep_type_startTime));
		// The last stretch is six still records from 00:00 to 00:25, so it ends at 00:30, five
		// minutes after its last record.
		assertEquals("00:30", text(R.id.sleep_type_endTime));
	}

	@Test
	public void syncUploadsNightsAndDownloadFillsTheTable() throws Exception {
		StubServer server = StubServerRunner.start();
		long uid = TestSupport.register(app, USER, "sleep7");
		UserConfig config = UserConfig.getInstance(app);
		// Setting a QQ open id and token makes the page also send a health report; sleepReport
		// finds that report by its type and openid.
		config.setQqOpenId("openid-" + uid);
		config.setQqToken("token-" + uid);
		config.save(app);
		// The night two days back has six still records (30 minutes, 0.5 h deep) and four moving
		// ones (20 minutes, 0.333 h light).
		night(2, 0, 0, 0, 0, 0, 0, 30, 30, 30, 30);
		night(1, 0, 0, 0, 20, 20, 20, 0, 0, 0, 0, 0, 0);

		openSleepPage();
		DownloadSleepDataDAO dl = (DownloadSleepDataDAO) DaoFactory.getInstance(app).getDAO(DaoFactory.SLEEP_DOWNLOAD_DATA);
		// At most 200 rounds of 100 ms, until the report has reached the server and two nights are
		// in the download table. The assertions then fail instead of hanging if either never
		// comes.
		for (int i = 0; i < 200 && (sleepReport(server, uid) == null || dl.queryAll(null).size() < 2); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals(2, server.records("sleep", uid).size());
		// Here daysAgo 0 is last night, which ends today; daysAgo 1 is the night that ended
		// yesterday, the one inserted with night(2).
		assertEquals(0.75, hours(dl, 0, true), 0.001);
		assertEquals(0.25, hours(dl, 0, false), 0.001);
		assertEquals(0.5, hours(dl, 1, true), 0.001);
		assertEquals(0.333, hours(dl, 1, false), 0.001);
		// The report carries last night's deep sleep as 45, the same 45 minutes as 0.75 h.
		assertEquals("45", sleepReport(server, uid).get("deep_sleep"));
		// the trends page draws the downloaded nights
		main.findViewById(R.id.widgets_title_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.histogram_week_layout)).getChildCount());
	}

	/** The QQ health sleep report of this user that reached the server. */
	private static Map<String, Object> sleepReport(StubServer server, long uid) {
		// Scans every report. It returns null when none matches, which the polling loop reads as
		// "not sent yet".
		for (Map<String, Object> r : server.reports()) {
			if ("sleep".equals(r.get("type")) && ("openid-" + uid).equals(r.get("openid"))) {
				return r;
			}
		}
		return null;
	}

	/** Deep or light hours of the downloaded night that ended daysAgo days ago. */
	private float hours(DownloadSleepDataDAO dl, int daysAgo, boolean deep) {
		// A downloaded night is looked up by the date it ended, with year, month and day passed as
		// decimal strings.
		DateUtil d = new DateUtil();
		d.addDay(-daysAgo);
		String y = "" + d.getYear(), m = "" + d.getMonth(), day = "" + d.getDay();
		return deep ? dl.queryDeepsleeptimeData(USER, y, m, day) : dl.queryLightsleeptimeData(USER, y, m, day);
	}

	/** Sleep records (FLAG 1) of the night ending daysAgo - 1 days ago, from 23:30 on, one each 5 minutes. */
	private void night(int daysAgo, int... steps) {
		LocalSportDAO dao = (LocalSportDAO) DaoFactory.getInstance(app).getDAO(DaoFactory.LOCAL_SPORT_DATA);
		// Starts at today's 23:30 and is then moved back daysAgo days.
		DateUtil t = new DateUtil(new DateUtil().getYear(), new DateUtil().getMonth(), new DateUtil().getDay(), 23, 30);
		t.addDay(-daysAgo);
		for (int s : steps) {
			LocalSport r = new LocalSport();
			r.setEmail(USER);
			r.setFlag(1);
			r.setSteps(s);
			r.setYear(t.getYear());
			r.setMonth(t.getMonth());
			r.setDay(t.getDay());
			r.setHour(t.getHour());
			r.setMinute(t.getMinute());
			dao.insert(r);
			// Each record adds five minutes through the DateUtil constructor. The assertions
			// expect 23:55 + 5 to carry over to 00:00 of the next day.
			t = new DateUtil(t.getYear(), t.getMonth(), t.getDay(), t.getHour(), t.getMinute() + 5);
		}
	}

	/** Main screen, the title's menu, then "sleep". */
	private void openSleepPage() {
		// Builds a new MainActivity on every call. The popup is the latest one the application
		// shadow has seen after the title button click.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.widgets_title_btn_right).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.to_sleep_activity).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private String data(int id) {
		// Reads the value that SleepBottomData holds, not a TextView's text.
		return ((SleepBottomData) main.findViewById(id)).getData();
	}

	@Test
	public void nightsOfEarlierMonthsStayOutOfLastNight() {
		// a night a month before, on the same day numbers, moving all the time
		night(1, 20, 20, 20, 20, 20, 20);
		// Moves every row of TB_V1 one month back. Month m becomes (m + 10) % 12 + 1, so 3 becomes
		// 2 and 1 becomes 12. The year drops by one only when the month was 1, because (MONTH = 1)
		// is 1 or 0 in SQLite.
		DCSQLiteOpenHelper.getInstance(app).getWritableDatabase()
				.execSQL("UPDATE TB_V1 SET YEAR = YEAR - (MONTH = 1), MONTH = (MONTH + 10) % 12 + 1");
		night(1, 0, 0, 0, 20, 20, 20, 0, 0, 0, 0, 0, 0);
		openSleepPage();
		// The same start and totals as for a lone night: the shifted rows share the day numbers
		// but must not be counted in.
		assertEquals("23:30", data(R.id.sleep_time_start));
		assertEquals("0.75H", data(R.id.deep_sleep_data));
		assertEquals("0.25H", data(R.id.light_sleep_data));
	}

	@Test
	public void pageMadeAgainSizesItsBarsByTheNightShown() {
		night(1, 0, 0, 0, 20, 20, 20);
		openSleepPage();
		// the rest of the night comes in, and the page's view is made again
		DCSQLiteOpenHelper.getInstance(app).getWritableDatabase().delete("TB_V1", null, null);
		night(1, 0, 0, 0, 20, 20, 20, 0, 0, 0, 0, 0, 0);
		Fragment sleep = find(main.getSupportFragmentManager().getFragments(), SleepFragment.class);
		// A detach, a drain and then an attach make the fragment build its view again from the
		// larger night.
		sleep.getFragmentManager().beginTransaction().detach(sleep).commit();
		shadowOf(Looper.getMainLooper()).idle();
		sleep.getFragmentManager().beginTransaction().attach(sleep).commit();
		shadowOf(Looper.getMainLooper()).idle();
		// deep 15, light 15 and deep 30 minutes: three fifths along lies the last stretch
		View bars = main.findViewById(R.id.bar_step);
		bars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bars.getWidth() * 0.6f, 1, 0));
		assertEquals(app.getString(R.string.deep_sleep), text(R.id.sleep_type));
		// The touch point is a fraction of the width: 0.6 × 60 minutes = 36, which falls inside
		// the deep stretch that starts at minute 30, 00:00.
		assertEquals("00:00", text(R.id.sleep_type_startTime));
	}

	@Test
	public void olderNightUploadsWithNoNightInTheLastFiveDays() throws Exception {
		StubServer server = StubServerRunner.start();
		// Uses a username of its own; the records this test reads are filed under it.
		long uid = TestSupport.register(app, "13911117778", "sleep7");
		SleepDuaDAO duas = (SleepDuaDAO) DaoFactory.getInstance(app).getDAO(DaoFactory.SLEEP_DURATION_DATA);
		DateUtil d = new DateUtil();
		d.addDay(-10);
		SleepDuration old = new SleepDuration();
		old.setEmail("13911117778");
		old.setYear(d.getYear());
		old.setMonth(d.getMonth());
		old.setDay(d.getDay());
		// The time is the date string followed by 0000.
		old.setTime(d.getSyyyyMMddDate() + "0000");
		old.setDeepSleepTime(60);
		old.setLightSleepTime(30);
		duas.insertStu(old);

		openSleepPage();
		// Polls until the DAO's query_UPLOAD count for this user reaches zero, at most 200 rounds
		// of 100 ms.
		for (int i = 0; i < 200 && duas.query_UPLOAD("13911117778") > 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// Exactly one night is recorded for this user on the server, even though no night falls in
		// the last five days.
		assertEquals(1, server.records("sleep", uid).size());
		assertEquals(0, duas.query_UPLOAD("13911117778"));
	}

	@Test
	public void weekChartLabelsEachNightWithItsOwnDay() throws Exception {
		// a user of their own: the uid an earlier test signed in with stays stored, and the start downloads that
		// account's nights under the user signed in
		UserConfig.getInstance(app).setUserName("13911117779");
		// One downloaded night dated today, with deep time 2. This user has no other night.
		DateUtil d = new DateUtil();
		SleepDataDownloadEntity today = new SleepDataDownloadEntity();
		today.setEmail("13911117779");
		today.setYear(d.getYear());
		today.setMonth(d.getMonth());
		today.setDay(d.getDay());
		today.setDate(d.getSyyyyMMddDate());
		today.setDeepSleepTime(2);
		today.setLightSleepTime(5);
		((DownloadSleepDataDAO) DaoFactory.getInstance(app).getDAO(DaoFactory.SLEEP_DOWNLOAD_DATA)).insert(today);
		openSleepPage();
		main.findViewById(R.id.widgets_title_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int[] names = { R.string.common_week_repeat_sun, R.string.common_week_repeat_mon, R.string.common_week_repeat_tue,
				R.string.common_week_repeat_wes, R.string.common_week_repeat_thur, R.string.common_week_repeat_fir,
				R.string.common_week_repeat_sat };
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes names,
		// which starts at Sunday.
		String todayName = app.getString(names[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
		// ChartView keeps its sets in a private field named data, so the field is read by
		// reflection; set 0 is taken as the deep set.
		Field f = ChartView.class.getDeclaredField("data");
		f.setAccessible(true);
		ChartView chart = (ChartView) ((ViewGroup) main.findViewById(R.id.histogram_week_layout)).getChildAt(0);
		List<ChartEntry> deep = ((List<ChartSet>) f.get(chart)).get(0).getEntries();
		// The week starts on Monday. Only the entry labelled with today's name may hold 2; every
		// other entry must be 0.
		assertEquals(app.getString(R.string.common_week_repeat_mon), deep.get(0).getLabel());
		for (ChartEntry night : deep) {
			assertEquals(night.getLabel(), night.getLabel().equals(todayName) ? 2 : 0, night.getValue(), 0.01);
		}
	}

	private static Fragment find(List<Fragment> list, Class<?> type) {
		for (Fragment f : list == null ? java.util.Collections.<Fragment>emptyList() : list) {
			// Depth-first through each fragment's child fragments, skipping null lists and null
			// entries. It returns the first instance of type, or null if there is none.
			Fragment found = f == null ? null : type.isInstance(f) ? f : find(f.getChildFragmentManager().getFragments(), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
