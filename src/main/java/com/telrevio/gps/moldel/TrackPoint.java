package com.telrevio.gps.moldel;

import com.telrevio.sqlite.Column;
import com.telrevio.sqlite.Id;
import com.telrevio.sqlite.Table;

import java.io.Serializable;

/**
 * One GPS fix of a track: X longitude, Y latitude and Z altitude in millionths, T seconds since
 * the track started, SID the id of its Track. pointStatus 1 marks the last fix before a pause.
 */
@Table(name = "TB_TRACK_POINT")
public class TrackPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The generator makes BaseDAO leave ID out of inserts, so SQLite assigns it.
	 */
	@Id(generator = "AUTOINCREMENT")
	@Column(name = "ID", type = "INTEGER")
	public int id;
	@Column(name = "X", type = "INTEGER")
	public long mLongitude;
	@Column(name = "Y", type = "INTEGER")
	public long mLatitude;
	@Column(name = "Z", type = "INTEGER")
	public long mAltitude;
	@Column(name = "T", type = "INTEGER")
	public long mBirthTime;
	@Column(name = "SID", type = "INTEGER")
	public int mSimpleID;
	/**
	 * BaseDAO writes it as a double and reads it back with getDouble.
	 */
	@Column(name = "SPEED", type = "DOUBLE")
	public double mSpeed;

	private int pointStatus;

	public long getmLongitude() {
		return mLongitude;
	}

	public long getmLatitude() {
		return mLatitude;
	}

	public long getmAltitude() {
		return mAltitude;
	}

	public long getmBirthTime() {
		return mBirthTime;
	}

	public void setmBirthTime(long mBirthTime) {
		this.mBirthTime = mBirthTime;
	}

	public int getmSimpleID() {
		return mSimpleID;
	}

	public void setmSimpleID(int mSimpleID) {
		this.mSimpleID = mSimpleID;
	}

	public double getmSpeed() {
		return mSpeed;
	}

	public void setmSpeed(double mSpeed) {
		this.mSpeed = mSpeed;
	}

	public int getPointStatus() {
		return pointStatus;
	}

	public void setPointStatus(int pointStatus) {
		this.pointStatus = pointStatus;
	}
}
