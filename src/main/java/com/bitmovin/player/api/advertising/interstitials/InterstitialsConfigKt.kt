/*
 * One shared instance, with both fields null, that InterstitialsConfig.Builder takes its starting
 * values from.
 */
package com.bitmovin.player.api.advertising.interstitials

internal val DEFAULT_INTERSTITIALS_CONFIG = InterstitialsConfig()
