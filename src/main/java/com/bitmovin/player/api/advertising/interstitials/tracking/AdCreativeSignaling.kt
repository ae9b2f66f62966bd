package com.bitmovin.player.api.advertising.interstitials.tracking

import com.bitmovin.player.api.advertising.interstitials.CustomAttributesMappingHandler
import com.bitmovin.player.api.advertising.interstitials.InterstitialCustomAttributesMappingRegistry
import com.bitmovin.player.api.advertising.interstitials.InterstitialMappingData

/**
 * Implementation of the AD-Creative-Signaling feature.
 *
 * Reads the `X-AD-CREATIVE-SIGNALING` custom attribute and maps its first payload
 * onto the given [InterstitialCustomAttributesMappingRegistry].
 *
 * The attribute is expected to be Base64 encoded JSON for Interstitial mapping data
 * and plain JSON for Asset and AssetList mapping data.
 */
internal class AdCreativeSignaling : CustomAttributesMappingHandler {
    override fun handleInterstitialMapping(
        mappingData: InterstitialMappingData,
        mappingRegistry: InterstitialCustomAttributesMappingRegistry,
    ) {
        // Without the attribute there is nothing to map, so the registry is left untouched.
        val attribute: String = mappingData.customAttributes["X-AD-CREATIVE-SIGNALING"] as String? ?: return

        // A failed decode leaves the registry unchanged, because mapping only starts once the
        // whole value has decoded.
        decode(mappingData, attribute).fold(
            onSuccess = { adCreativeSignalingData ->
                map(adCreativeSignalingData, mappingRegistry)
            },
            onFailure = { error ->
                // Decoding errors are not propagated.
                error.message
            },
        )
    }
}
