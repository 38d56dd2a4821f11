/*
 * Runs a firmware update from end to end under a paused looper. The stub server is given firmware
 * for 1235, signIn registers and logs in through the app's own request task, and BandStandIn
 * answers the version and power requests so the update screen can fetch and save the file. After
 * the button is tapped, the test picks out the DfuService start intent, runs the service by hand,
 * and waits for the screen's message and for the service to stop.
 */
package com.telrevio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;

import com.telrevio.R;
import com.telrevio.TestSupport;
import com.telrevio.StubServerRunner;
import com.telrevio.bluebooth.BandStandIn;
import com.telrevio.bluebooth.DfuBootloader;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.firmwareDFU.DfuService;
import com.telrevio.moldel.Login;
import com.telrevio.moldel.Register;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Firmware update: the server's newer firmware is downloaded, and DfuService (the Nordic library) takes it to the band's
 * bootloader, whose progress brings the screen to its end; the band restarts with the new version.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HardwareUpdateActivityTest {

	@Before
	public void setUp() throws Exception {
		BandStandIn.firstStart();
	}

	@After
	public void tearDown() throws Exception {
		BandStandIn.switchOff();
		// Waits for requests still running, so their results do not reach the next test.
		TestSupport.endBackgroundWork();
	}

	/** Registers the user on the server and logs in with the app's requests, as the login screen does. */
	public static void signIn(Context app, String user) throws Exception {
		Register register = new Register();
		register.setUsername(user);
		register.setPassword("secret1");
		register.setPlatform(2);
		request(app, "register", "register#newRegister", register.toJson());
		Login login = new Login();
		login.setEmail(user);
		login.setPassword("secret1");
		request(app, "login", "login", login.toJson());
		UserConfig.getInstance(app).setPassword("secret1");
	}

	private static void request(Context app, String url, String cmd, String json) throws Exception {
		// get() blocks until each request finishes, so the login is sent only after the
		// registration is done.
		new QueryNetworkDataAsyncTask(app, R.string.message_login_loading, R.string.message_login_success, false)
				.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam(url,
						Utils.getRequestMap(cmd, Base64.encode(json.getBytes("UTF-8"))))).get();
	}

	@Test
	public void newerFirmwareGoesToTheBandThroughDfuService() throws Exception {
		byte[] hex = DfuBootloader.firmware(1235);
		// StubServerRunner.start hands back the shared server, which gets this firmware under
		// I5PL.
		StubServerRunner.start().putFirmware("I5PL", 1235, hex);
		final Application app = RuntimeEnvironment.getApplication();
		signIn(app, "13900000415");
		final BandStandIn band = BandStandIn.switchOn();
		WristBandDevice device = band.connect();
		// Queues the version and power requests to the band, then polls until UserConfig's stored
		// power reads "87".
		NewAgreementBackgroundThreadManager.getInstance().addTask(new WriteOneDataTask(app, device.getFmVersionInfo()));
		NewAgreementBackgroundThreadManager.getInstance().addTask(new WriteOneDataTask(app, device.getPower()));
		BandStandIn.waitFor(() -> "87".equals(UserConfig.getInstance(app).getPower()));
		assertEquals(false, TextUtils.isEmpty(UserConfig.getInstance(app).getDevicesInfo()));

		final HardwareUpdateActivity activity = Robolectric.buildActivity(HardwareUpdateActivity.class).setup().get();
		// The screen saves the download to this file; its button turns clickable once the file is
		// ready, and the saved bytes must equal the server's.
		final File file = new File(Environment.getExternalStorageDirectory(), "/Zeroner/V6.hex");
		BandStandIn.waitFor(() -> activity.findViewById(R.id.tasks_view).isClickable());
		assertArrayEquals(hex, Files.readAllBytes(file.toPath()));

		activity.findViewById(R.id.tasks_view).performClick();
		// 100 ms runs the click's posted work; one 0x03 frame must then reach the band, and 3.5 s
		// more passes before the band advertises twice.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		BandStandIn.waitFor(() -> band.frames(0x03).size() == 1);
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		band.advertise();
		band.advertise();

		// the library's service runs what the screen started, once, against the band's bootloader to its end
		Intent start = null;
		// Drains every started service intent and keeps the DfuService one; finding a second would
		// fail assertNull.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
			if (DfuService.class.getName().equals(next.getComponent().getClassName())) {
				assertNull(start);
				start = next;
			}
		}
		// Robolectric does not run started services itself, so the service is built and its
		// onStartCommand is called with start id 1.
		final DfuService service = Robolectric.buildService(DfuService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		final TextView message = (TextView) activity.findViewById(R.id.error_message_push);
		BandStandIn.waitFor(() -> message.getText().length() > 0);
		BandStandIn.waitFor(() -> shadowOf(service).isStoppedBySelf());
		// The message view must show the dfu_app_error text, and the band's firmware bytes must be
		// 1, 2, 3, 5.
		assertEquals(activity.getString(R.string.dfu_app_error), message.getText().toString());
		assertArrayEquals(new byte[] { 1, 2, 3, 5 }, band.firmware);
	}
}
