package com.bitmovin.player.api.advertising.interstitials.tracking.macro

/**
 * Represents an interstitial macro.
 *
 * @param name: The name or the identifier of this interstitial macro.
 * @param values: A list of string values that the macro would be replaced with.
 */
public data class InterstitialMacro(
    val name: String,
    val values: List<String>,
)
