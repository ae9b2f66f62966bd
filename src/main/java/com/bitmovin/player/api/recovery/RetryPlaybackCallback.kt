/*
 * Maps a playback error context to one recovery action.
 */
package com.bitmovin.player.api.recovery

interface RetryPlaybackCallback {
    fun onPlaybackError(errorContext: RetryPlaybackContext): RetryPlaybackAction
}
