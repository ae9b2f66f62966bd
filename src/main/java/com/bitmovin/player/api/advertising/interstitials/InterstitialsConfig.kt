package com.bitmovin.player.api.advertising.interstitials

import android.os.Parcelable
import com.bitmovin.player.api.advertising.interstitials.tracking.macro.InterstitialMacroValueProvider
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Interstitials configuration that allows configuring various features related
 * to interstitials playback.
 *
 * @see InterstitialMacroValueProvider
 */
@Parcelize
data class InterstitialsConfig(
    @IgnoredOnParcel
    val customAttributesMapping: CustomAttributesMappingHandler? = null,
    @IgnoredOnParcel
    val macroValueProvider: InterstitialMacroValueProvider? = null
) : Parcelable {
    /**
     * Starts from DEFAULT_INTERSTITIALS_CONFIG, so any field that is never set stays null in the
     * built config.
     */
    class Builder {
        /**
         * The setters accept only non-null values, so a builder cannot reset a field to null once
         * it has been set.
         */
        private var customAttributesMapping: CustomAttributesMappingHandler? =
            DEFAULT_INTERSTITIALS_CONFIG.customAttributesMapping
        private var macroValueProvider: InterstitialMacroValueProvider? =
            DEFAULT_INTERSTITIALS_CONFIG.macroValueProvider

        /**
         * Each call returns a new config from the current fields, so later setter calls do not
         * change configs already built.
         */
        fun build() = InterstitialsConfig(
            customAttributesMapping = customAttributesMapping,
            macroValueProvider = macroValueProvider
        )

        /**
         * Sets the custom attribute mapping for interstitials.
         * @param customDataMapping The mapping through the [com.bitmovin.player.api.advertising.interstitials.CustomAttributesMappingHandler].
         */
        fun setCustomAttributesMapping(customDataMapping: CustomAttributesMappingHandler) =
            apply { this.customAttributesMapping = customDataMapping }

        /**
         * Sets the macro value provider for interstitials.
         * @param macroValueProvider The macro value provider.
         */
        fun setMacroValueProvider(macroValueProvider: InterstitialMacroValueProvider) =
            apply { this.macroValueProvider = macroValueProvider }
    }
}
