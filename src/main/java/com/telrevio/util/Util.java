package com.telrevio.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

public class Util {

	/**
	 * Needs at least two letters after the last dot of the domain.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	/** Mainland mobile numbers: 11 digits starting with 1. */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmail(String text) {
		// null matches neither pattern.
		return text != null && EMAIL.matcher(text).matches();
	}

	public static boolean isPhoneNumber(String text) {
		return text != null && PHONE.matcher(text).matches();
	}

	/** Keeps letters (any script), digits, '_' and '-' of a nickname; other characters go. */
	public static String stringFilter(String text) {
		// \p{L} and \p{N} cover letters and digits of any script, so Chinese names stay. Spaces,
		// punctuation and emoji are removed.
		return text == null ? null : text.replaceAll("[^\\p{L}\\p{N}_\\-]", "");
	}

	/** ASCII text of the bytes, up to the first zero byte. */
	public static String ascii2String(byte[] bytes) {
		int end = 0;
		// Stops at the first zero byte, the end of a zero-padded field. trim() then drops spaces
		// and control characters around the text.
		while (end < bytes.length && bytes[end] != 0) {
			end++;
		}
		return new String(bytes, 0, end, Charset.forName("US-ASCII")).trim();
	}

	/** A bitmap as Base64 of its PNG, the form the photo is kept in UserConfig. */
	public static String bitmaptoString(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality value and is always lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encode(out.toByteArray());
	}

	/** The bitmap of a bitmaptoString text; null when the text holds none. */
	public static Bitmap stringtoBitmap(String text) {
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			// Bad Base64 throws IllegalArgumentException, caught below. Bytes that hold no image
			// make decodeByteArray return null.
			byte[] bytes = Base64.decode(text);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static int dip2px(Context context, int dip) {
		// The +0.5f rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getAndroidDisplayVersion(Context context) {
		return Build.DISPLAY;
	}

	public static int getClientVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Gives 0 when the package info can not be found.
		return info == null ? 0 : info.versionCode;
	}

	public static String getClientVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/** The phone's brand and model, e.g. "google Pixel". */
	public static String getPhoneLogo(Context context) {
		return Build.BRAND + " " + Build.MODEL;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
