/*
 * Maps one stored day of band totals to a row of TB_DAY_0X23 through the column annotations. No
 * field carries @Id, so the class declares no key column. The accessors cover only part of the
 * fields: email, sleeptime and _converted can be set but have no getter here.
 */
package com.telrevio.moldel;

import com.telrevio.sqlite.Column;
import com.telrevio.sqlite.Table;

import java.io.Serializable;

/**
 * One day's totals as stored from the band's daily record (command 0x23). DATE is yyyyMMdd0000;
 * _UPLOADED turns 1 once the server has the day.
 */
@Table(name = "TB_DAY_0X23")
public class Day_0x23 implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * DATE holds twelve characters, yyyyMMdd followed by 0000, unlike the eight-character yyyyMMdd
	 * dates of the download tables.
	 */
	@Column(name = "DATE", type = "TEXT")
	private String date;
	@Column(name = "EMAIL", type = "TEXT")
	private String email;
	@Column(name = "STEPS", type = "INTEGER")
	private int steps;
	@Column(name = "DISTANCE", type = "FLOAT")
	private float distance;
	@Column(name = "CALORIE", type = "FLOAT")
	private float calorie;
	@Column(name = "SPORTTIME", type = "INTEGER")
	private int sporttime;
	@Column(name = "SLEEPTIME", type = "INTEGER")
	private int sleeptime;
	/**
	 * Holds 0 until the server has the day, then 1. A new entity starts at 0 because int fields
	 * default to 0.
	 */
	@Column(name = "_UPLOADED", type = "INTEGER")
	private int _uploaded;
	@Column(name = "_CONVERTED", type = "INTEGER")
	private int _converted;
	/**
	 * A long, so it can hold epoch values beyond the int range, such as milliseconds.
	 */
	@Column(name = "TIMESTAMP", type = "INTEGER")
	private long timestamp;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public int getSporttime() {
		return sporttime;
	}

	public void setSporttime(int sporttime) {
		this.sporttime = sporttime;
	}

	public void setSleeptime(int sleeptime) {
		this.sleeptime = sleeptime;
	}

	public int get_uploaded() {
		return _uploaded;
	}

	public void set_uploaded(int _uploaded) {
		this._uploaded = _uploaded;
	}

	public void set_converted(int _converted) {
		this._converted = _converted;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
