/*
 * Carries one Bitmap reference, stored as given and never reassigned.
 */
package com.telrevio.gps.events;

import android.graphics.Bitmap;

public class EventMapScreen {
    public final Bitmap bitMap;
    public EventMapScreen(Bitmap bitMap) {
        this.bitMap = bitMap;
    }
}
