/*
 * Maps one alarm slot to a row of TB_CLOCK through the column annotations, keyed by CLOCKID. The
 * two-argument constructor builds a slot from its number and its free-or-used FLAG, and the
 * one-argument constructor sets only whether it rings.
 */
package com.telrevio.moldel;

import com.telrevio.sqlite.Column;
import com.telrevio.sqlite.Id;
import com.telrevio.sqlite.Table;

import java.io.Serializable;

/**
 * One of the six alarm slots (CLOCKID 1 to 6). FLAG 1 marks a free slot, 0 one in use;
 * CLOCKOPENFLAG 1 means the alarm rings. WEEK is the band's repeat bit mask.
 */
@Table(name = "TB_CLOCK")
public class ClockEntity implements Serializable {
	/**
	 * Fixed so that a serialized copy of the entity still reads after compatible changes to the
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The slot number is the primary key, so each CLOCKID names at most one row.
	 */
	@Id
	@Column(name = "CLOCKID", type = "INTEGER")
	private int clockId;
	@Column(name = "CLOCKDATE", type = "TEXT")
	private String clockDate;
	@Column(name = "HOUR", type = "INTEGER")
	private int hour;
	/**
	 * The column and its accessors spell the minute MINTUNE; renaming it changes the stored column
	 * name.
	 */
	@Column(name = "MINTUNE", type = "INTEGER")
	private int mintune;
	@Column(name = "CLOCKOPENFLAG", type = "INTEGER")
	private int clockOpenFlag;
	@Column(name = "FLAG", type = "INTEGER")
	private int flag;
	@Column(name = "EMAIL", type = "TEXT")
	private String email;
	@Column(name = "WEEK", type = "INTEGER")
	private int week;

	public ClockEntity() {
	}

	public ClockEntity(int clockOpenFlag) {
		this.clockOpenFlag = clockOpenFlag;
	}

	public ClockEntity(int clockId, int flag) {
		this.clockId = clockId;
		this.flag = flag;
	}

	public int getClockId() {
		return clockId;
	}

	public void setClockId(int clockId) {
		this.clockId = clockId;
	}

	public String getClockDate() {
		return clockDate;
	}

	public void setClockDate(String clockDate) {
		this.clockDate = clockDate;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMintune() {
		return mintune;
	}

	public void setMintune(int mintune) {
		this.mintune = mintune;
	}

	public int getClockOpenFlag() {
		return clockOpenFlag;
	}

	/**
	 * Returns the same int as getClockOpenFlag, not a boolean; 1 means the alarm rings.
	 */
	public int isClockOpenFlag() {
		return clockOpenFlag;
	}

	public void setClockOpenFlag(int clockOpenFlag) {
		this.clockOpenFlag = clockOpenFlag;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}
}
