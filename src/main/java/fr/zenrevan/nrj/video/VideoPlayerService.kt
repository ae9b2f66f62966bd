/*
 * Hosts one Bitmovin player inside a media session service, so video can keep playing in the
 * background and be driven by media controllers and by a cast session. onCreate builds the player
 * and its session, then wires player and source events to state updates in VideoPlaybackRepository
 * and to calls on TrackingCallback. onDestroy undoes this setup in reverse order. Bound clients
 * that are not media controllers get a PlayerBinder, which lets them reach the player, set the
 * props used by later tracking calls, or end playback. The event handlers and the binder share the
 * paused flag and currentTrackingProps.
 */
package fr.zenrevan.nrj.video

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.bitmovin.player.api.PlaybackConfig
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.session.ControllerInfo
import com.bitmovin.player.api.media.session.MediaSession
import com.bitmovin.player.api.media.session.MediaSessionService

import com.google.android.gms.cast.framework.CastContext

import fr.zenrevan.nrj.video.domain.model.VideoTrackingProps

import license.GetPlayerLicenseKey

import org.koin.android.ext.android.inject

import playback.IdleState
import playback.PausedState
import playback.PlayingState
import playback.VideoPlaybackRepository

import timber.log.Timber

import tracking.TrackingCallback

class VideoPlayerService : MediaSessionService() {

    private val getPlayerLicenseKey: GetPlayerLicenseKey by inject()
    private val videoPlaybackRepository: VideoPlaybackRepository by inject()
    private val trackingCallback: TrackingCallback by inject()

    /**
     * Both are assigned in onCreate, so binder calls and onDestroy rely on onCreate having run
     * first.
     */
    private lateinit var player: Player
    private lateinit var mediaSession: MediaSession

    /**
     * Set from the source config on Loaded and cleared on Unloaded.
     */
    private var currentVideoUrl: String? = null
    /**
     * Passed to every tracking call. While it is null, events still update the repository but
     * nothing is tracked.
     */
    private var currentTrackingProps: VideoTrackingProps? = null

    private val binder = PlayerBinder()
    /**
     * Written by the Playing and Paused handlers and read on Loaded. This keeps a newly loaded
     * source paused if playback was last paused, instead of starting it automatically.
     */
    private var paused = false

    inner class PlayerBinder : Binder() {
        fun getPlayer(): Player = player

        fun setTrackingProps(trackingProps: VideoTrackingProps?) {
            currentTrackingProps = trackingProps
        }
        /**
         * Ends any cast session before pausing. The unload fires SourceEvent.Unloaded, which
         * resets the repository to idle. stopSelf then asks the service to stop.
         */
        fun stopAndRelease() {
            if (getPlayer().isCasting) endCastSessionSilently()
            getPlayer().pause()
            getPlayer().unload()
            stopSelf()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        // The base service still sees the bind; media controllers get its session binder, and
        // other bound clients get PlayerBinder.
        return super.onBind(intent) ?: binder
    }

    override fun onCreate() {
        super.onCreate()
        Timber.tag("VideoPlayerService").d("onCreate")

        // Low importance and no badge keep playback notifications unobtrusive. Recreating a
        // channel that already has this id does not create a second one.
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Lecture vidéo",
            NotificationManager.IMPORTANCE_LOW,
        ).apply { description = "Notifications pour la lecture vidéo"; setShowBadge(false) }
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)

        val licenseKey = getPlayerLicenseKey()
        // The license key is applied only when it is non-null and non-blank. Both configs enable
        // audio focus handling and background playback.
        player = Player(
            context = this,
            playerConfig = if (!licenseKey.isNullOrBlank()) {
                PlayerConfig(
                    key = licenseKey,
                    playbackConfig = PlaybackConfig(
                        handleAudioFocus = true,
                        isBackgroundPlaybackEnabled = true,
                    ),
                )
            } else {
                PlayerConfig(
                    playbackConfig = PlaybackConfig(
                        handleAudioFocus = true,
                        isBackgroundPlaybackEnabled = true,
                    ),
                )
            }
        )

        player.on(SourceEvent.Loaded::class.java) {
            Timber.tag("VideoPlayerService").d("SourceEvent.Loaded - ready to play")
            currentVideoUrl = player.source?.config?.url
            // Skips autoplay but still records the URL above.
            if (paused) return@on
            player.play()
        }
        player.on(PlayerEvent.Playing::class.java) {
            paused = false
            // Playback has actually started, so any loading indicator from the load or a stall is
            // cleared.
            videoPlaybackRepository.updateIsLoading(false)
            videoPlaybackRepository.updatePlaybackState(PlayingState)
            currentTrackingProps?.let { v -> trackingCallback.trackPlay(v) }
        }
        player.on(PlayerEvent.Paused::class.java) {
            paused = true
            videoPlaybackRepository.updatePlaybackState(PausedState)
            currentTrackingProps?.let { v -> trackingCallback.trackPause(v) }
        }
        // Clears renditions, tracks and the multi-rendition flag so the UI shows nothing left over
        // from the previous source.
        player.on(SourceEvent.Unloaded::class.java) {
            currentVideoUrl = null
            videoPlaybackRepository.updateRenditions(emptyList())
            videoPlaybackRepository.updateTracks(emptyList())
            videoPlaybackRepository.updateHasMultipleRenditions(false)
            videoPlaybackRepository.updatePlaybackState(IdleState)
        }
        player.on(PlayerEvent.Destroy::class.java) {
            // Tracks the stop once, then drops the props so no later event is tracked against this
            // video.
            currentTrackingProps?.let { v -> trackingCallback.trackStop(v) }
            currentTrackingProps = null
        }
        player.on(PlayerEvent.StallStarted::class.java) {
            // Stall start and stall end toggle the loading flag as a pair and report buffer and
            // ready-to-play to tracking.
            videoPlaybackRepository.updateIsLoading(true)
            currentTrackingProps?.let { v -> trackingCallback.trackBuffer(v) }
        }
        player.on(PlayerEvent.StallEnded::class.java) {
            videoPlaybackRepository.updateIsLoading(false)
            currentTrackingProps?.let { v -> trackingCallback.trackReadyToPlay(v) }
        }
        player.on(PlayerEvent.VideoPlaybackQualityChanged::class.java) {
            Timber.tag("VideoPlayerService").d("Video playback quality changed: $it")
        }
        player.on(SourceEvent.VideoQualityChanged::class.java) {
            Timber.tag("VideoPlayerService").d("Video quality changed: $it")
        }
        player.on(SourceEvent.VideoDownloadQualityChanged::class.java) {
            Timber.tag("VideoPlayerService").d("Video download quality changed: $it")
        }
        player.on(SourceEvent.Error::class.java) {
            Timber.tag("VideoPlayerService").e("Source error: ${it.message}")
            // Errors only clear the loading flag so the UI stops waiting; the playback state is
            // left unchanged.
            videoPlaybackRepository.updateIsLoading(false)
        }
        player.on(PlayerEvent.Error::class.java) {
            Timber.tag("VideoPlayerService").e("Player error: ${it.message}")
            videoPlaybackRepository.updateIsLoading(false)
        }
        player.on(PlayerEvent.CastStarted::class.java) {
            // Loading stays true until a Playing, StallEnded, error or CastStopped event clears
            // it.
            videoPlaybackRepository.updateIsLoading(true)
            videoPlaybackRepository.updateVideoCastingState(true)
        }
        player.on(PlayerEvent.CastStopped::class.java) {
            videoPlaybackRepository.updateIsLoading(false)
            videoPlaybackRepository.updateVideoCastingState(false)
        }

        // Init MediaSession
        mediaSession = MediaSession(this, mainLooper, player)
        // Registers the session with the service so connecting controllers can be served it.
        addSession(mediaSession)
    }

    override fun onDestroy() {
        Timber.tag("VideoPlayerService").d("onDestroy - resetting video casting state")
        // Cast is ended first and the repository is reset, so the UI does not stay in a casting or
        // playing state. The session is removed before release, and the player is destroyed last,
        // which fires the Destroy handler and its trackStop.
        if (player.isCasting) {
            Timber.tag("VideoPlayerService").d("Stopping cast session silently")
            endCastSessionSilently()
        }
        videoPlaybackRepository.updateVideoCastingState(false)
        videoPlaybackRepository.updatePlaybackState(IdleState)
        removeSession(mediaSession)
        mediaSession.release()
        player.destroy()
        super.onDestroy()
    }

    /**
     * Every controller receives the same single session.
     */
    override fun onGetSession(controllerInfo: ControllerInfo): MediaSession = mediaSession

    /**
     * Passing false to endCurrentSession ends the sender session without asking the receiver to
     * stop its app. Any exception, such as the cast framework not being initialized, falls back to
     * stopping the cast through the player.
     */
    private fun endCastSessionSilently() {
        try {
            CastContext
                .getSharedInstance()
                ?.sessionManager
                ?.endCurrentSession(false)
        } catch (e: Exception) {
            Timber.tag("VideoPlayerService")
                .w(e, "endCurrentSession failed, falling back to castStop")
            player.castStop()
        }
    }

    companion object {
        private const val CHANNEL_ID = "video_playback_channel"
    }
}
