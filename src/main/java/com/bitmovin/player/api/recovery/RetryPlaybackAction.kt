/*
 * Closed set of recovery outcomes; only LimitBitrate carries a value, maxBitrate.
 */
package com.bitmovin.player.api.recovery

sealed interface RetryPlaybackAction {
    data object None : RetryPlaybackAction
    data object Retry : RetryPlaybackAction
    data object SkipToNextSource : RetryPlaybackAction
    data class LimitBitrate(val maxBitrate: Int) : RetryPlaybackAction
}
