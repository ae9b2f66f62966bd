/*
 * Reads the advertising part of the default player config anew on every access.
 */
package com.bitmovin.player.api.advertising

import com.bitmovin.player.api.DEFAULT_PLAYER_CONFIG

internal val DEFAULT_ADVERTISING_CONFIG: AdvertisingConfig get() = DEFAULT_PLAYER_CONFIG.advertisingConfig
