/*
 * Holds a single int flag, fixed when the object is constructed.
 */
package com.telrevio.gps.events;

public class EventGpsSignal {
    public final int flag;

    public EventGpsSignal(int flag) {
        this.flag = flag;
    }
}
