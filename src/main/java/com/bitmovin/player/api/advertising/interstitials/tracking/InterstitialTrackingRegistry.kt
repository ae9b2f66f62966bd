package com.bitmovin.player.api.advertising.interstitials.tracking

/**
 * A trigger can receive several events, one per matching tracking entry in the signaling payload,
 * which is why lookups return a list.
 */
interface InterstitialTrackingRegistry {
    /**
     * Registers a new [InterstitialTrackingEvent] providing information for the interstitial tracking system.
     */
    fun register(
        trackingEvent: InterstitialTrackingEvent,
        eventTrigger: InterstitialTrackingEventTrigger,
    )

    /**
     * Registers a list of [InterstitialTrackingEvent] providing information for the interstitial tracking system.
     */
    fun register(
        trackingEvents: List<InterstitialTrackingEvent>,
        eventTrigger: InterstitialTrackingEventTrigger,
    )

    /**
     * Returns a list of [InterstitialTrackingEvent] for the given tracking trigger.
     */
    fun trackingEvents(eventTrigger: InterstitialTrackingEventTrigger): List<InterstitialTrackingEvent>
}
