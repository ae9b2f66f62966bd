package com.bitmovin.player.api.advertising.interstitials.tracking

import kotlinx.serialization.Serializable

/**
 * Data object representing the AD-Creative-Signaling attribute value.
 *
 * Type fields in this model use [String] instead of an `enum` type and are
 * mapped afterwards.
 */
@Serializable
internal data class AdCreativeSignalingData(
    val version: Int,
    val type: String,
    val payload: List<Payload>,
)
