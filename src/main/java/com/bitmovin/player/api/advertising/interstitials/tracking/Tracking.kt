package com.bitmovin.player.api.advertising.interstitials.tracking

import kotlinx.serialization.Serializable

/**
 * An interstitial tracking, which is a sequence of tracking URLs that will be invoked when is necessary to execute the
 * tracking event.
 *
 * @param type A string that identifies the event to be tracked.
 * @param urls A sequence of URLs that will be invoked when it is necessary to execute the tracking event.
 * @param offset The time-offset indicating when this event is executed.
 */
@Serializable
internal data class Tracking(
    val type: String,
    val urls: List<String>,
    val offset: Double? = null,
)
