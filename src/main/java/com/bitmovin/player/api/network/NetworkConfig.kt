/*
 * Internally exposes the network config taken from the default player config.
 */
package com.bitmovin.player.api.network

import com.bitmovin.player.api.DEFAULT_PLAYER_CONFIG

internal val DEFAULT: NetworkConfig
    get() = DEFAULT_PLAYER_CONFIG.networkConfig
