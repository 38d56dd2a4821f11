package com.telrevio.common;

import android.app.Activity;

import java.util.Stack;

/**
 * The open activities, so that all of them can be closed at once (log out, device change).
 */
public class ScreenManager {

	private static ScreenManager instance;
	private final Stack<Activity> activities = new Stack<Activity>();

	/**
	 * Synchronized so that two threads cannot each create an instance.
	 */
	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every open activity. */
	public void popAllActivity() {
		// Pops until the stack is empty. An activity that is already finishing is only dropped,
		// not finished a second time.
		while (!activities.isEmpty()) {
			Activity activity = activities.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
