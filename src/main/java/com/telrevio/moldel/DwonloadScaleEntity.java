/*
 * Maps one day's weight of one account to a row of TB_DOWNLOAD_SCALE. It has no accessors and no
 * @Id field, and DATE repeats YEAR, MONTH and DAY as yyyyMMdd text.
 */
package com.telrevio.moldel;

import com.telrevio.sqlite.Column;
import com.telrevio.sqlite.Table;

import java.io.Serializable;

/**
 * One day's weight from the scale (DATE yyyyMMdd).
 */
@Table(name = "TB_DOWNLOAD_SCALE")
public class DwonloadScaleEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "YEAR", type = "INTEGER")
	private int year;
	@Column(name = "MONTH", type = "INTEGER")
	private int month;
	@Column(name = "DAY", type = "INTEGER")
	private int day;
	@Column(name = "DATE", type = "TEXT")
	private String date;
	@Column(name = "EMAIL", type = "TEXT")
	private String email;
	@Column(name = "WEIGHT", type = "FLOAT")
	private float weight;
}
