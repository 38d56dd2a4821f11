/*
 * Holds one TrackPoint in a private field that only getDot exposes, and nothing reassigns it after
 * construction.
 */
package com.telrevio.gps.events;

import com.telrevio.gps.moldel.TrackPoint;

public class EventNewTrackPoint {
    private TrackPoint mDot;

    public EventNewTrackPoint(TrackPoint dot) {
        mDot = dot;
    }

    public TrackPoint getDot() {
        return mDot;
    }
}
