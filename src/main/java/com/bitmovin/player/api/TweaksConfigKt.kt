/*
 * Reads the tweaks part of the default player config anew on every access.
 */
package com.bitmovin.player.api

internal val DEFAULT_TWEAKS_CONFIG: TweaksConfig get() = DEFAULT_PLAYER_CONFIG.tweaksConfig
