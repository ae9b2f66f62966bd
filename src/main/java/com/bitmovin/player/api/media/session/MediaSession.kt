package com.bitmovin.player.api.media.session

import com.bitmovin.player.api.Player

/**
 * Links a [Player] instance with a media session, so that the [Player] can be controlled by external clients
 * through the generic media session interface.
 *
 * Instances are built from a [MediaSessionBuilder].
 */
interface MediaSession {
    /**
     * The instance of [Player] used by this session.
     */
    val player: Player

    /**
     * This property tells whether the session is released or not.
     */
    val isReleased: Boolean

    /**
     * This method releases the current [MediaSession].
     */
    fun release()
}
