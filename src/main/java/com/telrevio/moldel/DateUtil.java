/*
 * Wraps one Calendar, set to Monday-first weeks, that every method reads or moves in place. addDay
 * and addMonth therefore change what later getters and formatters return. Constructors start from
 * now and overwrite fields, and valueOf parses yyyy-MM-dd text.
 */
package com.telrevio.moldel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A changeable point in time with the calendar fields and date texts the screens use. Months run
 * from 1 to 12; weeks start on Monday.
 */
public class DateUtil {

	private final Calendar calendar;

	public DateUtil() {
		this(new Date());
	}

	public DateUtil(Date date) {
		calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setTime(date);
	}

	/** Today at hour:minute. */
	public DateUtil(int hour, int minute) {
		this();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public DateUtil(int year, int month, int day) {
		this(year, month, day, 0, 0, 0);
	}

	public DateUtil(int year, int month, int day, int hour, int minute) {
		this(year, month, day, hour, minute, 0);
	}

	public DateUtil(int year, int month, int day, int hour, int minute, int second) {
		this();
		// Calendar counts months from 0, hence month - 1. The calendar is lenient, so values
		// overflow into the next unit: month 13 becomes January of the next year, and day 32 of
		// January becomes 1 February.
		calendar.set(year, month - 1, day, hour, minute, second);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/** The day of a getYyyyMMddDate text; an empty or unreadable text gives the epoch. */
	public static DateUtil valueOf(String yyyyMMdd) {
		try {
			if (yyyyMMdd != null) {
				// A null text skips parsing, and an empty or unreadable text throws
				// ParseException. Both fall through to the epoch, 1 January 1970 UTC.
				return new DateUtil(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(yyyyMMdd));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return new DateUtil(new Date(0));
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	public int getMonth() {
		return calendar.get(Calendar.MONTH) + 1;
	}

	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getHour() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}

	public int getSecond() {
		return calendar.get(Calendar.SECOND);
	}

	public int getWeekOfYear() {
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}

	public void addDay(int days) {
		calendar.add(Calendar.DAY_OF_MONTH, days);
	}

	public void addMonth(int months) {
		calendar.add(Calendar.MONTH, months);
	}

	/** Seconds since 1970. */
	public long getUnixTimestamp() {
		// Integer division drops the milliseconds.
		return calendar.getTimeInMillis() / 1000;
	}

	public boolean isToday() {
		DateUtil now = new DateUtil();
		return now.getYear() == getYear() && now.getMonth() == getMonth()
				&& now.getDay() == getDay();
	}

	/** Whether this date's year and the given week of the year are the current week. */
	public boolean isSameWeek(int weekOfYear) {
		DateUtil now = new DateUtil();
		// Checks only that now is in the given week of the year and that this date lies less than
		// seven days from now, before or after; the year itself is not compared.
		return now.getWeekOfYear() == weekOfYear
				&& Math.abs(now.calendar.getTimeInMillis() - calendar.getTimeInMillis()) < 7L * 24 * 3600 * 1000;
	}

	public boolean isSameMonth(int month, int year) {
		DateUtil now = new DateUtil();
		return now.getMonth() == month && now.getYear() == year;
	}

	/** The Monday of this date's week as yyyyMMdd. */
	public String getMonDate() {
		Calendar monday = (Calendar) calendar.clone();
		// With Monday as the first day, setting DAY_OF_WEEK stays inside this date's week, so a
		// Sunday moves back six days to its Monday.
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return format(monday, "yyyyMMdd");
	}

	public String getSyyyyMMddDate() {
		return format(calendar, "yyyyMMdd");
	}

	public String getYyyyMMddDate() {
		return format(calendar, "yyyy-MM-dd");
	}

	public String getYyyyMMdd_HHmmssDate() {
		return format(calendar, "yyyy-MM-dd HH:mm:ss");
	}

	public String getMMddDate() {
		return format(calendar, "MM-dd");
	}

	public String getHHmmDate() {
		return format(calendar, "HH:mm");
	}

	private static String format(Calendar c, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
	}
}
