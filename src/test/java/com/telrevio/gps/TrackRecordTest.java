package com.telrevio.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telrevio.R;
import com.telrevio.StubServerRunner;
import com.telrevio.activity.HardwareUpdateActivityTest;
import com.telrevio.activity.MapActivity;
import com.telrevio.activity.MapFragmentActivity;
import com.telrevio.activity.MapHistoryActivity;
import com.telrevio.bluebooth.BandStandIn;
import com.telrevio.dao.DaoFactory;
import com.telrevio.gps.dao.TrackDao;
import com.telrevio.gps.dao.TrackPointDao;
import com.telrevio.gps.moldel.Track;
import com.telrevio.gps.moldel.TrackPoint;
import com.telrevio.gps.service.MyLocationManager;
import com.telrevio.gps.service.TrackRecordService;
import com.telrevio.moldel.UserConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;
import server.StubServer;

/** GPS sport: a run of fixes is recorded as a track with its distance and time, uploaded, and the history lists it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TrackRecordTest {

	@Test
	public void fixesMakeAStoredTrackThatTheHistoryLists() throws Exception {
		BandStandIn.firstStart();
		// Clears the static instance so the location manager is built again in this test's
		// application rather than kept from an earlier test.
		Field location = MyLocationManager.class.getDeclaredField("instance");
		location.setAccessible(true);
		location.set(null, null);
		Context app = RuntimeEnvironment.getApplication();
		// Fine location is granted before any screen or service is built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// signed in with a profile (its weight counts for the calories)
		UserConfig.getInstance(app).setUserInfo("{\"height\":\"175\",\"weight\":\"70\"}");
		// The stub server is up before signing in, which goes through it.
		final StubServer server = StubServerRunner.start();
		HardwareUpdateActivityTest.signIn(app, "13900000413");
		// The signed-in user's id, used below to find the uploaded track.
		final long uid = UserConfig.getInstance(app).getNewUID();

		// the sport type is chosen first (run)
		Robolectric.buildActivity(MapActivity.class).setup().get().findViewById(R.id.map_type_run).performClick();
		ActivityController<MapFragmentActivity> screen = Robolectric.buildActivity(MapFragmentActivity.class).create();
		// the service the screen starts is up before its pages are (as the system orders it)
		Intent start = shadowOf(screen.get()).getNextStartedService();
		Robolectric.buildService(TrackRecordService.class, start).create().startCommand(0, 1);
		screen.start().postCreate(null).resume().visible();
		// The looper is paused, so posted start-up work runs only here, before the first fix.
		ShadowLooper.idleMainLooper();

		// six fixes 30 m apart (0.00027 degrees of latitude), 2 s apart: 150 m in 10 s. The track's
		// times come from the wall clock, so the test waits them out.
		for (int i = 0; i <= 5; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			// 0.00027° of latitude is about 29.9 m here; five gaps make about 149.5 m, which is
			// 0.15 km within the tolerance.
			fix.setLatitude(22.5 + i * 0.00027);
			fix.setLongitude(113.9);
			fix.setAccuracy(5);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).simulateLocation(fix);
			// Runs five seconds of looper time so delayed work after each fix is done; the wall
			// clock does not move with it.
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			if (i < 5) {
				// Only between fixes: five sleeps of 2 s give the 10 s duration, and a sixth would
				// stretch it.
				Thread.sleep(2000);
			}
		}
		// the live figures moved with the fixes and the clock
		assertEquals(0.15, Double.parseDouble(((TextView) screen.get().findViewById(R.id.distance)).getText().toString()), 0.005);
		assertEquals(0.15, Double.parseDouble(((TextView) screen.get().findViewById(R.id.gps_page_two_distance)).getText().toString()), 0.005);
		assertNotEquals("00:00:00", ((TextView) screen.get().findViewById(R.id.gps_page_two_time)).getText().toString());
		// The track is read back only after the over button's click has run.
		screen.get().findViewById(R.id.over).performClick();
		ShadowLooper.idleMainLooper();

		List<Track> tracks = ((TrackDao) DaoFactory.getInstance(app).getDAO(DaoFactory.TRACK_DATA)).queryAll("START_TIME desc");
		assertEquals(1, tracks.size());
		assertEquals(0.15, tracks.get(0).getmDistance(), 0.005);
		// 10 s of sleeps, with 1 s allowed for the looper work between them.
		assertEquals(10, tracks.get(0).getmDuration(), 1);
		// 2 is the type for a run, the same type track() below stores.
		assertEquals(2, tracks.get(0).getmSportsType());

		// the finished track is uploaded
		BandStandIn.waitFor(() -> server.records("tracks", uid).size() == 1);
		// The JSON number may come back as an integer or a double, hence Number.
		assertEquals(0.15, ((Number) ((Map<?, ?>) server.records("tracks", uid).get(0)).get("distance")).doubleValue(), 0.005);

		MapHistoryActivity history = Robolectric.buildActivity(MapHistoryActivity.class).setup().get();
		assertEquals(1, ((ListView) history.findViewById(R.id.listview)).getAdapter().getCount());
		// its row opens the track's figures and chart (posted 2 s after the tap)
		ListView list = (ListView) history.findViewById(R.id.listview);
		// A fresh row view stands in for the tapped view; position and id are 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowLooper.idleMainLooper();
		// Real time past the 2 s delay with half a second to spare; the next idle runs what became
		// due.
		Thread.sleep(2500);
		ShadowLooper.idleMainLooper();
		assertEquals(0.15, Double.parseDouble(((TextView) history.findViewById(R.id.gps_page_three_distance)).getText().toString()), 0.005);
	}

	@Test
	public void aPausedRunGoesOnRecordingAndEndsShowingItsTime() throws Exception {
		ActivityController<MapFragmentActivity> screen = openRun();
		// The first fix is the start point; distance counts from here.
		fix(22.5);
		// paused and gone on with: the fixes come again, 30 m apart and 2 s apart
		screen.get().findViewById(R.id.goon).performClick();
		ShadowLooper.idleMainLooper();
		screen.get().findViewById(R.id.goon).performClick();
		ShadowLooper.idleMainLooper();
		for (int i = 1; i <= 2; i++) {
			Thread.sleep(2000);
			fix(22.5 + i * 0.00027);
		}
		// Two 30 m gaps, about 59.8 m, shown as 0.06 km.
		assertEquals(0.06, Double.parseDouble(((TextView) screen.get().findViewById(R.id.distance)).getText().toString()), 0.005);

		// finished just after a tick of the clock shown: the time stays as the run ended
		TextView time = (TextView) screen.get().findViewById(R.id.gps_page_two_time);
		String shown = time.getText().toString();
		// Waits at most 150 × 10 ms = 1.5 s for the shown time to tick, so the finish lands just
		// after a tick.
		for (int i = 0; i < 150 && time.getText().toString().equals(shown); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		screen.get().findViewById(R.id.over).performClick();
		ShadowLooper.idleMainLooper();
		String ended = time.getText().toString();
		// Longer than one tick of the shown seconds, so a clock still running would have changed
		// it.
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertNotEquals("00:00:00", ended);
		assertEquals(ended, time.getText().toString());
		// The screen's controller does not end the service, so it is destroyed by hand.
		screen.pause().stop().destroy();
		service.destroy();
	}

	@Test
	public void aRunWhoseScreenGoesLetsItsWakeLockGo() throws Exception {
		ActivityController<MapFragmentActivity> screen = openRun();
		fix(22.5);
		// The wake lock made most recently is held once a fix is in.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// the system ends the screen (not its Finish button); the service it stops goes with it
		screen.pause().stop().destroy();
		service.destroy();
		// With both the screen and the service gone, that same lock is no longer held.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void theHistoryLabelsRowsByTheirDateAndOpensOneWithoutPoints() throws Exception {
		BandStandIn.firstStart();
		Context app = RuntimeEnvironment.getApplication();
		TrackDao tracks = (TrackDao) DaoFactory.getInstance(app).getDAO(DaoFactory.TRACK_DATA);
		Calendar day = Calendar.getInstance();
		track(tracks, day.getTimeInMillis(), true);
		day.add(Calendar.DAY_OF_MONTH, -1);
		track(tracks, day.getTimeInMillis(), true);
		// four years back: the same day numbers (a 29 February too); the first ended before its first fix
		day = Calendar.getInstance();
		// Same day numbers as the first two rows, so the labels must go by the whole date, not the
		// day number alone.
		day.add(Calendar.YEAR, -4);
		track(tracks, day.getTimeInMillis(), false);
		day.add(Calendar.DAY_OF_MONTH, -1);
		track(tracks, day.getTimeInMillis(), true);

		ActivityController<MapHistoryActivity> screen = Robolectric.buildActivity(MapHistoryActivity.class).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.listview);
		String[] days = new String[4];
		// Rows come newest first: index 0 is today, 3 is four years and a day back.
		for (int i = 0; i < 4; i++) {
			days[i] = ((Button) list.getAdapter().getView(i, null, list).findViewById(R.id.head_point)).getText().toString();
		}
		assertEquals(app.getString(R.string.health_today), days[0]);
		assertEquals(app.getString(R.string.map_gps_yesterday), days[1]);
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), days[2]);
		// day now holds the fourth track's date, a day before four years back.
		assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), days[3]);

		// the track without points opens (its figures posted 2 s after the tap), nothing failing on the way
		Failures failures = new Failures();
		EventBus.getDefault().register(failures);
		// Row 2 is the track stored without points.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		ShadowLooper.idleMainLooper();
		Thread.sleep(2500);
		ShadowLooper.idleMainLooper();
		EventBus.getDefault().unregister(failures);
		// Compared with an empty list so any caught throwable shows in the failure message.
		assertEquals(new ArrayList<Throwable>(), failures.caught);
		// 0.5 is the distance track() stores, shown though the track has no points.
		assertEquals(0.5, Double.parseDouble(((TextView) screen.get().findViewById(R.id.gps_page_three_distance)).getText().toString()), 0.005);
		screen.pause().stop().destroy();
	}

	/** What the event bus caught thrown by a screen's handler. */
	public static class Failures {
		final List<Throwable> caught = new ArrayList<Throwable>();

		/**
		 * EventBus finds the handler by this public onEvent name, so it must stay public and keep
		 * the name.
		 */
		public void onEvent(SubscriberExceptionEvent event) {
			caught.add(event.throwable);
		}
	}

	/**
	 * Set by openRun so each test can destroy the service after its screen.
	 */
	private ServiceController<TrackRecordService> service;

	/** The GPS screen of a run, with a profile (its weight counts for the calories); its service is up before its pages. */
	private ActivityController<MapFragmentActivity> openRun() throws Exception {
		BandStandIn.firstStart();
		Field location = MyLocationManager.class.getDeclaredField("instance");
		location.setAccessible(true);
		location.set(null, null);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		UserConfig.getInstance(app).setUserInfo("{\"height\":\"175\",\"weight\":\"70\"}");
		Robolectric.buildActivity(MapActivity.class).setup().get().findViewById(R.id.map_type_run).performClick();
		ActivityController<MapFragmentActivity> screen = Robolectric.buildActivity(MapFragmentActivity.class).create();
		service = Robolectric.buildService(TrackRecordService.class, shadowOf(screen.get()).getNextStartedService()).create().startCommand(0, 1);
		screen.start().postCreate(null).resume().visible();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/** A GPS fix at that latitude, longitude 113.9, and 5 s of the phone's clock. */
	private static void fix(double latitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(113.9);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Five seconds of looper time; the wall clock the fix times use is not moved.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
	}

	/** A stored run of 0.5 km started then, with two points or none. */
	private static void track(TrackDao tracks, long start, boolean points) {
		// The start time as text names the track, so each start must differ; getId finds the row
		// by it.
		String moveId = String.valueOf(start);
		// Ends 300 000 ms (5 minutes) after it starts; 0.5 is its distance in km.
		Track track = new Track("0", moveId, start, start + 300000, 300, 0.5, 7, 30, 6, 10, 0);
		track.setmSportsType(2);
		tracks.insert(track);
		if (points) {
			TrackPointDao dots = (TrackPointDao) DaoFactory.getInstance(RuntimeEnvironment.getApplication()).getDAO(DaoFactory.TRACKPOINT_DATA);
			for (int i = 0; i < 2; i++) {
				TrackPoint point = new TrackPoint();
				// Coordinates in millionths of a degree: 22.5° and 0.0045° north of it, about 0.5
				// km, in line with the stored distance.
				point.mLatitude = 22500000 + i * 4500;
				point.mLongitude = 113900000;
				// The points refer to the track's row id, which exists only after the insert
				// above.
				point.setmSimpleID(tracks.getId(moveId));
				dots.insert(point);
			}
		}
	}
}
