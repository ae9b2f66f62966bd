/*
 * Default buffer settings, taken from the player-wide default configuration's buffer section.
 */
@file:JvmName("BufferConfigKt")

package com.bitmovin.player.api.buffer

import com.bitmovin.player.api.DEFAULT_PLAYER_CONFIG

@JvmSynthetic
internal val BufferConfig.Companion.DEFAULT: BufferConfig
    get() = DEFAULT_PLAYER_CONFIG.bufferConfig
