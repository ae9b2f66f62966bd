package com.bitmovin.player.api.advertising.interstitials.tracking.macro

/**
 * Provide values for interstitial macros.
 *
 * An InterstitialMacroValueProvider allows to replace a single interstitial macro name with a list of string values.
 */
public fun interface InterstitialMacroValueProvider {
    /**
     * Provide values for the given macro.
     *
     * @param macro The interstitial macro for which values should be derived.
     *
     * @return A string list with values for the given macro, or an empty list if no values are provided.
     */
    public fun provideMacroValues(macro: InterstitialMacro): List<String>
}
