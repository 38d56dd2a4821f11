/*
 * Forwards messages to android.util.Log at info, debug, warning and error level. Each method first
 * passes the message through String.valueOf, so a null message is logged as the text "null";
 * warnings come only in the tagged form.
 */
package com.telrevio.util;

import android.util.Log;

/**
 * The app's log calls, handed on to android.util.Log; calls without a tag use TAG.
 */
public class LogUtil {

	private static final String TAG = "telrevio";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
