package com.telrevio.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.telrevio.TestSupport;
import com.telrevio.gps.dao.TrackDao;
import com.telrevio.gps.dao.TrackPointDao;
import com.telrevio.gps.moldel.Track;
import com.telrevio.gps.moldel.TrackPoint;
import com.telrevio.moldel.ClockEntity;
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
		TestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
		// first start, as LoadingActivity does it
		DCSQLiteOpenHelper open = DCSQLiteOpenHelper.getInstance(app);
		SQLiteDatabase db = open.getWritableDatabase();
		open.dropBaseDataTable(db);
		open.createBaseDataTable(db);
	}

	@Test
	public void newAlarmTakesLowestFreeSlotAndIsListedAsUsed() {
		ClockDAO dao = (ClockDAO) DaoFactory.getInstance(app).getDAO(DaoFactory.CLOCK_DATA);
		for (int i = 1; i < 7; i++) {
			dao.insert(new ClockEntity(i, 1));
		}
		int slot = dao.queryByField("FLAG", 1, "CLOCKID asc").get(0).getClockId();
		ClockEntity alarm = new ClockEntity();
		alarm.setHour(7);
		alarm.setMintune(30);
		alarm.setClockOpenFlag(1);
		alarm.setFlag(0);
		alarm.setWeek(0x41);
		dao.upClockSetting(slot, alarm);

		List<ClockEntity> used = dao.query(new String[] { "HOUR", "MINTUNE", "CLOCKID", "FLAG" },
				" FLAG = ? ", new String[] { "0" }, null, null, null, null);
		assertEquals(1, used.size());
		assertEquals(1, used.get(0).getClockId());
		assertEquals(30, used.get(0).getMintune());
		assertEquals(0x41, dao.query(1L).getWeek());
		assertEquals(2, dao.queryByField("FLAG", 1, "CLOCKID asc").get(0).getClockId());
	}

	@Test
	public void trackGetsGeneratedIdAndKeepsItOnUpdate() {
		TrackDao tracks = (TrackDao) DaoFactory.getInstance(app).getDAO(DaoFactory.TRACK_DATA);
		TrackPointDao points = (TrackPointDao) DaoFactory.getInstance(app).getDAO(DaoFactory.TRACKPOINT_DATA);
		tracks.insert(new Track("7", "old", 1000L, 0, 0, 0, 0, 0, 0, 0, 0));
		Track track = new Track("7", "run", 2000L, 0, 0, 0, 0, 0, 0, 0, 0);
		tracks.insert(track);
		track.setId(tracks.getId("run"));
		assertEquals(2, track.getId());
		for (int t = 2; t >= 1; t--) {
			TrackPoint p = new TrackPoint();
			p.setmBirthTime(t);
			p.setmSpeed(t * 1.5);
			p.setmSimpleID(track.getId());
			points.insert(p);
		}
		track.setmDistance(1.25);
		tracks.update(track);

		assertEquals(1.25, tracks.query(2).getmDistance(), 0.001);
		assertEquals("old", tracks.query(1).getmMoveID());
		List<TrackPoint> list = points.queryByField("SID", track.getId(), "T asc");
		assertEquals(1, list.get(0).getmBirthTime());
		assertEquals(3.0, list.get(1).getmSpeed(), 0.001);
	}
}
