/*
 * Reads the ima settings nested under the default advertising config on every access.
 */
package com.bitmovin.player.api.advertising.ima

import com.bitmovin.player.api.DEFAULT_PLAYER_CONFIG

internal val DEFAULT_IMA_CONFIG: ImaConfig get() = DEFAULT_PLAYER_CONFIG.advertisingConfig.ima
