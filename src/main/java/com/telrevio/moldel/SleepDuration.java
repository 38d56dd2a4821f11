/*
 * One night's sleep totals stored in TB_SLEEP_DURATION, with a plain getter and setter for each
 * column and no extra logic. No field carries @Id, so no key is declared here. Serializable allows
 * instances to be written with Java serialization.
 */
package com.telrevio.moldel;

import com.telrevio.sqlite.Column;
import com.telrevio.sqlite.Table;

import java.io.Serializable;

/**
 * One night's deep and light sleep in minutes, filed under the day it ends (TIME yyyyMMdd0000).
 */
@Table(name = "TB_SLEEP_DURATION")
public class SleepDuration implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "EMAIL", type = "TEXT")
	private String email;
	@Column(name = "YEAR", type = "INTEGER")
	private int year;
	@Column(name = "MONTH", type = "INTEGER")
	private int month;
	@Column(name = "DAY", type = "INTEGER")
	private int day;
	/**
	 * TIME repeats YEAR, MONTH and DAY as text, and the setters do not keep them consistent, so
	 * callers set all four together.
	 */
	@Column(name = "TIME", type = "TEXT")
	private String time;
	/**
	 * _CONVERTED and _UPLOADED are int flags that start at 0 for a new object; only callers give
	 * them meaning.
	 */
	@Column(name = "_CONVERTED", type = "INTEGER")
	private int _converted;
	@Column(name = "_UPLOADED", type = "INTEGER")
	private int _uploaded;
	/**
	 * Whole minutes, unlike the float hours that SleepEntity uploads, so values need converting
	 * between the two; for example, 90 minutes becomes 1.5 hours.
	 */
	@Column(name = "DEEPSLEEPTIME", type = "INTEGER")
	private int deepSleepTime;
	@Column(name = "LIGHTSLEEPTIME", type = "INTEGER")
	private int lightSleepTime;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int get_converted() {
		return _converted;
	}

	public void set_converted(int _converted) {
		this._converted = _converted;
	}

	public int get_uploaded() {
		return _uploaded;
	}

	public void set_uploaded(int _uploaded) {
		this._uploaded = _uploaded;
	}

	public int getDeepSleepTime() {
		return deepSleepTime;
	}

	public void setDeepSleepTime(int deepSleepTime) {
		this.deepSleepTime = deepSleepTime;
	}

	public int getLightSleepTime() {
		return lightSleepTime;
	}

	public void setLightSleepTime(int lightSleepTime) {
		this.lightSleepTime = lightSleepTime;
	}
}
