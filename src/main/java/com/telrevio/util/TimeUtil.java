package com.telrevio.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the current time and formatting of track times. Year, month (1-12), day, hour and
 * minute of "now" come back as plain numbers without leading zeros, as the tables store them.
 */
public class TimeUtil {

	public static String getDateStrDate(Calendar calendar, String pattern) {
		// Locale.getDefault() gives month and day names in the device's language.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
	}

	public static String getDateYear() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	public static String getDateMonth() {
		// Calendar.MONTH counts from 0, so January gives "1".
		return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
	}

	public static String getDateDay() {
		return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
	}

	public static String getDateHourOfDay() {
		return String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
	}

	public static String getDateMin() {
		// Unlike the other fields, minutes keep a leading zero: 5 gives "05".
		return String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.MINUTE));
	}

	/** A duration in seconds as HH:mm:ss. */
	public static String getFormatedHMS(long seconds) {
		// Hours do not wrap at 24: 90061 s gives "25:01:01".
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60,
				seconds % 60);
	}

	/** A duration in milliseconds as HH:mm:ss. */
	public static String getFormatedTimeHMS(long millis) {
		// The part below a second is dropped: 1999 ms gives "00:00:01".
		return getFormatedHMS(millis / 1000);
	}

	/** Day of month of a time in milliseconds, without leading zero. */
	public static String getFormatedDateD(long millis) {
		return format(millis, "d");
	}

	public static String getFormatedDateYMChinese(long millis) {
		// The month keeps its leading zero here.
		return format(millis, "yyyy年MM月");
	}

	public static String getFormatedDateYMDHM(long millis) {
		return format(millis, "yyyy-MM-dd HH:mm");
	}

	public static String getFormatedDataHM(long millis) {
		return format(millis, "HH:mm");
	}

	/** Pace in minutes per km from a speed in km/h; 0 when standing. */
	public static double getPace(double speedKmH) {
		// 12 km/h gives 5.0 min/km. Zero or negative speed gives 0 instead of dividing by zero.
		return speedKmH <= 0 ? 0 : 60d / speedKmH;
	}

	private static String format(long millis, String pattern) {
		// A new SimpleDateFormat per call, so concurrent callers share no formatter state.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}
}
