/*
 * A downloaded night of sleep stored as a table row, with the sqlite annotations mapping each
 * field to a column. The key is a generated ID rather than the date or account, and the class has
 * only setters.
 */
package com.telrevio.moldel;

import com.telrevio.sqlite.Column;
import com.telrevio.sqlite.Id;
import com.telrevio.sqlite.Table;

/**
 * Row of the downloaded sleep table: one night (DATE yyyyMMdd) of one account (EMAIL), hours of deep and light sleep.
 */
@Table(name = "TB_DOWNLOAD_SLEEP")
public class SleepDataDownloadEntity {

	/**
	 * ID has no setter; the annotation asks for it to be generated on insert.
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
	/**
	 * DATE repeats year, month and day as text, and the setters do not keep the four in step, so
	 * callers must set all of them.
	 */
	@Column(name = "DATE", type = "TEXT")
	private String date;
	/**
	 * Sleep times are FLOAT hours here, while SleepDuration stores whole minutes as INTEGER.
	 */
	@Column(name = "DEEPSLEEPTIME", type = "FLOAT")
	private float deepSleepTime;
	@Column(name = "LIGHTSLEEPTIME", type = "FLOAT")
	private float lightSleepTime;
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

	public void setDate(String date) {
		this.date = date;
	}

	public void setDeepSleepTime(float deepSleepTime) {
		this.deepSleepTime = deepSleepTime;
	}

	public void setLightSleepTime(float lightSleepTime) {
		this.lightSleepTime = lightSleepTime;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
