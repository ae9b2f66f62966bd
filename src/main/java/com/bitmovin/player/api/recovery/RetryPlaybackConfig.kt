/*
 * Wraps one callback, with equality and hashing delegated to that callback.
 */
package com.bitmovin.player.api.recovery

class RetryPlaybackConfig(
    val retryPlaybackCallback: RetryPlaybackCallback,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison, so subclasses never count as equal, and a null other yields
        // false.
        if (RetryPlaybackConfig::class.java != other?.javaClass) return false
        other as RetryPlaybackConfig
        return retryPlaybackCallback == other.retryPlaybackCallback
    }

    override fun hashCode(): Int = retryPlaybackCallback.hashCode()

    override fun toString(): String = "RetryPlaybackConfig(retryPlaybackCallback=$retryPlaybackCallback)"
}
