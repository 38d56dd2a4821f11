package com.telrevio;

import com.telrevio.dao.DaoFactory;
import com.telrevio.moldel.UserConfig;

import java.lang.reflect.Field;

/** Robolectric keeps the app's static singletons between tests: each test starts from a new user and database. */
public class TestSupport {

	public static void resetSingletons() throws Exception {
		for (Class<?> type : new Class<?>[] { UserConfig.class, DaoFactory.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}
}
