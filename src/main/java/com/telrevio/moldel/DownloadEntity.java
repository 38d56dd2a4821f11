/*
 * Maps one downloaded sport record to a row of TB_DOWNLOAD_SPORT. The setters fill it field by
 * field, and getStep is its only getter.
 */
package com.telrevio.moldel;

import com.telrevio.sqlite.Column;
import com.telrevio.sqlite.Id;
import com.telrevio.sqlite.Table;

/**
 * Row of the downloaded sport table: one day (DATE yyyyMMdd) of one account (EMAIL).
 */
@Table(name = "TB_DOWNLOAD_SPORT")
public class DownloadEntity {

	/**
	 * The only key is this generated ID, so nothing in the row's own columns keeps one row per
	 * DATE and EMAIL.
	 */
	@Id(generator = "AUTOINCREMENT")
	@Column(name = "ID", type = "INTEGER")
	private int id;
	@Column(name = "YEAR", type = "INTEGER")
	private int year;
	@Column(name = "MONTH", type = "INTEGER")
	private int month;
	@Column(name = "DAY", type = "INTEGER")
	private int day;
	@Column(name = "HOUR", type = "INTEGER")
	private int hour;
	@Column(name = "MINUTE", type = "INTEGER")
	private int minute;
	/**
	 * DATE repeats YEAR, MONTH and DAY as one yyyyMMdd text. The setters do not keep the two in
	 * step, so callers must set both.
	 */
	@Column(name = "DATE", type = "TEXT")
	private String date;
	@Column(name = "STEP", type = "INTEGER")
	private int step;
	@Column(name = "DIST", type = "FLOAT")
	private float dist;
	@Column(name = "CALOS", type = "FLOAT")
	private float calos;
	@Column(name = "SPORTDUA", type = "INTEGER")
	private int sportDua;
	@Column(name = "EMAIL", type = "TEXT")
	private String email;

	public void setYear(int year) {
		this.year = year;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setDist(float dist) {
		this.dist = dist;
	}

	public void setCalos(float calos) {
		this.calos = calos;
	}

	public void setSportDua(int sportDua) {
		this.sportDua = sportDua;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getStep() {
		return step;
	}

}
