/*
 * Gives a mapping handler a read-only tracking registry and a settable, nullable click-through
 * URL.
 */
package com.bitmovin.player.api.advertising.interstitials

import com.bitmovin.player.api.advertising.interstitials.tracking.InterstitialTrackingRegistry

interface InterstitialCustomAttributesMappingRegistry {
    val tracking: InterstitialTrackingRegistry

    var clickThroughUrl: String?
}
