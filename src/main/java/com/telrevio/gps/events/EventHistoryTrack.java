/*
 * Wraps one int id in a final field set by the constructor.
 */
package com.telrevio.gps.events;

public class EventHistoryTrack {
    public final int id;

    public EventHistoryTrack(int id) {
        this.id = id;
    }
}
