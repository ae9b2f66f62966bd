/*
 * Holds one shared AdCreativeSignaling handler, which Java reaches through a static getter.
 */
package com.bitmovin.player.api.advertising.interstitials.tracking

import com.bitmovin.player.api.advertising.interstitials.CustomAttributesMappingHandler

object CustomAttributesMappingPresets {
    @JvmStatic
    val adCreativeSignaling: CustomAttributesMappingHandler = AdCreativeSignaling()
}
