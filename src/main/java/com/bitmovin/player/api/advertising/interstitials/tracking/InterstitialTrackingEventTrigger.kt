/*
 * Triggers that tracking events are registered under; signaling types match these names ignoring
 * case.
 */
package com.bitmovin.player.api.advertising.interstitials.tracking

enum class InterstitialTrackingEventTrigger {
    Mute,
    Unmute,
    Pause,
    Resume,
    Loaded,
    Start,
    Progress,
    FirstQuartile,
    Midpoint,
    ThirdQuartile,
    Complete,
    Error,
    Impression,
    Clicked,
    Skip,
}
