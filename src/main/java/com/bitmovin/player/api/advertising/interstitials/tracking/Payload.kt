package com.bitmovin.player.api.advertising.interstitials.tracking

import kotlinx.serialization.Serializable

/**
 * Data object representing a payload entry of the AD-Creative-Signaling attribute value.
 *
 * Type fields in this model use [String] instead of an `enum` type and are
 * mapped afterwards.
 */
@Serializable
internal data class Payload(
    val type: String,
    val tracking: List<Tracking>,
    val clickThrough: String? = null,
)
