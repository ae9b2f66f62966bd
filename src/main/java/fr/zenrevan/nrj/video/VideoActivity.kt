/*
 * Hosts the video player screen, fed from intent extras kept in Compose state so that the screen
 * recomposes when onNewIntent switches the source. During start-up it ends any cast session that
 * is already connected and watches cast sessions until a 700 ms timer sets the guard flag, which
 * the screen receives as isCastGuardCleared. onStart starts and binds VideoPlayerService once, and
 * onDestroy tears everything down. The launch helper's single-top and clear-top flags make a
 * repeat launch reach the existing instance's onNewIntent.
 */
package fr.zenrevan.nrj.video

import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Rational
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import cast.CastGuardListener
import com.bitmovin.player.casting.BitmovinCastManager
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import fr.zenrevan.nrj.video.domain.model.VideoTrackingProps
import media.VideoUrl
import org.koin.android.ext.android.inject
import pip.PipParamsCompat
import playback.VideoPlaybackRepository
import timber.log.Timber
import tracking.TrackingCallback
import usecase.ChangeVideoSourceUseCase

class VideoActivity : FragmentActivity() {
  /**
   * Set only when a SessionManager exists; clearCastGuard and onDestroy each remove it from the
   * manager before nulling it, so it is non-null only while the guard is watching.
   */
  private var sessionListener: CastGuardListener? = null
  private var serviceBinder: VideoPlayerService.PlayerBinder? = null
  /**
   * Keeps onStart from starting and binding again after every stop; onDestroy resets it after
   * unbinding.
   */
  private var serviceBound = false
  /**
   * True from onCreate until onDestroy; onUserLeaveHint reads it before requesting
   * picture-in-picture.
   */
  @Volatile
  private var pipEnabled: Boolean = false
  /**
   * Set by onStop only while in picture-in-picture, and cleared by onResume and after every mode
   * change, so it survives only a stop that is followed by leaving picture-in-picture.
   */
  private var stopOnPipExit = false
  private val videoController: VideoPlaybackRepository by inject()
  private val playbackInvoker: ChangeVideoSourceUseCase by inject()
  private val restoreReceiver: RestoreReceiver = RestoreReceiver(this)
  /**
   * Held as Compose state so that reading these values inside setContent recomposes
   * VideoPlayerScreen when onNewIntent or clearCastGuard changes them.
   */
  private val videoUrl = mutableStateOf<VideoUrl?>(null)
  private val videoTitle = mutableStateOf<String?>(null)
  private val authRequired = mutableStateOf(false)
  private val trackingProps = mutableStateOf<VideoTrackingProps?>(null)
  /**
   * Passed to the screen as the state object itself, not its value.
   */
  private val player = mutableStateOf<Any?>(null)
  private val pipListener: TrackingCallback by inject()
  /**
   * False while the cast guard runs; true once clearCastGuard runs, or at once when no
   * SessionManager is available.
   */
  private val castGuard = mutableStateOf(false)
  private val serviceConnection: VideoServiceConnection = VideoServiceConnection(this)
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    pipEnabled = true
    // Registered before the URL check, so onDestroy has a receiver to unregister even when
    // onCreate finishes early; not exported, so other apps cannot deliver the broadcast.
    ContextCompat.registerReceiver(
      this,
      restoreReceiver,
      IntentFilter(ACTION_RESTORE_VIDEO_FULLSCREEN),
      ContextCompat.RECEIVER_NOT_EXPORTED,
    )
    // onResume and the picture-in-picture dismissal path repeat this, handing the cast manager
    // this activity again.
    BitmovinCastManager.getInstance().updateContext(this)
    val castContext: SessionManager? =
      try {
        // A throw here is logged and treated as having no cast support, so playback still
        // proceeds.
        CastContext.getSharedInstance()?.sessionManager
      } catch (e: Exception) {
        Timber.tag("VideoActivity").w(e, "CastContext unavailable \u2014 proceeding")
        null
      }
    if (castContext != null) {
      // Watch cast sessions while the player starts; the guard is released after a short delay.
      val listener = CastGuardListener(this, castContext)
      sessionListener = listener
      castContext.addSessionManagerListener(listener, CastSession::class.java)
      if (BitmovinCastManager.getInstance().isConnected) {
        Timber.tag("VideoActivity").d("Cast guard: already connected \u2014 disconnecting immediately")
        // Passing false ends the session without asking the receiver application to stop.
        castContext.endCurrentSession(false)
      }
      // The guard stays active for 700 ms after onCreate, then clearCastGuard runs on the main
      // thread with the captured manager.
      Handler(Looper.getMainLooper()).postDelayed(
        { clearCastGuard(castContext) },
        700L,
      )
    } else {
      castGuard.value = true
    }
    val url = intent.getStringExtra("url") ?: ""
    val title = intent.getStringExtra("title") ?: ""
    val auth = intent.getBooleanExtra("auth_required", false)
    // The typed getParcelableExtra overload exists only from API 33; older versions use the
    // deprecated untyped one.
    val props: VideoTrackingProps? =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        intent.getParcelableExtra("tracking_props", VideoTrackingProps::class.java)
      } else {
        @Suppress("DEPRECATION")
        intent.getParcelableExtra<VideoTrackingProps>("tracking_props")
      }
    val videoGsUrl: VideoUrl? = VideoUrl.fromStringOrNull(url)
    // Finishing here returns before any state is set or content is shown, and onDestroy then runs
    // without onStart, so the service is never bound.
    if (videoGsUrl == null) {
      Timber.tag("VideoActivity").e("Invalid video URL: " + url)
      finish()
      return
    }
    videoUrl.value = videoGsUrl
    videoTitle.value = title
    authRequired.value = auth
    trackingProps.value = props
    // Paired with unregisterVideo in onDestroy.
    videoController.registerVideo(videoGsUrl)
    // From Android S the params are set up front; before S, onUserLeaveHint enters
    // picture-in-picture explicitly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      setPictureInPictureParams(
        PipParamsCompat.configure(PictureInPictureParams.Builder())
          .setAspectRatio(Rational(16, 9))
          .build()
      )
    }
    setContent {
      VideoPlayerScreen(
        videoUrl = videoUrl.value,
        videoTitle = videoTitle.value ?: "",
        isAuthRequired = authRequired.value,
        isCastGuardCleared = castGuard.value,
        trackingProps = trackingProps.value,
        player = player,
        serviceBinder = serviceBinder,
      )
    }
  }

  /**
   * Each cleanup step that can throw is wrapped, so one failure does not skip the service stop,
   * the unregistering or the unbinding.
   */
  override fun onDestroy() {
    pipEnabled = false
    try {
      unregisterReceiver(restoreReceiver)
    } catch (e: Exception) {
      Timber.e(e, "Error unregistering receiver")
    }
    try {
      CastContext.getSharedInstance()?.sessionManager?.let { sm ->
        sessionListener?.let { l -> sm.removeSessionManagerListener(l, CastSession::class.java) }
      }
    } catch (e: Exception) {
      // The cast framework may be unavailable; nothing to remove then.
    }
    sessionListener = null
    // Playback is stopped through the binder before the service is unbound.
    serviceBinder?.stopAndRelease()
    videoController.unregisterVideo()
    if (serviceBound) {
      unbindService(serviceConnection)
      serviceBound = false
    }
    super.onDestroy()
  }

  /**
   * For example, with A playing, a new intent for B invokes the use case and updates the URL and
   * title; a new intent for A changes nothing. An invalid URL keeps both the current video and the
   * old intent.
   */
  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    val url = intent.getStringExtra("url") ?: ""
    val title = intent.getStringExtra("title") ?: ""
    val newVideoUrl: VideoUrl? = VideoUrl.fromStringOrNull(url)
    val log = Timber.tag("VideoActivity")
    val currentUrl: VideoUrl? = videoUrl.value
    log.e(
      "onNewIntent called - currentUrl: " +
        currentUrl +
        ", newUrl: " +
        newVideoUrl +
        ", isInPip: " +
        isInPictureInPictureMode
    )
    if (newVideoUrl == null) {
      Timber.tag("VideoActivity").e("Invalid video URL: " + url)
      return
    }
    // Replaced only for a valid URL, so later reads of intent see the last accepted launch.
    setIntent(intent)
    if (currentUrl == null || currentUrl != newVideoUrl) {
      Timber.tag("VideoActivity").e("Different video - updating state to load new source")
      playbackInvoker.invoke(newVideoUrl)
      videoUrl.value = newVideoUrl
      videoTitle.value = title
      return
    }
    Timber.tag("VideoActivity").e("Same video - just bringing to front (auto-exits PiP)")
  }

  override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
    super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    // Every mode change is reported, but tracking fires only on entry when props exist.
    videoController.updatePictureInPictureState(isInPictureInPictureMode)
    if (isInPictureInPictureMode) {
      val props = trackingProps.value
      if (props != null) {
        pipListener.onVideoPictureInPicture(props.videoBrandAnalyticId, props.videoAnalyticId)
      }
    } else if (stopOnPipExit) {
      Timber.tag("VideoActivity").d("PiP dismissed via X - stopping playback")
      BitmovinCastManager.getInstance().updateContext(this)
      serviceBinder?.stopAndRelease()
    }
    stopOnPipExit = false
  }

  override fun onResume() {
    super.onResume()
    // Returning to the foreground cancels a pending stop flagged by onStop.
    stopOnPipExit = false
    BitmovinCastManager.getInstance().updateContext(this)
  }

  override fun onStart() {
    super.onStart()
    if (!serviceBound) {
      val intent = Intent(this, VideoPlayerService::class.java)
      // Started as well as bound, so the service does not rely only on this binding to stay alive.
      startService(intent)
      bindService(intent, serviceConnection, 1)
      serviceBound = true
    }
  }

  override fun onStop() {
    super.onStop()
    if (isInPictureInPictureMode) {
      stopOnPipExit = true
    }
  }

  override fun onUserLeaveHint() {
    // From S on, nothing is requested here.
    if (pipEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      enterPictureInPictureMode(
        PictureInPictureParams.Builder()
          .setAspectRatio(Rational(16, 9))
          .build()
      )
    }
    super.onUserLeaveHint()
  }

  private fun clearCastGuard(sessionManager: SessionManager) {
    // If onDestroy already removed the listener, only the flag changes.
    sessionListener?.let { sessionManager.removeSessionManagerListener(it, CastSession::class.java) }
    sessionListener = null
    castGuard.value = true
  }

  companion object {
    const val ACTION_RESTORE_VIDEO_FULLSCREEN = "ACTION_RESTORE_VIDEO_FULLSCREEN"

    fun launch(context: Context, url: String, title: String?, props: VideoTrackingProps? = null, authRequired: Boolean = false) {
      val intent = Intent(context, VideoActivity::class.java).apply {
        putExtra("url", url)
        putExtra("title", title)
        putExtra("auth_required", authRequired)
        putExtra("tracking_props", props)
        // With clear-top and single-top together, an existing instance receives onNewIntent
        // instead of being recreated.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
      }
      context.startActivity(intent)
    }
  }
}
