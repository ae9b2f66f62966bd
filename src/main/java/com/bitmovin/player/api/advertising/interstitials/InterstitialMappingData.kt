/*
 * Models the three kinds of data a mapping handler receives, each carrying its custom attributes
 * as a map of string keys to string values.
 */
package com.bitmovin.player.api.advertising.interstitials

sealed interface InterstitialMappingData {
    val customAttributes: Map<String, String>

    data class Interstitial(val id: String, override val customAttributes: Map<String, String>) : InterstitialMappingData

    data class AssetList(override val customAttributes: Map<String, String>) : InterstitialMappingData

    /**
     * The duration is nullable, so an asset may arrive without a known length.
     */
    data class Asset(
        val url: String,
        val duration: Double?,
        override val customAttributes: Map<String, String>
    ) : InterstitialMappingData
}
