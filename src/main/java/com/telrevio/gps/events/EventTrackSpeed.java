/*
 * Bundles a speed, an altitude and a long time into one immutable object, filled in constructor
 * argument order.
 */
package com.telrevio.gps.events;

public class EventTrackSpeed {
    public final double speed;
    public final double altitude;
    public final long time;

    public EventTrackSpeed(double speed,double altitude,long time) {
        this.speed = speed;
        this.altitude = altitude;
        this.time = time;
    }
}
