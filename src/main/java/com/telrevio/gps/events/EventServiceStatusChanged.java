/*
 * Carries one boxed Boolean flag, which may therefore be null.
 */
package com.telrevio.gps.events;

public class EventServiceStatusChanged {
    public final Boolean flag;

    public EventServiceStatusChanged(Boolean flag) {
        this.flag = flag;
    }
}
