/*
 * Reads the playback part of the default player config anew on every access.
 */
package com.bitmovin.player.api

internal val DEFAULT_PLAYBACK_CONFIG: PlaybackConfig get() = DEFAULT_PLAYER_CONFIG.playbackConfig
