/*
 * Pairs an event name with optional ad state; TrackLoader fills URL macros only for the names
 * AdReport and AdCustomClick, using adState when present.
 */
package com.obleno.obfuscated.tracking;

public class TrackingEvent {
    public AdStateInfo adState;
    public String eventName;

    public TrackingEvent(String eventName, AdStateInfo adState) {
        this.eventName = eventName;
        this.adState = adState;
    }

    public TrackingEvent(String eventName) {
        this.eventName = eventName;
        this.adState = null;
    }

}
