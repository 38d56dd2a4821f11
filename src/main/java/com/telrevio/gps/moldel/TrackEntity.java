/*
 * Plain holder for the same track summary Track keeps, but with snake_case public fields and no
 * persistence annotations, id, move ID or simulator time. Its getters and setters reuse Track's
 * m-prefixed names while reading and writing the snake_case fields, so setmUID writes uid and
 * getmTimeStart reads start_time.
 */
package com.telrevio.gps.moldel;

public class TrackEntity{

	public String uid;
    public int sports_type;

    public String sports_name;

    public long start_time;

    public long end_time;

    public long duration;

    public double distance;

    public double max_speed;

    public double calorie;

    public double avg_speed;

    public double avg_pace;

    /**
     * super() adds nothing beyond the implicit call, and every field stays null, 0 or 0.0.
     */
    public TrackEntity(){
    	super();
    }


    /**
     * Argument order differs from Track's constructor: sports_type and sports_name come second and
     * third, and there is no move ID or simulator time, so arguments cannot be passed across by
     * position.
     */
    public TrackEntity(String uid, int sports_type, String sports_name, long start_time, long end_time, long duration, double distance, double max_speed, double calorie, double avg_speed, double avg_pace)
    {
        super();        
        this.uid = uid;
        this.sports_type = sports_type;
        this.sports_name = sports_name;
        this.start_time = start_time;
        this.end_time = end_time;
        this.duration = duration;
        this.distance = distance;
        this.max_speed = max_speed;
        this.calorie = calorie;
        this.avg_speed = avg_speed;
        this.avg_pace = avg_pace;
    }  

    /**
     * Accessor names carry Track's m prefix although the fields here are snake_case; a parameter
     * such as mUID is written into uid.
     */
    public String getmUID() {
        return uid;
    }            
    public void setmUID(String mUID) {
        this.uid = mUID;
    }
    public int getmSportsType() {
        return sports_type;
    }      
    public void setmSportsType(int mSportsType) {
        this.sports_type = mSportsType;
    }
    public String getmSportsName() {
        return sports_name;
    }   
    public void setmSportsName(String mSportsName) {
        this.sports_name = mSportsName;
    }

    public long getmTimeStart() {
        return start_time;
    }       
    public void setmTimeStart(long mTimeStart) {
        this.start_time = mTimeStart;
    }
    public long getmTimeEnd() {
        return end_time;
    }       
    public void setmTimeEnd(long mTimeEnd) {
        this.end_time = mTimeEnd;
    }
    public long getmDuration() {
        return duration;
    }     
    public void setmDuration(long mDuration) {
        this.duration = mDuration;
    }
    public double getmDistance() {
        return distance;
    }       
    public void setmDistance(double mDistance) {
        this.distance = mDistance;
    }
    public double getmMaxSpeed() {
        return max_speed;
    }       
    public void setmMaxSpeed(double mMaxSpeed) {
        this.max_speed = mMaxSpeed;
    }
    public double getmCalorie() {
        return calorie;
    }         
    public void setmCalorie(double mCalorie) {
        this.calorie = mCalorie;
    }
    public double getmAvgSpeed() {
        return avg_speed;
    }       
    public void setmAvgSpeed(double mAvgSpeed) {
        this.avg_speed = mAvgSpeed;
    }
    public double getmAvgPace() {
        return avg_pace;
    }         
    public void setmAvgPace(double mAvgPace) {
        this.avg_pace = mAvgPace;
    }

}
