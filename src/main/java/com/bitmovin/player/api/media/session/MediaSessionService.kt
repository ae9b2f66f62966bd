/*
 * Adapts the Media3 session service to this package's MediaSession type: each method maps a
 * MediaSession through MediaSessionMapper to its Media3 session and calls the superclass with it.
 * Subclasses supply sessions through the abstract onGetSession overload.
 */
package com.bitmovin.player.api.media.session

import androidx.media3.session.MediaSession.ControllerInfo as Media3ControllerInfo
import androidx.media3.session.MediaSession as Media3MediaSession
import androidx.media3.session.MediaSessionService as Media3MediaSessionService
import com.bitmovin.player.media.session.impl.ControllerInfoAdapter
import com.bitmovin.player.media.session.impl.MediaSessionMapper

abstract class MediaSessionService: Media3MediaSessionService() {

    /**
     * Final so that Media3 requests always pass through the wrapper; returns null if the subclass
     * gives no session or the holder has none.
     */
    final override fun onGetSession(controllerInfo: Media3ControllerInfo): Media3MediaSession? {
        val wrapped = ControllerInfoAdapter(controllerInfo.controllerVersion)
        val mediaSession = onGetSession(wrapped) ?: return null
        val media3MediaSession = MediaSessionMapper.holderFor(mediaSession)?.session
        return media3MediaSession
    }


    fun addSession(session: MediaSession) {
        if (!isSessionAdded(session)) {
            MediaSessionMapper.holderFor(session).session?.let { super.addSession(it) }
        }
    }


    fun isSessionAdded(session: MediaSession): Boolean =
        MediaSessionMapper.holderFor(session).session?.let {
            // A holder without a Media3 session counts as not added.
            super.isSessionAdded(it)
        } ?: false


    abstract fun onGetSession(controllerInfo: ControllerInfo): MediaSession?


    fun removeSession(session: MediaSession) {
        if (isSessionAdded(session)) {
            MediaSessionMapper.holderFor(session).session?.let { super.removeSession(it) }
        }
    }
}
