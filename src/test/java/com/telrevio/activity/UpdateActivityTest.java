/*
 * Tests the app-update path against a local StubServer. setUp wraps the application in a context
 * whose resources return the server's address for R.string.server_url. checkVersion sends the
 * appUpdate query with the installed version, waits for it and then idles the main looper so its
 * result is stored. One test serves version 99, accepts the offer and runs UpdateService until the
 * downloaded apk matches the served bytes. The other serves the installed version and expects the
 * activity_hasNew toast.
 */
package com.telrevio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.telrevio.R;
import com.telrevio.TestSupport;
import com.telrevio.chekversion.FileManager;
import com.telrevio.chekversion.UpdateService;
import com.telrevio.moldel.UserConfig;
import com.telrevio.moldel.VersionsDetection;
import com.telrevio.task.QueryNetworkDataAsyncTask;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** App update: the version check against the server, the offer on the update screen and the download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	private StubServer server;
	/**
	 * The application seen through resources that differ only in server_url. It is used by the
	 * version check and for reading UserConfig.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		server = new StubServer(0);
		server.start();
		// Built after start() so that it holds the port the server actually got.
		final String url = "https://127.0.0.1:" + server.getPort();
		final Resources appRes = RuntimeEnvironment.getApplication().getResources();
		// the server setting (R.string.server_url) pointed at this test's port
		final Resources res = new Resources(appRes.getAssets(), appRes.getDisplayMetrics(), appRes.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.server_url ? url : super.getString(id);
			}
		};
		// Only code that reads the URL through this context's getResources() sees the test server.
		// The activities built below use their own context.
		context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Resources getResources() {
				return res;
			}
		};
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The check MainActivity makes at its start (appUpdate with the installed version). */
	private void checkVersion() throws Exception {
		VersionsDetection detection = new VersionsDetection();
		detection.setOs("Android");
		// The installed version is sent, so the server's reply decides whether an update is
		// offered.
		detection.setVer(String.valueOf(UserConfig.getInstance(context).getAppVision()));
		QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(context, R.string.message_login_loading,
				R.string.message_login_success, false, null);
		task.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam("appUpdate",
				Utils.getRequestMap("appUpdate", Base64.encode(detection.toJson().getBytes()))));
		// Blocks for at most 20 s on the background part and throws a TimeoutException if it has
		// not finished.
		task.get(20, TimeUnit.SECONDS);
		// AsyncTask delivers its result on the main thread, so the looper must run before the
		// stored version can be checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		byte[] apk = "a new app package".getBytes();
		server.putApp("99", "faster sync$fixes", apk);
		checkVersion();
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		activity.findViewById(R.id.app_upgrade).performClick();
		Dialog offer = ShadowDialog.getLatestDialog();
		offer.findViewById(R.id.widgets_dialog_btn1).performClick();

		// Accepting starts UpdateService. Robolectric only records the intent, so the service is
		// built and started by hand below.
		Intent start = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		File file = new File(FileManager.getDelPath(), activity.getString(R.string.app_name) + ".apk");
		// Deleted first, so the wait loop cannot be satisfied by a file from an earlier run.
		file.delete(); // none left from an earlier download
		// Start flags 0 and start id 1, as the system would pass for the first start.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		// Polls up to 100 times at 100 ms, about 10 s, until the file has the served length. The
		// assertion then compares its content.
		for (int i = 0; i < 100 && !(file.exists() && file.length() == apk.length); i++) {
			Thread.sleep(100);
		}
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void sameVersionSaysThereIsNone() throws Exception {
		// Serves exactly the installed version, so the check finds nothing newer.
		server.putApp(String.valueOf(UserConfig.getInstance(context).getAppVision()), "nothing new", new byte[1]);
		checkVersion();
		// Shows the server's version reply was stored in UserConfig before the screen is opened.
		assertEquals(String.valueOf(UserConfig.getInstance(context).getAppVision()), UserConfig.getInstance(context).getVer());
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		activity.findViewById(R.id.app_upgrade).performClick();
		assertEquals(activity.getString(R.string.activity_hasNew), ShadowToast.getTextOfLatestToast());
	}
}
