package com.telrevio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.telrevio.R;
import com.telrevio.bluebooth.BandStandIn;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.UserConfig;
import com.telrevio.receiver.NotificationMonitor;
import com.telrevio.util.Constants;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Message push: the chosen SMS app's messages (their sender shown) and ringing calls reach the band while their
 * switches are on.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MessagePushActivityTest {

	@After
	public void tearDown() throws Exception {
		ZeronerApplication.smsAlert = true;
		ZeronerApplication.phoneAlert = true;
		BandStandIn.switchOff();
	}

	@Test
	public void smsOfTheChosenAppReachesTheBandOnlyWhileSwitchedOn() throws Exception {
		BandStandIn.firstStart();
		Context app = RuntimeEnvironment.getApplication();
		BandStandIn band = BandStandIn.switchOn();
		band.connect();
		// Six seconds of looper time let the post-connection exchange run, and the wait holds
		// until the band's device info is stored before any notification is posted.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		BandStandIn.waitFor(() -> UserConfig.getInstance(app).getDevicesInfo() != null);
		MessagePushActivity push = Robolectric.buildActivity(MessagePushActivity.class).setup().get();
		push.findViewById(R.id.set_apk_mms).performClick();
		Intent toApps = shadowOf(push).getNextStartedActivityForResult().intent;
		// Stands in for the app chooser's answer: request code 60, with the apkName and apkPackage
		// extras choosing org.example.texts as the SMS app whose notifications count.
		shadowOf(push).receiveResult(toApps, 60,
				new Intent().putExtra("apkName", "Texts").putExtra("apkPackage", "org.example.texts"));
		push.findViewById(R.id.settings_message).performClick();

		NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
		shadowOf(monitor).addActiveNotification("org.example.texts", 1, sms(app, "Ann: see you"));
		monitor.onNotificationPosted(monitor.getActiveNotifications()[0]);
		// Sending happens off the test thread, so a fixed 1.5 s pause comes before asserting that
		// nothing was sent while the switch was off.
		Thread.sleep(1500);
		assertEquals(0, band.frames(0x31).size());

		push.findViewById(R.id.settings_message).performClick();
		// Removing the first notification keeps index 0 pointing at the one posted next.
		monitor.cancelNotification(monitor.getActiveNotifications()[0].getKey());
		shadowOf(monitor).addActiveNotification("org.example.texts", 2, sms(app, "Bo: on my way"));
		monitor.onNotificationPosted(monitor.getActiveNotifications()[0]);
		BandStandIn.waitFor(() -> !band.frames(0x31).isEmpty());
		// The extra second gives a duplicate frame time to arrive, so the count of exactly one
		// means something.
		Thread.sleep(1000);
		assertEquals(1, band.frames(0x31).size());
	}

	/**
	 * Native graphics draw real pixels, so the digit glyphs rendered for the band differ from one
	 * another; the glyph comparisons at the end depend on that.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ringingCallReachesTheBandOnlyWhileSwitchedOn() throws Exception {
		BandStandIn.firstStart();
		Context app = RuntimeEnvironment.getApplication();
		BandStandIn band = BandStandIn.switchOn();
		band.connect();
		MessagePushActivity push = Robolectric.buildActivity(MessagePushActivity.class).setup().get();
		Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13912345678");
		push.findViewById(R.id.settings_phone).performClick();
		app.sendBroadcast(ringing);
		ShadowLooper.idleMainLooper();
		Thread.sleep(1500);
		assertEquals(0, band.frames(0x31).size());

		push.findViewById(R.id.settings_phone).performClick();
		app.sendBroadcast(ringing);
		ShadowLooper.idleMainLooper();
		BandStandIn.waitFor(() -> !band.frames(0x31).isEmpty());
		// call alert (type 1) with the 11 digits as narrow glyphs: the two 1s alike, the 3 not
		byte[] frame = band.frames(0x31).get(0);
		assertEquals(1, frame[4]);
		// Length traced: 4 header bytes, 1 type byte, then 17 bytes for each of the 11 digits of
		// "13912345678", giving 4 + 1 + 187 = 192.
		assertEquals(4 + 1 + 11 * 17, frame.length);
		// Digit k starts at byte 5 + 17k. Digits 0 and 3 are both 1 (bytes 5 to 22 and 56 to 73)
		// and must match. Digit 1 is a 3 (bytes 22 to 39) and must differ.
		assertArrayEquals(Arrays.copyOfRange(frame, 5, 22), Arrays.copyOfRange(frame, 56, 73));
		assertFalse(Arrays.equals(Arrays.copyOfRange(frame, 5, 22), Arrays.copyOfRange(frame, 22, 39)));
	}

	@Test
	public void smsShowsItsSenderOnTheBand() throws Exception {
		BandStandIn.firstStart();
		Context app = RuntimeEnvironment.getApplication();
		BandStandIn band = BandStandIn.switchOn();
		band.connect();
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		BandStandIn.waitFor(() -> UserConfig.getInstance(app).getDevicesInfo() != null);
		UserConfig.getInstance(app).setApkPackage("org.example.texts");

		NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
		shadowOf(monitor).addActiveNotification("org.example.texts", 1, sms(app, "Ann: see you"));
		monitor.onNotificationPosted(monitor.getActiveNotifications()[0]);
		BandStandIn.waitFor(() -> !band.frames(0x31).isEmpty());
		// message alert (type 2) of the sender, Ann: A wide, n n narrow
		byte[] frame = band.frames(0x31).get(0);
		assertEquals(2, frame[4]);
		// The sender "Ann" is the text before the colon: 4 header bytes, the type byte, 33 bytes
		// for the wide A and 17 for each narrow n, 72 bytes in all.
		assertEquals(4 + 1 + 33 + 2 * 17, frame.length);
	}

	@Test
	public void smsReachesAnOldProtocolBandWithItsSender() throws Exception {
		BandStandIn.firstStart();
		Context app = RuntimeEnvironment.getApplication();
		BandStandIn band = BandStandIn.switchOn();
		band.old = true;
		band.connect();
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		UserConfig.getInstance(app).setApkPackage("org.example.texts");

		// an old-protocol band reports no device info; the monitor looks at the notifications shown when it starts
		ServiceController<NotificationMonitor> monitor = Robolectric.buildService(NotificationMonitor.class);
		// Added before create, so the notification is already active when the service starts; this
		// test never calls onNotificationPosted.
		shadowOf(monitor.get()).addActiveNotification("org.example.texts", 1, sms(app, "Ann: see you"));
		monitor.create();
		// Polls the last value written to the phone-alert characteristic until its byte 3 is 0x10,
		// the piece the next comment describes.
		BandStandIn.waitFor(() -> band.written.containsKey(Constants.BAND_CHARACTERISTIC_PHONE_ALERT)
				&& band.written.get(Constants.BAND_CHARACTERISTIC_PHONE_ALERT)[3] == 0x10);
		// its closing piece: SMS alert (type 2) of the sender's 3 letters, drawn wide, 32 bytes each
		byte[] last = band.written.get(Constants.BAND_CHARACTERISTIC_PHONE_ALERT);
		assertEquals(2, last[0]);
		assertEquals(3 * 32, last[1]);
	}

	/**
	 * Builds a notification whose content text and ticker text are the same string, on channel
	 * "c".
	 */
	private static Notification sms(Context context, String text) {
		Notification n = new Notification.Builder(context, "c").setContentText(text).build();
		n.tickerText = text;
		return n;
	}
}
