/*
 * A lazily created singleton that, once init runs, becomes the process-wide default handler. Each
 * uncaught exception is logged with the thread name and then passed on to the handler that was
 * installed before.
 */
package com.telrevio.common;

import android.content.Context;
import android.util.Log;

/**
 * Writes an uncaught exception to the log before the default handler ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Checking against this keeps a repeated init from installing it again.
		if (defaultHandler != this) {
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		// Skipping a handler equal to this keeps it from calling itself in a loop; with no earlier
		// handler the exception is only logged.
		if (defaultHandler != null && defaultHandler != this) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
