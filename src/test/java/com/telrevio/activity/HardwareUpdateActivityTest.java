package com.telrevio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telrevio.R;
import com.telrevio.StubServerRunner;
import com.telrevio.bluebooth.BandStandIn;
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

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/** Firmware update: the server's newer firmware is downloaded and handed to DfuService with the band's address. */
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
		new QueryNetworkDataAsyncTask(app, R.string.message_login_loading, R.string.message_login_success, false)
				.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam(url,
						Utils.getRequestMap(cmd, Base64.encode(json.getBytes("UTF-8"))))).get();
	}

	@Test
	public void newerFirmwareGoesToDfuService() throws Exception {
		byte[] hex = ":0400000012345678E8\n:00000001FF\n".getBytes();
		StubServerRunner.start().putFirmware("I5PL", Integer.MAX_VALUE, hex);
		final Application app = RuntimeEnvironment.getApplication();
		signIn(app, "13900000415");
		final BandStandIn band = BandStandIn.switchOn();
		WristBandDevice device = band.connect();
		NewAgreementBackgroundThreadManager.getInstance().addTask(new WriteOneDataTask(app, device.getFmVersionInfo()));
		NewAgreementBackgroundThreadManager.getInstance().addTask(new WriteOneDataTask(app, device.getPower()));
		BandStandIn.waitFor(() -> "87".equals(UserConfig.getInstance(app).getPower()));
		assertEquals(false, TextUtils.isEmpty(UserConfig.getInstance(app).getDevicesInfo()));

		final HardwareUpdateActivity activity = Robolectric.buildActivity(HardwareUpdateActivity.class).setup().get();
		final File file = new File(Environment.getExternalStorageDirectory(), "/Zeroner/V6.hex");
		BandStandIn.waitFor(() -> activity.findViewById(R.id.tasks_view).isClickable());
		assertArrayEquals(hex, Files.readAllBytes(file.toPath()));

		activity.findViewById(R.id.tasks_view).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		BandStandIn.waitFor(() -> band.frames(0x03).size() == 1);
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		band.advertise();

		Intent start = shadowOf(activity).getNextStartedService();
		while (start != null && !DfuService.class.getName().equals(start.getComponent().getClassName())) {
			start = shadowOf(activity).getNextStartedService();
		}
		assertNotNull(start);
		assertEquals(BandStandIn.ADDRESS, start.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
		assertArrayEquals(hex, Files.readAllBytes(new File(start.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)).toPath()));

		// the library reports the end of the transfer
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, 99));
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.dfu_app_error),
				((TextView) activity.findViewById(R.id.error_message_push)).getText().toString());
	}
}
