package com.obleno.sdk;

/**
 * One ad event: its type and the ad it concerns. Listeners added through
 * OblenoSDK.setAdEventListener are held weakly.
 */
public interface OblenoAdEvent {

    public interface AdEventListener {
        void onAdEvent(OblenoAdEvent oblenoAdEvent);
    }

    public enum AdEventType {
        PAUSED,
        RESUMED,
        STARTED,
        IMPRESSION,
        CLICKED,
        COMPLETED,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        TAPPED,
        LOADED,
        AD_BREAK_STARTED,
        AD_BREAK_ENDED,
        INTERACTION_DETECTED,
        SPEECH_RECORDING_STARTED,
        SPEECH_RECORDING_ENDED,
        AD_SKIPPED,
        INTERACTION_AD_EXTENDED,
        INTERACTION_AD_EXTENDED_FINISHED
    }

    AdData getAdData();

    AdEventType getType();
}
