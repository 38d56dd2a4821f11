package com.telrevio.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.telrevio.bluebooth.BandStandIn;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.SoftPushDAO;
import com.telrevio.moldel.PushSoft;
import com.telrevio.moldel.UserConfig;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Message push: a notification of an app chosen in message push reaches the band, others do not; one without ticker
 * text holds back none after it. The control broadcast is taken from the app itself only.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NotificationMonitorTest {

	@After
	public void tearDown() throws Exception {
		BandStandIn.switchOff();
	}
	private Context app;
	private BandStandIn band;

	@Before
	public void setUp() throws Exception {
		BandStandIn.firstStart();
		app = RuntimeEnvironment.getApplication();
		// a bound band, connected and synced (the start-up sync brings its firmware info)
		band = BandStandIn.switchOn();
		band.connect();
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		// Waiting for the stored device info keeps the tests from starting while the start-up sync
		// still runs.
		BandStandIn.waitFor(() -> UserConfig.getInstance(app).getDevicesInfo() != null);
		// Only this package is in the push list; org.example.other stays out.
		PushSoft chosen = new PushSoft();
		chosen.setPackageName("org.example.chat");
		chosen.setAppName("Chat");
		((SoftPushDAO) DaoFactory.getInstance(app).getDAO(DaoFactory.SOFT_PUSH)).insert(chosen);
	}

	private static Notification notification(Context context, String text) {
		Notification n = new Notification.Builder(context, "c").setContentText(text).build();
		// The builder leaves tickerText unset unless told to, so it is set here by hand; the
		// no-ticker test builds its notification without this helper.
		n.tickerText = text;
		return n;
	}

	@Test
	public void onlyChosenAppsReachTheBand() throws Exception {
		NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
		ShadowLooper.idleMainLooper();

		shadowOf(monitor).addActiveNotification("org.example.other", 1, notification(app, "not for the band"));
		monitor.onNotificationPosted(monitor.getActiveNotifications()[0]);
		// Nothing is expected here, so there is no condition to wait for; a fixed pause gives any
		// send time to happen.
		Thread.sleep(1500);
		assertEquals(0, band.frames(0x31).size());

		shadowOf(monitor).addActiveNotification("org.example.chat", 2, notification(app, "hello"));
		// Index 1: the shadow keeps the first notification in the active list too.
		monitor.onNotificationPosted(monitor.getActiveNotifications()[1]);
		BandStandIn.waitFor(() -> !band.frames(0x31).isEmpty());
		assertEquals(1, band.frames(0x31).size());
		// message alert (type 2) with the app's name drawn as 4 glyphs: C wide, h a t narrow
		byte[] frame = band.frames(0x31).get(0);
		assertEquals(2, frame[4]);
		// 4 + 1 + 33 + 51 = 89 bytes; only the length is checked, not the glyph bytes.
		assertTrue(frame.length == 4 + 1 + 33 + 3 * 17);
	}

	@Test
	public void aNotificationWithoutTickerTextHoldsBackNoneAfterIt() throws Exception {
		NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
		ShadowLooper.idleMainLooper();

		Notification noTicker = new Notification.Builder(app, "c").setContentTitle("Chat").setContentText("hi").build();
		// It stays in the active list, ahead of the notification that is posted.
		shadowOf(monitor).addActiveNotification("org.example.chat", 1, noTicker);
		shadowOf(monitor).addActiveNotification("org.example.chat", 2, notification(app, "hello"));
		monitor.onNotificationPosted(monitor.getActiveNotifications()[1]);
		BandStandIn.waitFor(() -> !band.frames(0x31).isEmpty());
		// Exactly one frame: the posted notification gets through, and the one without ticker text
		// adds none.
		assertEquals(1, band.frames(0x31).size());
	}

	@Test
	public void controlBroadcastOfAnotherAppCancelsNothing() throws Exception {
		NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
		ShadowLooper.idleMainLooper();
		shadowOf(monitor).addActiveNotification("org.example.other", 1, notification(app, "keep me"));
		Intent cancelAll = new Intent(NotificationMonitor.ACTION_NLS_CONTROL).putExtra("command", "cancel_all");

		PackageInfo other = new PackageInfo();
		other.packageName = "org.example.other";
		// createPackageContext needs the package known to the package manager, so it is installed
		// first; the broadcast is then sent from that package's context.
		shadowOf(app.getPackageManager()).installPackage(other);
		app.createPackageContext("org.example.other", 0).sendBroadcast(cancelAll);
		ShadowLooper.idleMainLooper();
		assertEquals(1, monitor.getActiveNotifications().length);

		// The same intent sent from the app's own context clears the active notifications.
		app.sendBroadcast(cancelAll);
		ShadowLooper.idleMainLooper();
		assertEquals(0, monitor.getActiveNotifications().length);
	}
}
