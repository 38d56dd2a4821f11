package com.telrevio.moldel;

import android.bluetooth.BluetoothGattCharacteristic;

import com.google.gson.Gson;

import java.util.Date;

/**
 * One day's totals from the band. year, month and day are the band's raw values (year from 2000,
 * month and day from 0); all three 0xFF mean the running totals of today ("live").
 * <p>
 * Record layout, unsigned little-endian: day, month, year (1 byte each), steps (4 bytes),
 * distance in 0.1 m (4 bytes), calories in 0.1 kcal (4 bytes), one spare byte: 16 bytes. The
 * old protocol also has a 12-byte form of the daily characteristic: day, month, year, steps (4),
 * distance in 0.1 m (3), calories in 0.1 kcal (2). In the new protocol's frames (0x23 stored
 * day, 0x27 today) the 16-byte record follows the 4-byte frame header.
 */
public class DailySport {

	private int year;
	private int month;
	private int day;
	private int steps;
	private float distance;
	private float calorie;
	private String daily_date;
	private int oldornew;

	public static DailySport parse(BluetoothGattCharacteristic characteristic) {
		byte[] value = characteristic.getValue();
		// A 12-byte value is the old form with 3-byte distance and 2-byte calories; any other
		// length is read as the 16-byte record at offset 0.
		DailySport sport = parse(value, 0, value.length == 12 ? 3 : 4, value.length == 12 ? 2 : 4);
		// Keeps the raw length, 12 for the old form, so callers can tell the forms apart.
		sport.oldornew = value.length;
		return sport;
	}

	public static DailySport parse(byte[] frame) {
		// In new-protocol frames the record starts after the 4-byte header.
		DailySport sport = parse(frame, 4, 4, 4);
		sport.oldornew = 16;
		return sport;
	}

	private static DailySport parse(byte[] data, int offset, int distanceBytes, int calorieBytes) {
		DailySport sport = new DailySport();
		// Masking reads the bytes unsigned, so 0xFF gives 255 rather than -1.
		sport.day = data[offset] & 0xFF;
		sport.month = data[offset + 1] & 0xFF;
		sport.year = data[offset + 2] & 0xFF;
		sport.steps = (int) number(data, offset + 3, 4);
		// Bytes 10 27 00 00 give 0x2710 = 10000, that is 1000.0 m.
		sport.distance = number(data, offset + 7, distanceBytes) * 0.1f;
		sport.calorie = number(data, offset + 7 + distanceBytes, calorieBytes) * 0.1f;
		if (sport.isLive()) {
			// Live totals take today's date from the phone's clock.
			sport.daily_date = new DateUtil(new Date()).getYyyyMMddDate();
		} else {
			// Raw values count from 2000, 0 and 0: day 14, month 2, year 23 give 2023-03-15.
			sport.daily_date = new DateUtil(sport.year + 2000, sport.month + 1, sport.day + 1)
					.getYyyyMMddDate();
		}
		return sport;
	}

	private static long number(byte[] data, int offset, int length) {
		long value = 0;
		// Little-endian, built from the highest byte down: {0x34, 0x12} gives 0x1234. Bytes past
		// the end of data count as 0, so a short value does not throw.
		for (int i = offset + length - 1; i >= offset; i--) {
			value = (value << 8) | (i < data.length ? data[i] & 0xFF : 0);
		}
		return value;
	}

	public boolean isLive() {
		return year == 255 && month == 255 && day == 255;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getCalorie() {
		return calorie;
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public String getDaily_date() {
		return daily_date;
	}

	public void setDaily_date(String daily_date) {
		this.daily_date = daily_date;
	}

	public int getOldornew() {
		return oldornew;
	}

	public void setOldornew(int oldornew) {
		this.oldornew = oldornew;
	}
}
