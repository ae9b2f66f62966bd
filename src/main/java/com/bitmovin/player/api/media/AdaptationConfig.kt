package com.bitmovin.player.api.media

import com.bitmovin.player.api.DEFAULT_PLAYER_CONFIG

/**
 * The adaptation config of the default player config.
 */
internal val DEFAULT: AdaptationConfig
    get() = DEFAULT_PLAYER_CONFIG.adaptationConfig
