/*
 * Adapts a Cast session to the VideoPlayer contract. prepare builds Cast metadata from a Media,
 * loads it on the CastPlayer and attaches a fresh event listener that turns playback states into
 * VideoPlayerState values. updateState broadcasts those values with the current URL only when one
 * of them changes, while updatePosition broadcasts position and duration on every call. Separate
 * cast-state listeners hear CASTING when a load is requested and STOPPED when the session goes
 * away. Each prepare replaces both the session listener and the event listener.
 */
package fr.zenrevan.videoplayerwithsticky

import android.net.Uri

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.images.WebImage

class CastVideoPlayer (castContext: CastContext) : VideoPlayer() {

    private val castPlayer = CastPlayer(castContext)
    /**
     * Last snapshot broadcast; null until the first updateState, so that first call always
     * broadcasts because null differs from any state.
     */
    private var stateData: VideoPlayerStateData? = null
    private var state = VideoPlayerState.UNDEF
    private var currentUrl: String? = null
    /**
     * Kept so the next prepare can detach it; otherwise each prepare would add a listener and
     * every state change would be reported once per earlier prepare.
     */
    private var playerListener: Player.EventListener? = null

    private val castStateListeners: MutableList<CastStateListener> = mutableListOf()

    override fun updateState() {
        // Two BUFFERING callbacks in a row give one LOADING broadcast, while a new URL with the
        // same state still broadcasts.
        if (stateData?.state != state || stateData?.url != currentUrl) {
            stateData = VideoPlayerStateData(state,currentUrl)
            broadcastState(stateData!!)
        }
    }

    override fun getPositionMs(): Long {
        return  castPlayer.currentPosition
    }

    override fun updatePosition() {
        val pos = castPlayer.currentPosition
        val duration = castPlayer.duration
        // Not deduplicated: every call broadcasts, even when the position has not moved.
        broadcastPosition(VideoPlayerPositionData(pos, duration))
    }

    override fun pause() {
        castPlayer.playWhenReady = false
     }

    override fun play() {
        castPlayer.playWhenReady = true
    }

    override fun prepare(media: Media, restart: Boolean) {
        val mediaUrl = media.url

        // Only non-null Media fields become metadata entries; the thumbnail is declared as 100 by
        // 100.
        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW)
        val name = media.name
        if( name != null)
            movieMetadata.putString(MediaMetadata.KEY_TITLE, name)
        val genre = media.genre
        if( genre != null)
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, genre)
        val thumbnail = media.thumbnail
        if (thumbnail != null)
            movieMetadata.addImage(WebImage(Uri.parse(thumbnail), 100, 100))

        // Every Media is sent as a buffered stream of unknown video type, whatever its URL looks
        // like.
        val mediaInfo = MediaInfo.Builder(mediaUrl)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType(MimeTypes.VIDEO_UNKNOWN)
            .setMetadata(movieMetadata)
            .build()
        val mediaItem = MediaQueueItem.Builder(mediaInfo).build()
        // CASTING is announced when the load is requested, not when the receiver confirms it.
        broadcastCastState(CastState.CASTING)
        // Replaced on every prepare; only losing the session is reported.
        castPlayer.setSessionAvailabilityListener(object : CastPlayer.SessionAvailabilityListener {
            override fun onCastSessionUnavailable() {
                broadcastCastState(CastState.STOPPED)
           }

            override fun onCastSessionAvailable() {
            }
        })
        // Loads the single item starting at position 0.
        castPlayer.loadItem(mediaItem, 0)
        playerListener?.let { castPlayer.removeListener(it) }
        val listener = object : Player.DefaultEventListener() {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                when (playbackState) {
                    // READY becomes PLAY or PAUSE depending on playWhenReady, which play and pause
                    // set.
                    Player.STATE_READY -> {
                        state = if( playWhenReady)
                            VideoPlayerState.PLAY
                        else
                            VideoPlayerState.PAUSE
                    }

                    Player.STATE_BUFFERING -> {
                        state = VideoPlayerState.LOADING
                    }

                    // IDLE keeps the previous state, so the updateState below broadcasts nothing
                    // new.
                    Player.STATE_IDLE -> {
                    }

                    Player.STATE_ENDED -> {
                        state = VideoPlayerState.END
                    }

                    else -> {
                    }
                }
                updateState()
            }

            override fun onPlayerError(error: ExoPlaybackException?) {
                super.onPlayerError(error)
                // ERROR stays until a later state callback or prepare overwrites it.
                state = VideoPlayerState.ERROR
                updateState()
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                super.onLoadingChanged(isLoading)
            }
        }
        playerListener = listener
        castPlayer.addListener(listener)
        // INIT and the new URL are broadcast at once, before any player callback arrives.
        state = VideoPlayerState.INIT
        currentUrl = media.url
        updateState()
        updatePosition()
    }

    fun addCastStateListener(listener: CastStateListener) {
        // A listener already registered is not added again, so it gets each cast state once.
        if (!castStateListeners.contains(listener))
            castStateListeners.add(listener)
    }
    fun removeCastStateListener(listener: CastStateListener) {
        if (castStateListeners.contains(listener))
            castStateListeners.remove(listener)
    }

    protected fun getCastListeners(): List<CastStateListener> {
        return castStateListeners
    }

    protected fun broadcastCastState(state: CastState) {
        for (castListener in castStateListeners) {
            castListener.onStateChanged(state)
        }
    }

    override fun release() {
        castPlayer.release()
    }

    override fun seekTo(positionMs: Long) {
        castPlayer.seekTo(positionMs)
    }
}
