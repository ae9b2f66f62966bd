/*
 * Builds a MediaSession for a player: the builder only stores its three arguments, and build
 * delegates to the top-level factory, which returns a MediaSessionImpl.
 */
package com.bitmovin.player.api.media.session

import android.content.Context
import android.os.Looper
import com.bitmovin.player.api.Player
import com.bitmovin.player.media.session.impl.MediaSessionImpl

class MediaSessionBuilder(
    private val context: Context,
    private val applicationLooper: Looper,
    private val player: Player,
) {
    fun build(): MediaSession = MediaSession(context, applicationLooper, player)
}

fun MediaSession(context: Context, applicationLooper: Looper, player: Player): MediaSession =
    MediaSessionImpl(context, applicationLooper, player)
