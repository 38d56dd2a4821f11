/*
 * Exercises the SQLite tables that DCSQLiteOpenHelper builds, reading and writing them through the
 * DAOs from DaoFactory. The tests cover alarm slots, per-account downloaded days, upgrading an
 * older database, and track ids with their points. setUp resets the singletons and then drops and
 * recreates the base tables, so each test starts from freshly made tables. The helpers sportDay
 * and night build rows for the same day, 20240315, for whichever account is given.
 */
package com.telrevio.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.telrevio.TestSupport;
import com.telrevio.gps.dao.TrackDao;
import com.telrevio.gps.dao.TrackPointDao;
import com.telrevio.gps.moldel.Track;
import com.telrevio.gps.moldel.TrackPoint;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.moldel.Day_0x23;
import com.telrevio.moldel.DownloadEntity;
import com.telrevio.moldel.DwonloadScaleEntity;
import com.telrevio.moldel.SleepDataDownloadEntity;
import com.telrevio.sqlite.DCSQLiteOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The tables made from the models' annotations, written and read through the app's DAOs. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Resetting the singletons makes the getInstance calls below build new objects for this
		// test's application.
		TestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
		// first start, as LoadingActivity does it
		DCSQLiteOpenHelper open = DCSQLiteOpenHelper.getInstance(app);
		SQLiteDatabase db = open.getWritableDatabase();
		// Dropping before creating makes createBaseDataTable run on no existing tables.
		open.dropBaseDataTable(db);
		open.createBaseDataTable(db);
	}

	@Test
	public void newAlarmTakesLowestFreeSlotAndIsListedAsUsed() {
		ClockDAO dao = (ClockDAO) DaoFactory.getInstance(app).getDAO(DaoFactory.CLOCK_DATA);
		// Fills slots 1 to 6, each with FLAG 1, which this test treats as free.
		for (int i = 1; i < 7; i++) {
			dao.insert(new ClockEntity(i, 1));
		}
		// Ordered by CLOCKID ascending, the first free slot is 1.
		int slot = dao.queryByField("FLAG", 1, "CLOCKID asc").get(0).getClockId();
		ClockEntity alarm = new ClockEntity();
		alarm.setHour(7);
		alarm.setMintune(30);
		alarm.setClockOpenFlag(1);
		alarm.setFlag(0);
		alarm.setWeek(0x41);
		dao.upClockSetting(slot, alarm);

		// Only rows with FLAG 0 are in use, so just the new alarm in slot 1 should be listed.
		List<ClockEntity> used = dao.query(new String[] { "HOUR", "MINTUNE", "CLOCKID", "FLAG" },
				" FLAG = ? ", new String[] { "0" }, null, null, null, null);
		assertEquals(1, used.size());
		assertEquals(1, used.get(0).getClockId());
		assertEquals(30, used.get(0).getMintune());
		assertEquals(0x41, dao.query(1L).getWeek());
		// With slot 1 taken, the lowest free slot becomes 2.
		assertEquals(2, dao.queryByField("FLAG", 1, "CLOCKID asc").get(0).getClockId());
	}

	@Test
	public void downloadedDaysAreFoundAndUpdatedForTheirOwnAccountOnly() {
		DaoFactory daos = DaoFactory.getInstance(app);
		DownloadSportDAO sport = (DownloadSportDAO) daos.getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
		DownloadSleepDataDAO sleep = (DownloadSleepDataDAO) daos.getDAO(DaoFactory.SLEEP_DOWNLOAD_DATA);
		DownloadScaleDAO scale = (DownloadScaleDAO) daos.getDAO(DaoFactory.WEIGHT_DOWNLOAD_DATA);
		DialySportDAO daily = (DialySportDAO) daos.getDAO(DaoFactory.DIALOY_SPORT_DATA);
		SQLiteDatabase db = DCSQLiteOpenHelper.getInstance(app).getWritableDatabase();
		// Both accounts get identical rows for the same date, so any query that ignored the email
		// would also find Bob's.
		for (String email : new String[] { "ann", "bob" }) {
			sport.insertSport(sportDay(email, 1000));
			sleep.insertSport(night(email, 2.5f));
			ContentValues weighing = new ContentValues();
			weighing.put("YEAR", 2024);
			weighing.put("MONTH", 3);
			weighing.put("DAY", 15);
			weighing.put("DATE", "20240315");
			weighing.put("EMAIL", email);
			weighing.put("WEIGHT", 60);
			db.insert("TB_DOWNLOAD_SCALE", null, weighing);
			Day_0x23 day = new Day_0x23();
			day.setDate("202403150000");
			day.setEmail(email);
			day.setSporttime(10);
			daily.insertDay_0x23(day);
		}
		// a stored day and account are found; another day or account is not
		assertTrue(sport.queryDatabyDate("20240315", "ann"));
		assertFalse(sport.queryDatabyDate("20240316", "ann"));
		// A date that is stored but belongs to an unknown account must not be found.
		assertFalse(sport.queryDatabyDate("20240315", "eve"));
		assertTrue(sleep.queryDatabyDate("20240315", "bob"));
		assertFalse(sleep.queryDatabyDate("20240316", "bob"));
		assertTrue(scale.queryDatabyDate("20240315", "ann"));
		assertFalse(scale.queryDatabyDate("20240316", "ann"));

		// Ann's day changes; Bob's of the same date stays
		sport.updateDownData(sportDay("ann", 3000), "20240315", "ann");
		sport.updateDownDialySportTime("20240315", "ann", 45);
		sleep.updateDownData(night("ann", 4f), "20240315", "ann");
		scale.updateDownData(new DwonloadScaleEntity(), "20240315", "ann");
		daily.updateDialySportTime("202403150000", "ann", 45);
		assertEquals(3000, sport.queryDatabyDateStep("20240315", "ann"));
		assertEquals(1000, sport.queryDatabyDateStep("20240315", "bob"));
		// Only Ann's sport duration was set, to 45; Bob's sums to 0.
		assertEquals(45, sport.querySumDataMonth("SPORTDUA", "2024", "3", "15", "ann"));
		assertEquals(0, sport.querySumDataMonth("SPORTDUA", "2024", "3", "15", "bob"));
		assertEquals(4f, sleep.queryDeepsleeptimeData("ann", "2024", "3", "15"), 0.001);
		assertEquals(2.5f, sleep.queryDeepsleeptimeData("bob", "2024", "3", "15"), 0.001);
		assertEquals(60, scale.querySumData("WEIGHT", "2024", "3", "15", "bob"));
		assertEquals(45, daily.queryByField("EMAIL", "ann", null).get(0).getSporttime());
		assertEquals(10, daily.queryByField("EMAIL", "bob", null).get(0).getSporttime());
	}

	@Test
	public void upgradeFromAnOlderVersionRebuildsTheTables() throws Exception {
		// an older version's database, whose alarm table has no week column yet
		DCSQLiteOpenHelper.getInstance(app).close();
		app.deleteDatabase("SportsData_Iwown.sqlite.db");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("SportsData_Iwown.sqlite.db"), null);
		old.execSQL("CREATE TABLE TB_CLOCK (CLOCKID INTEGER PRIMARY KEY, HOUR INTEGER, MINTUNE INTEGER, FLAG INTEGER)");
		// Marks the hand-made file as version 10, so opening it through the helper runs its
		// upgrade path.
		old.setVersion(10);
		old.close();
		// Without this reset, getInstance would return the closed helper instead of opening the
		// replaced file.
		TestSupport.resetSingletons();
		DCSQLiteOpenHelper.getInstance(app);
		// Runs whatever was posted to the main looper before the DAOs are used.
		shadowOf(Looper.getMainLooper()).idle();

		ClockDAO dao = (ClockDAO) DaoFactory.getInstance(app).getDAO(DaoFactory.CLOCK_DATA);
		// The rebuilt alarm table holds six rows again, and unlike the old one it accepts a week
		// value.
		assertEquals(6, dao.queryAll(null).size());
		ClockEntity alarm = new ClockEntity();
		alarm.setHour(7);
		alarm.setMintune(30);
		alarm.setClockOpenFlag(1);
		alarm.setWeek(0x41);
		dao.upClockSetting(1, alarm);
		assertEquals(0x41, dao.query(1L).getWeek());
	}

	@Test
	public void trackGetsGeneratedIdAndKeepsItOnUpdate() {
		TrackDao tracks = (TrackDao) DaoFactory.getInstance(app).getDAO(DaoFactory.TRACK_DATA);
		TrackPointDao points = (TrackPointDao) DaoFactory.getInstance(app).getDAO(DaoFactory.TRACKPOINT_DATA);
		// Both tracks share "7". getId looks a track up by its second value, "run", which the
		// second insert stored as id 2.
		tracks.insert(new Track("7", "old", 1000L, 0, 0, 0, 0, 0, 0, 0, 0));
		Track track = new Track("7", "run", 2000L, 0, 0, 0, 0, 0, 0, 0, 0);
		tracks.insert(track);
		track.setId(tracks.getId("run"));
		assertEquals(2, track.getId());
		// Points are inserted with times 2 and then 1. Ordering by "T asc" must therefore put time
		// 1 first, with time 2 second at speed 2 × 1.5 = 3.0.
		for (int t = 2; t >= 1; t--) {
			TrackPoint p = new TrackPoint();
			p.setmBirthTime(t);
			p.setmSpeed(t * 1.5);
			p.setmSimpleID(track.getId());
			points.insert(p);
		}
		track.setmDistance(1.25);
		// The update must write to id 2 and leave track 1 ("old") unchanged.
		tracks.update(track);

		assertEquals(1.25, tracks.query(2).getmDistance(), 0.001);
		assertEquals("old", tracks.query(1).getmMoveID());
		List<TrackPoint> list = points.queryByField("SID", track.getId(), "T asc");
		assertEquals(1, list.get(0).getmBirthTime());
		assertEquals(3.0, list.get(1).getmSpeed(), 0.001);
	}

	private static DownloadEntity sportDay(String email, int steps) {
		DownloadEntity e = new DownloadEntity();
		e.setYear(2024);
		e.setMonth(3);
		e.setDay(15);
		e.setDate("20240315");
		e.setStep(steps);
		e.setEmail(email);
		return e;
	}

	private static SleepDataDownloadEntity night(String email, float deep) {
		SleepDataDownloadEntity e = new SleepDataDownloadEntity();
		e.setYear(2024);
		e.setMonth(3);
		e.setDay(15);
		e.setDate("20240315");
		e.setDeepSleepTime(deep);
		e.setEmail(email);
		return e;
	}
}
