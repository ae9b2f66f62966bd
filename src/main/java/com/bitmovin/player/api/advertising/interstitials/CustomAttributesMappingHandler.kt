package com.bitmovin.player.api.advertising.interstitials

/**
 * Set through InterstitialsConfig; receives one mapping data variant and the registry for applying
 * mapped values.
 */
interface CustomAttributesMappingHandler {
    /**
     * Handles all interstitial mapping data.
     * @param mappingData The mapping data.
     * @param mappingRegistry The registry that can be used to apply any mapped data to the interstitial/asset list/asset.
     */
    fun handleInterstitialMapping(
        mappingData: InterstitialMappingData,
        mappingRegistry: InterstitialCustomAttributesMappingRegistry
    )
}
