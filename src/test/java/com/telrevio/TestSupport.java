package com.telrevio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.lidroid.xutils.HttpUtils;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.DaoFactory;
import com.telrevio.moldel.Register;
import com.telrevio.moldel.UserConfig;
import com.telrevio.network.Caller;
import com.telrevio.sqlite.DCSQLiteOpenHelper;
import com.telrevio.util.Base64;
import com.telrevio.util.Utils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Robolectric keeps the app's static singletons between tests: each test starts from a new user and database. */
public class TestSupport {

	/**
	 * Nulls the cached statics so the next getInstance call builds them again for the new test's
	 * user and database.
	 */
	public static void resetSingletons() throws Exception {
		reset(UserConfig.class, "instance");
		reset(DaoFactory.class, "instance");
		reset(DCSQLiteOpenHelper.class, "mInstance");
		// the chat database, and the chat account and contact list of the previous test's user
		reset(Class.forName("com.easemob.chatuidemo.db.UserDao$DbOpenHelper"), "instance");
		// The chat helper is replaced with a newly initialised one rather than nulled, so it is
		// never null between tests.
		ZeronerApplication.hxSDKHelper = new DemoHXSDKHelper();
		ZeronerApplication.hxSDKHelper.onInit(ZeronerApplication.getInstance());
	}

	/** Lets the requests a test left running end and hand on their results here: else they reach the next test. */
	public static void endBackgroundWork() throws Exception {
		Field http = HttpUtils.class.getDeclaredField("EXECUTOR");
		http.setAccessible(true);
		ThreadPoolExecutor httpPool = (ThreadPoolExecutor) http.get(null);
		// Three rounds, because a result handled on the main looper can itself queue further
		// AsyncTasks or requests.
		for (int round = 0; round < 3; round++) {
			CountDownLatch queued = new CountDownLatch(1);
			// This task runs only after every AsyncTask queued before it on the serial executor. A
			// timeout after 30 s is not checked, so the round simply goes on.
			AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
			queued.await(30, TimeUnit.SECONDS);
			// Up to 300 × 100 ms = 30 s for the HTTP pool to have no running and no queued
			// request.
			for (int i = 0; i < 300 && (httpPool.getActiveCount() > 0 || !httpPool.getQueue().isEmpty()); i++) {
				Thread.sleep(100);
			}
			// Runs the results the finished work posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits up to 10 s, running the main looper, for work the app does on its own threads (asserts it came). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 100 × 100 ms = 10 s. The final assert calls done once more, so a condition met
		// on the last round still passes.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** Registers the user on the stub server and signs them in on the phone; their uid. */
	public static long register(Context context, String name, String password) throws Exception {
		Register register = new Register();
		register.setUsername(name);
		register.setPassword(password);
		register.setPlatform(2);
		String resp = Caller.doPost(context.getString(R.string.server_url) + "/service/service.do",
				Utils.getRequestMap("register", Base64.encode(register.toJson().getBytes("UTF-8"))));
		// resp_text is Base64 of a JSON object whose uid is the new account's.
		long uid = new JSONObject(new String(Base64.decode(new JSONObject(resp).getString("resp_text")))).getLong("uid");
		UserConfig config = UserConfig.getInstance(context);
		config.setUserName(name);
		config.setPassword(password);
		config.setNewUID(uid);
		// Saved, not only set, so that a later resetSingletons, which drops the cached UserConfig,
		// still finds this user.
		config.save(context);
		return uid;
	}

	/**
	 * Static fields only: Field.set with a null target throws on an instance field.
	 */
	private static void reset(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
