/*
 * Plays a Media locally with ExoPlayer and reports it through the VideoPlayer broadcasts. One
 * player and one event listener are created at construction. The listener maps ExoPlayer playback
 * states to VideoPlayerState and calls updateState, which broadcasts only when the state or URL
 * differs from the last broadcast. prepare picks a media source from the URL text and prepares the
 * player only for a new URL or after an error; otherwise it can only rewind. play, pause and
 * seekTo act on whatever source was last prepared.
 */
package fr.zenrevan.videoplayerwithsticky

import android.content.Context
import android.net.Uri
import android.os.Handler

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

class ExoVideoPlayer(val context: Context): VideoPlayer() {
    /**
     * Track selection adapts to the bandwidth the meter measures.
     */
    val exoPlayer: ExoPlayer = ExoPlayerFactory.newSimpleInstance(
        context,
        DefaultTrackSelector(AdaptiveTrackSelection.Factory(DefaultBandwidthMeter()))
    )
    /**
     * Last snapshot broadcast; null until the first updateState, so that first call always
     * broadcasts.
     */
    private var stateData: VideoPlayerStateData? = null
    private var state = VideoPlayerState.UNDEF
    private var currentUrl: String? = null
    override fun getPositionMs(): Long {
        return  exoPlayer.currentPosition
    }

    override fun pause() {
        exoPlayer.playWhenReady = false
    }

    override fun play() {
        exoPlayer.playWhenReady = true
    }

    override fun updateState() {
        // Repeated identical callbacks, such as two BUFFERING events, produce a single broadcast.
        if (stateData?.state != state || stateData?.url != currentUrl) {
            stateData = VideoPlayerStateData(state,currentUrl)
            broadcastState(stateData!!)
        }
    }

    override fun updatePosition() {
        val pos = exoPlayer.currentPosition
        val duration = exoPlayer.duration
        broadcastPosition(VideoPlayerPositionData(pos, duration))
    }

    override fun prepare(media: Media, restart: Boolean) {
        // With the same URL the source is kept and nothing is prepared again, unless playback
        // failed. Only restart rewinds it.
        if( media.url != currentUrl || state == VideoPlayerState.ERROR) {
            val bandwidthMeter = DefaultBandwidthMeter()
            // A new bandwidth meter and data source factory are built for each new source, with a
            // user agent derived from the app context.
            val dataSourceFactory = DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "SampleVideoApp"), bandwidthMeter)
            // This is the MediaSource representing the media to be played.
            val videoSource: BaseMediaSource = if( media.url.contains(".mp3"))
                ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(media.url))
            else {
                // Checked only after .mp3, so a URL containing both, such as a.mp3?x.m3u8, goes to
                // the extractor; HLS is used only for .m3u8 without .mp3.
                if (media.url.contains(".m3u8"))
                    HlsMediaSource(Uri.parse(media.url), dataSourceFactory, 1800000, Handler(), null)
                else
                    ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(media.url))
            }
            // Preparing replaces any earlier source; playback starts only if playWhenReady is
            // already true.
            exoPlayer.prepare(videoSource)
            // INIT and the URL are broadcast at once, before the listener reports BUFFERING or
            // READY.
            state = VideoPlayerState.INIT
            currentUrl = media.url
            updateState()
            updatePosition()
        } else {
            if (restart) {
                // With the same URL and restart set, rewinds and broadcasts INIT again; without
                // restart nothing changes and nothing is broadcast.
                exoPlayer.seekTo(0)
                state = VideoPlayerState.INIT
                updateState()
                updatePosition()
            }
        }

    }

    override fun release() {
        exoPlayer.release()
    }

    override fun seekTo(positionMs: Long) {
        exoPlayer.seekTo(positionMs)
    }

    /**
     * Runs after the property initializers above, so exoPlayer, state and currentUrl already exist
     * when the listener is attached.
     */
    init {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MUSIC).build()
        (exoPlayer as SimpleExoPlayer).audioComponent?.setAudioAttributes(audioAttributes, true)
        // Attached once for the player's whole life, unlike CastVideoPlayer, which swaps its
        // listener on each prepare.
        exoPlayer.addListener(object : Player.DefaultEventListener() {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                when (playbackState) {
                    Player.STATE_READY -> {
                        state = if (playWhenReady)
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
                // ERROR also makes the next prepare rebuild the source even when the URL is the
                // same.
                state = VideoPlayerState.ERROR
                updateState()
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                super.onLoadingChanged(isLoading)
            }
        })
    }
}
