/*
 * Exposes the default VAST macro settings, read from the advertising section of the player-wide
 * default configuration.
 */
@file:JvmName("VastMacroConfigKt")

package com.bitmovin.player.api.advertising.vast.macro

import com.bitmovin.player.api.DEFAULT_PLAYER_CONFIG

internal val VastMacroConfig.Companion.DEFAULT: VastMacroConfig
    get() = DEFAULT_PLAYER_CONFIG.advertisingConfig.bitmovin.macro
