/*
 * Each test sends a register or login request through QueryNetworkDataAsyncTask to a stub server
 * and checks the code handed to the task's listener. setUp starts a fresh stub server on a port it
 * picks, then wraps the application in a context whose server URL setting points at that port, so
 * the task reaches this server without the app's settings being changed; tearDown stops it. The
 * run helper encodes a JSON body and waits for the task. It then drains the main looper, so the
 * listener has fired before its code is returned.
 */
package com.telrevio.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import com.telrevio.R;
import com.telrevio.StubServerRunner;
import com.telrevio.TestSupport;
import com.telrevio.moldel.Login;
import com.telrevio.moldel.Register;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Utils;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Requests through QueryNetworkDataAsyncTask and its parsers to the stub server (on a free port). */
@RunWith(RobolectricTestRunner.class)
public class QueryNetworkDataTaskTest {

	private StubServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Singletons are reset first, so state such as a stored UID does not carry over from an
		// earlier test into the UID checks below.
		TestSupport.resetSingletons();
		server = new StubServer(0);
		server.start();
		final String url = "https://127.0.0.1:" + server.getPort();
		final Context app = RuntimeEnvironment.getApplication();
		final Resources appRes = app.getResources();
		// the server setting (R.string.server_url) pointed at this test's port
		final Resources res = new Resources(appRes.getAssets(), appRes.getDisplayMetrics(), appRes.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.server_url ? url : super.getString(id);
			}
		};
		context = new ContextWrapper(app) {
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

	@Test
	public void registerThenLoginWithWrongAndRightPassword() throws Exception {
		Register register = new Register();
		register.setUsername("13800138000");
		register.setPassword("secret1");
		register.setNickname("Ann");
		register.setPlatform(2);
		// The same username registered twice: the first attempt gets 0, the second 2004.
		assertEquals(0, run("register", "register#newRegister", register.toJson()));
		assertEquals(2004, run("register", "register#newRegister", register.toJson()));

		assertEquals(2001, run("login", "login", login("13800138000", "wrong")));
		// A rejected login stores no UID.
		assertEquals(0, UserConfig.getInstance(context).getNewUID());

		assertEquals(0, run("login", "login", login("13800138000", "secret1")));
		assertEquals(10001, UserConfig.getInstance(context).getNewUID());
		assertNotNull(UserConfig.getInstance(context).getHxPassword());
	}

	@Test
	public void passwordGoesToTheServerSettingOverTls() throws Exception {
		// the setting as the app has it, on the stub server of the screens' tests (which takes TLS only)
		context = RuntimeEnvironment.getApplication();
		// Points the app's own server setting at the shared stub server; the assert checks it
		// ended up as a local https address.
		StubServerRunner.start();
		assertTrue(context.getString(R.string.server_url).startsWith("https://127.0.0.1:"));
		Register register = new Register();
		register.setUsername("13800138001");
		register.setPassword("secret1");
		register.setNickname("Ann");
		register.setPlatform(2);
		assertEquals(0, run("register", "register#newRegister", register.toJson()));
		assertEquals(0, run("login", "login", login("13800138001", "secret1")));
	}

	@Test
	public void serverDownGivesNetworkError() throws Exception {
		// Stopped before the request, so the task finds nothing listening.
		server.stop();
		assertEquals(-3, run("login", "login", login("13800138000", "secret1")));
	}

	private static String login(String user, String password) {
		Login login = new Login();
		login.setEmail(user);
		login.setPassword(password);
		return login.toJson();
	}

	/** Runs the task as the screens do and returns what its listener got. */
	private int run(String url, String cmd, String json) throws Exception {
		// Stays Integer.MIN_VALUE if the listener never runs, which fails every expected code.
		final int[] result = {Integer.MIN_VALUE};
		QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(context, R.string.message_login_loading,
				R.string.message_login_success, false, new QueryNetworkDataAsyncTask.OnTaskEndedListener() {
					@Override
					public void onTaskEnded(int r) {
						result[0] = r;
					}
				});
		task.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam(url,
				Utils.getRequestMap(cmd, Base64.encode(json.getBytes("UTF-8")))));
		// get returns once the background work ends, but the listener call is still queued on the
		// main looper, hence the idle below.
		task.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}
}
