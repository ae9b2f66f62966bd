package com.obleno.obfuscated.tracking;

/**
 * An event name with optional ad state; the one-argument constructor leaves adState null.
 */
public class TrackingEvent {
    public AdStateInfo adState;
    public String eventName;

    public TrackingEvent(String str, AdStateInfo adStateInfo) {
        this.eventName = str;
        this.adState = adStateInfo;
    }

    public TrackingEvent(String str) {
        this.eventName = str;
        this.adState = null;
    }

}
