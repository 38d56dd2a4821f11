/*
 * Carries one Track reference in a final field, set once at construction.
 */
package com.telrevio.gps.events;

import com.telrevio.gps.moldel.Track;

public class EventCurTrackStatusChanged {
    public final Track track;

    public EventCurTrackStatusChanged(Track track) {
        this.track = track;
    }
}
