package com.bitmovin.player.api.advertising.interstitials.tracking

/**
 * A tracking event object providing information for the interstitial tracking system.
 *
 * @param urls A list of tracking URLs.
 * @param offset Optional offset of the tracking event.
 */

data class InterstitialTrackingEvent(
    val urls: List<String>,
    val offset: Double? = null,
)
