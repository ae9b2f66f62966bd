/*
 * Reads the bitmovin settings nested under the default advertising config on every access.
 */
package com.bitmovin.player.api.advertising.bitmovin

import com.bitmovin.player.api.DEFAULT_PLAYER_CONFIG

internal val DEFAULT_BITMOVIN_ADVERTISING_CONFIG: BitmovinAdvertisingConfig get() = DEFAULT_PLAYER_CONFIG.advertisingConfig.bitmovin
