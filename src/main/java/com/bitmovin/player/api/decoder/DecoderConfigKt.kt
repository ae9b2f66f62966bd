/*
 * Default decoder settings, taken from the playback section of the player-wide default
 * configuration.
 */
@file:JvmName("DecoderConfigKt")

package com.bitmovin.player.api.decoder

import com.bitmovin.player.api.DEFAULT_PLAYER_CONFIG

internal val DecoderConfig.Companion.DEFAULT: DecoderConfig
    get() = DEFAULT_PLAYER_CONFIG.playbackConfig.decoderConfig
