/*
 * Carries one int type in a public field that callers can reassign.
 */
package com.telrevio.gps.events;

public class EventSportTypeChanged {
    public int type = 0 ;

    public EventSportTypeChanged(int type) {
        this.type = type;
    }
}
