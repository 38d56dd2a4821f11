/*
 * Carries one boxed Boolean flag, fixed at construction and possibly null.
 */
package com.telrevio.gps.events;

public class EventTimeChange {
    public final Boolean flag;

    public EventTimeChange(Boolean flag) {
        this.flag = flag;
    }
}
