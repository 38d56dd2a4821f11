/*
 * Maps one row of the TB_Track_DATA table onto fields through the Table, Id and Column annotations
 * from com.telrevio.sqlite, holding a track's identity, timing and summary totals. Each annotated
 * field pairs a column name with a declared SQL type. mSimulatorTime carries no Column annotation,
 * unlike the fields around it. The full constructor fills the timing and summary fields but leaves
 * id, sports name and sports type at their defaults, so those are set afterwards through setters
 * or the public fields.
 */
package com.telrevio.gps.moldel;

import com.telrevio.sqlite.Column;
import com.telrevio.sqlite.Id;
import com.telrevio.sqlite.Table;

import java.io.Serializable;

@Table(name = "TB_Track_DATA")
public class Track implements Serializable{

    /**
     * Fixed at 1, so serialized instances stay readable only while this value is unchanged;
     * altering it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Declared with an AUTOINCREMENT generator; neither constructor assigns it, so a new Track
     * holds 0 until something sets it.
     */
    @Id(generator = "AUTOINCREMENT")
    @Column(name = "ID", type = "INTEGER")
    public int id;

    @Column(name = "SPORTS_NAME", type = "TEXT")
    public String mSportsName;

    @Column(name = "SPORTS_TYPE", type = "INTEGER")
    public int mSportsType;

    /**
     * Stored as an int rather than a boolean; it starts at 0, and because the field is private it
     * changes only through set_uploaded.
     */
    @Column(name = "UPLOADED", type = "INTEGER")
    private int _uploaded = 0;

    @Column(name = "UID", type = "TEXT")
    public String mUID;

    @Column(name = "MOVEID", type = "TEXT")
    public String mMoveID;

    @Column(name = "START_TIME", type = "LONG")
    public long mTimeStart;

    @Column(name = "END_TIME", type = "LONG")
    public long mTimeEnd;

    /**
     * Kept as its own column; nothing here derives it from mTimeEnd minus mTimeStart, so callers
     * keep the two consistent themselves.
     */
    @Column(name = "DURATION", type = "LONG")
    public long mDuration;

    @Column(name = "DISTANCE", type = "DOUBLE")
    public double mDistance;

    @Column(name = "MAX_SPEED", type = "DOUBLE")
    public double mMaxSpeed;

    @Column(name = "CALORIE", type = "DOUBLE")
    public double mCalorie;

    @Column(name = "AVG_SPEED", type = "DOUBLE")
    public double mAvgSpeed;

    @Column(name = "AVG_PACE", type = "DOUBLE")
    public double mAvgPace;

    /**
     * Carries no Column annotation, unlike the other fields; only the full constructor's last
     * argument or setSimulatorTime sets it, and reSet leaves it alone.
     */
    private long mSimulatorTime;
    public long getSimulatorTime() {
        return mSimulatorTime;
    }
    public void setSimulatorTime(long simulatorTime) {
        mSimulatorTime = simulatorTime;
    }

    /**
     * This pair is named after the private field, not in bean style, and is the only way to read
     * or change the uploaded value.
     */
    public int get_uploaded() {
        return _uploaded;
    }
    public void set_uploaded(int _uploaded) {
        this._uploaded = _uploaded;
    }

    /**
     * Leaves every field at its Java default, with _uploaded at its initializer of 0.
     */
    public Track(){

    }

    /**
     * Fills timing and summary fields, while id, mSportsName, mSportsType and _uploaded stay 0,
     * null, 0 and 0; the final argument goes to mSimulatorTime.
     */
    public Track(String mUID, String mMoveID, long mTimeStart, long mTimeEnd, long mDuration, double mDistance, double mMaxSpeed, double mCalorie, double mAvgSpeed, double mAvgPace, long simu)
    {
        this.mUID = mUID;
        this.mMoveID = mMoveID;
        this.mTimeStart = mTimeStart;
        this.mTimeEnd = mTimeEnd;
        this.mDuration = mDuration;
        this.mDistance = mDistance;
        this.mMaxSpeed = mMaxSpeed;
        this.mCalorie = mCalorie;
        this.mAvgSpeed = mAvgSpeed;
        this.mAvgPace = mAvgPace;
        this.mSimulatorTime = simu;
    }  

    /**
     * Zeroes only start, end, duration and distance; max speed, calorie, average speed, pace,
     * names, IDs, the uploaded value and simulator time keep their old values, so a reused Track
     * still shows the previous speed and calorie figures.
     */
    public void reSet(){
        this.mTimeStart = 0L;
        this.mTimeEnd = 0L;
        this.mDuration = 0L;
        this.mDistance = 0.0;
    }

    /**
     * The m-prefixed accessor names below match those TrackEntity exposes, even though the public
     * fields can also be read directly.
     */
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }    
    public String getmUID() {
        return mUID;
    }            
    public void setmUID(String mUID) {
        this.mUID = mUID;
    }
    public int getmSportsType() {
        return mSportsType;
    }      
    public void setmSportsType(int mSportsType) {
        this.mSportsType = mSportsType;
    }
    public String getmSportsName() {
        return mSportsName;
    }   
    public void setmSportsName(String mSportsName) {
        this.mSportsName = mSportsName;
    }
    public String getmMoveID() {
        return mMoveID;
    }             
    public void setmMoveID(String mMoveID) {
        this.mMoveID = mMoveID;
    }
    public long getmTimeStart() {
        return mTimeStart;
    }       
    public void setmTimeStart(long mTimeStart) {
        this.mTimeStart = mTimeStart;
    }
    public long getmTimeEnd() {
        return mTimeEnd;
    }       
    public void setmTimeEnd(long mTimeEnd) {
        this.mTimeEnd = mTimeEnd;
    }
    public long getmDuration() {
        return mDuration;
    }     
    public void setmDuration(long mDuration) {
        this.mDuration = mDuration;
    }
    public double getmDistance() {
        return mDistance;
    }       
    public void setmDistance(double mDistance) {
        this.mDistance = mDistance;
    }
    public double getmMaxSpeed() {
        return mMaxSpeed;
    }       
    public void setmMaxSpeed(double mMaxSpeed) {
        this.mMaxSpeed = mMaxSpeed;
    }
    public double getmCalorie() {
        return mCalorie;
    }         
    public void setmCalorie(double mCalorie) {
        this.mCalorie = mCalorie;
    }
    public double getmAvgSpeed() {
        return mAvgSpeed;
    }       
    public void setmAvgSpeed(double mAvgSpeed) {
        this.mAvgSpeed = mAvgSpeed;
    }
    public double getmAvgPace() {
        return mAvgPace;
    }         
    public void setmAvgPace(double mAvgPace) {
        this.mAvgPace = mAvgPace;
    }
}
