/*
 * Has no fields, so its type alone is the whole message.
 */
package com.telrevio.gps.events;

public class EventTrackStop {

}
