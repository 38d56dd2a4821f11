/*
 * Carries one long time value in a public, non-final field.
 */
package com.telrevio.gps.events;

public class EventRecordTimeChanged {
    public long time = 0 ;

    public EventRecordTimeChanged(long time) {
        this.time = time;
    }
}
