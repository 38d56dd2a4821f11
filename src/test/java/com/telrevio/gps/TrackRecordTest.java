package com.telrevio.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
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
import com.telrevio.gps.moldel.Track;
import com.telrevio.gps.service.MyLocationManager;
import com.telrevio.gps.service.TrackRecordService;
import com.telrevio.moldel.UserConfig;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** GPS sport: a run of fixes is recorded as a track with its distance and time, uploaded, and the history lists it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TrackRecordTest {

	@Test
	public void fixesMakeAStoredTrackThatTheHistoryLists() throws Exception {
		BandStandIn.firstStart();
		Field location = MyLocationManager.class.getDeclaredField("instance");
		location.setAccessible(true);
		location.set(null, null);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// signed in with a profile (its weight counts for the calories)
		UserConfig.getInstance(app).setUserInfo("{\"height\":\"175\",\"weight\":\"70\"}");
		final StubServer server = StubServerRunner.start();
		HardwareUpdateActivityTest.signIn(app, "13900000413");
		final long uid = UserConfig.getInstance(app).getNewUID();

		// the sport type is chosen first (run)
		Robolectric.buildActivity(MapActivity.class).setup().get().findViewById(R.id.map_type_run).performClick();
		ActivityController<MapFragmentActivity> screen = Robolectric.buildActivity(MapFragmentActivity.class).create();
		// the service the screen starts is up before its pages are (as the system orders it)
		Intent start = shadowOf(screen.get()).getNextStartedService();
		Robolectric.buildService(TrackRecordService.class, start).create().startCommand(0, 1);
		screen.start().postCreate(null).resume().visible();
		ShadowLooper.idleMainLooper();

		// six fixes 30 m apart (0.00027 degrees of latitude), 2 s apart: 150 m in 10 s. The track's
		// times come from the wall clock, so the test waits them out.
		for (int i = 0; i <= 5; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(22.5 + i * 0.00027);
			fix.setLongitude(113.9);
			fix.setAccuracy(5);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).simulateLocation(fix);
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			if (i < 5) {
				Thread.sleep(2000);
			}
		}
		// the live figures moved with the fixes and the clock
		assertEquals(0.15, Double.parseDouble(((TextView) screen.get().findViewById(R.id.distance)).getText().toString()), 0.005);
		assertEquals(0.15, Double.parseDouble(((TextView) screen.get().findViewById(R.id.gps_page_two_distance)).getText().toString()), 0.005);
		assertNotEquals("00:00:00", ((TextView) screen.get().findViewById(R.id.gps_page_two_time)).getText().toString());
		screen.get().findViewById(R.id.over).performClick();
		ShadowLooper.idleMainLooper();

		List<Track> tracks = ((TrackDao) DaoFactory.getInstance(app).getDAO(DaoFactory.TRACK_DATA)).queryAll("START_TIME desc");
		assertEquals(1, tracks.size());
		assertEquals(0.15, tracks.get(0).getmDistance(), 0.005);
		assertEquals(10, tracks.get(0).getmDuration(), 1);
		assertEquals(2, tracks.get(0).getmSportsType());

		// the finished track is uploaded
		BandStandIn.waitFor(() -> server.records("tracks", uid).size() == 1);
		assertEquals(0.15, ((Number) ((Map<?, ?>) server.records("tracks", uid).get(0)).get("distance")).doubleValue(), 0.005);

		MapHistoryActivity history = Robolectric.buildActivity(MapHistoryActivity.class).setup().get();
		assertEquals(1, ((ListView) history.findViewById(R.id.listview)).getAdapter().getCount());
		// its row opens the track's figures and chart (posted 2 s after the tap)
		ListView list = (ListView) history.findViewById(R.id.listview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowLooper.idleMainLooper();
		Thread.sleep(2500);
		ShadowLooper.idleMainLooper();
		assertEquals(0.15, Double.parseDouble(((TextView) history.findViewById(R.id.gps_page_three_distance)).getText().toString()), 0.005);
	}
}
