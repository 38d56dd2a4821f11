package com.telrevio;

import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.DaoFactory;
import com.telrevio.moldel.UserConfig;
import com.telrevio.sqlite.DCSQLiteOpenHelper;

import java.lang.reflect.Field;

/** Robolectric keeps the app's static singletons between tests: each test starts from a new user and database. */
public class TestSupport {

	public static void resetSingletons() throws Exception {
		reset(UserConfig.class, "instance");
		reset(DaoFactory.class, "instance");
		reset(DCSQLiteOpenHelper.class, "mInstance");
		// the chat database, and the chat account and contact list of the previous test's user
		reset(Class.forName("com.easemob.chatuidemo.db.UserDao$DbOpenHelper"), "instance");
		ZeronerApplication.hxSDKHelper = new DemoHXSDKHelper();
		ZeronerApplication.hxSDKHelper.onInit(ZeronerApplication.getInstance());
	}

	private static void reset(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
