package com.telrevio.util;

import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.animation.CycleInterpolator;

import java.util.HashMap;

public class Utils {

	/**
	 * The form of one request to the server's service.do: the command name and its Base64 JSON.
	 */
	public static HashMap<String, Object> getRequestMap(String cmd, String base64Data) {
		// data must already be Base64 text.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("data", base64Data);
		return map;
	}

	/** Metres to feet. */
	public static double meterToFoot(double meter) {
		// 1 m = 3.2808399 ft, so 100 m gives about 328.08 ft.
		return meter * 3.2808399d;
	}

	/** Shakes the view sideways to point at a field whose input was refused. */
	public static void startShake(Context context, View view) {
		// Up to 10 px. CycleInterpolator(7) makes seven full swings within the 700 ms, reaching as
		// far left as right.
		TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setDuration(700);
		shake.setInterpolator(new CycleInterpolator(7));
		view.startAnimation(shake);
	}
}
