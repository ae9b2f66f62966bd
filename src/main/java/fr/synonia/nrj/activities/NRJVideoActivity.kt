/*
 * Plays one video or live stream full screen and hands the caller a result saying how far playback
 * got. Callers build the start intent with newIntent. onCreate reads the extras, chooses a
 * sticky-ads bundle builder, wires position, state and ads listeners on the player view, and then
 * prepares the media and seeks. The listeners share the activity's flags. Position updates fill
 * currentPosition, state changes send play and pause tags through the tag field, and the post-roll
 * callback marks the video finished. The back button, the home menu item and the end of the
 * post-roll all go through onBackPressed, which sets RESULT_OK with the position, header flag,
 * media and finished flag.
 */
package fr.synonia.nrj.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.exoplayer2.ui.DefaultTimeBar

import fr.synonia.nrj.R
import fr.synonia.nrj.abstracts.AbstractActivity
import fr.synonia.nrj.ads.StickyAdViewHandler
import fr.synonia.nrj.analytics.Tag
import fr.synonia.nrj.models.Video
import fr.synonia.nrj.player.video.LiveStickyAdsBundleBuilder
import fr.synonia.nrj.player.video.VideoStickyAdsBundleBuilder
import fr.synonia.nrj.utils.DateUtils
import fr.synonia.nrj.utils.SettingsUtils
import fr.zenrevan.videoplayerwithsticky.NrjVideoPlayerView
import fr.zenrevan.videoplayerwithsticky.StickyAdsBundleBuilder
import fr.zenrevan.videoplayerwithsticky.VideoPlayer

import io.reactivex.disposables.CompositeDisposable

class NRJVideoActivity : AbstractActivity() {

    companion object {

        /**
         * Request code for callers that start this activity for a result.
         */
        const val REQUEST = 787
        const val EXTRA_POSITION = "EXTRA_POSITION"
        const val EXTRA_IS_HEADER = "IS_HEADER"
        const val EXTRA_IS_LIVE = "IS_LIVE"
        const val EXTRA_MEDIA_VIDEO = "VIDEO_DATA"
        /**
         * Only written into the result intent, never read from the start intent.
         */
        const val EXTRA_VIDEO_HAS_FINISHED = "EXTRA_VIDEO_HAS_FINISHED"
        const val EXTRA_MEDIA = "EXTRA_MEDIA"

        /**
         * No Video extra is added, so video stays null and no rich-media tags are sent.
         * EXTRA_POSITION, EXTRA_IS_HEADER and EXTRA_IS_LIVE are not set here, so onCreate falls
         * back to -1, false and false.
         */
        fun newIntent(context: Context?, media: String): Intent {
            val intent = Intent(context, NRJVideoActivity::class.java)
            intent.putExtra(EXTRA_MEDIA, media)
            return intent
        }

        /**
         * The Video is passed as a parcelable. With it present, play and pause state changes
         * produce analytics tags.
         */
        fun newIntent(context: Context?, media: String, video: Video): Intent {
            val intent = Intent(context, NRJVideoActivity::class.java)
            intent.putExtra(EXTRA_MEDIA, media)
            intent.putExtra(EXTRA_MEDIA_VIDEO, video)
            return intent
        }

    }

    /**
     * Start position from EXTRA_POSITION, or -1 when the extra is absent. It is passed unchanged
     * to seekTo at the end of onCreate.
     */
    private var seekPosition = 0L
    /**
     * Last position reported by the position listener. It is returned as EXTRA_POSITION on exit,
     * and a non-zero value marks a live pause as happening after playback began.
     */
    private var currentPosition = 0L
    /**
     * Last duration in ms from the position listener, sent with every play and pause tag.
     */
    private var mediaDuration = 0L
    private var video: Video? = null


    private var isHeader = false
    private var isLive = false

    /**
     * Set when a live stream pauses after a position arrived. The next PLAY state then re-prepares
     * the stream and clears it.
     */
    private var resumeAfterAds = false
    /**
     * Makes AUDIO_PLAY go out once per play period. Every PAUSE resets it.
     */
    private var playTagSent = false
    private var backPressed = false
    private var videoStarted = false

    /**
     * Starts true. onCreate clears it for live media and for non-header media, so it stays true
     * only for a non-live header video.
     */
    private var stickyAdsEnabled = true
    private var prerolFinished = false

    private var videoHasFinished = false

    /**
     * Created on the first PLAY when a Video is present and replaced on each later play period. On
     * exit it is stopped and cleared unless the video is a header.
     */
    var tag: Tag? = null

    /**
     * Assigned in onCreate before any listener can fire, and reused when a live stream resumes
     * after a pause.
     */
    private lateinit var stickyAdsBundleBuilder: StickyAdsBundleBuilder


    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Media URL from EXTRA_MEDIA, empty when absent. SettingsUtils.addOrginToUrl is applied to it
     * before each prepare.
     */
    private var media: String = ""
    /**
     * Only durationTextView is checked for presence; when it exists, both time views are shown and
     * filled with DateUtils.getTime of the duration and the position.
     */
    private fun updateTimeViews(durationMs: Long, positionMs: Long) {
        if (findViewById<TextView>(R.id.durationTextView) != null) {
            findViewById<TextView>(R.id.durationTextView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.currentTime).visibility = View.VISIBLE
            findViewById<TextView>(R.id.durationTextView).text =
                DateUtils.getTime(durationMs).toString()
            findViewById<TextView>(R.id.currentTime).text =
                DateUtils.getTime(positionMs).toString()
        }
    }

    /**
     * Pauses first so the player is stopped before finishing. The result is set and finish is
     * called directly instead of calling super.
     */
    override fun onBackPressed() {
        findViewById<NrjVideoPlayerView>(R.id.videoView).pause()
        val intent = Intent()
        backPressed = true
        // A header video's tag is left running; any other video stops and drops its tag.
        if (!isHeader) {
            tag?.stopRichMedia()
            tag = null
        }


        intent.putExtra(EXTRA_POSITION, currentPosition)
        intent.putExtra(EXTRA_IS_HEADER, isHeader)
        intent.putExtra(EXTRA_MEDIA, media)
        intent.putExtra(EXTRA_VIDEO_HAS_FINISHED, videoHasFinished)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        // Keeps the screen awake during playback; onDestroy clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The player view observes the activity lifecycle.
        lifecycle.addObserver(findViewById<NrjVideoPlayerView>(R.id.videoView))

        val adsHandler = StickyAdViewHandler()
        // The ad view is attached only when the handler reports sticky ads as enabled.
        if (adsHandler.stickyAdsEnabled) {
            findViewById<NrjVideoPlayerView>(R.id.videoView).setAdView(adsHandler)
        }
        backPressed = false


        findViewById<ConstraintLayout>(R.id.videoConstraintLayout).systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        // Consume the window insets once, then remove the listener
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.videoConstraintLayout),
            object : OnApplyWindowInsetsListener {
                override fun onApplyWindowInsets(
                    v: View?,
                    insets: WindowInsetsCompat?
                ): WindowInsetsCompat {

                    ViewCompat.setOnApplyWindowInsetsListener(
                        findViewById(R.id.videoConstraintLayout),
                        null
                    )
                    return insets!!.consumeSystemWindowInsets()
                }

            })


        intent.getStringExtra(EXTRA_MEDIA)?.let { this.media = it }
        seekPosition = intent.getLongExtra(EXTRA_POSITION, -1L)
        isHeader = intent.getBooleanExtra(EXTRA_IS_HEADER, false)
        isLive = intent.getBooleanExtra(EXTRA_IS_LIVE, false)
        video = intent.getParcelableExtra(EXTRA_MEDIA_VIDEO)


        // Example: isLive=false and isHeader=true keep sticky ads on, while isLive=false and
        // isHeader=false turn them off.
        if (!isLive && !isHeader)
            stickyAdsEnabled = false

        // Live streams always start with sticky ads off. Their builder receives the
        // sticky_prerol_zone_live integer resource as a string, and a value of -1 ends up as "-1".
        if (isLive) {
            stickyAdsEnabled = false
            if (resources.getInteger(R.integer.sticky_prerol_zone_live).toString() != "-1") {
                stickyAdsBundleBuilder =
                    LiveStickyAdsBundleBuilder(resources.getInteger(R.integer.sticky_prerol_zone_live).toString())
            } else {
                stickyAdsBundleBuilder = LiveStickyAdsBundleBuilder("-1")
            }
        } else {
            stickyAdsBundleBuilder = VideoStickyAdsBundleBuilder()
        }
        // Sticky ads start enabled only for a non-live header video.
        findViewById<NrjVideoPlayerView>(R.id.videoView).setStickyBundleBuilder(
            stickyAdsBundleBuilder,
            stickyAdsEnabled,
            true
        )

        findViewById<NrjVideoPlayerView>(R.id.videoView).setCurrentPositionListener(object :
            VideoPlayer.VideoPlayerPositionListener {
            override fun onPositionChanged(data: VideoPlayer.VideoPlayerPositionData) {
                currentPosition = data.positionMs
                mediaDuration = data.durationMs
                // Non-live media shows elapsed and total time, while live media hides the progress
                // bar if the layout has one.
                if (!isLive) {
                    updateTimeViews(data.durationMs, data.positionMs)

                } else if (findViewById<DefaultTimeBar>(R.id.exo_progress) != null) {
                    findViewById<DefaultTimeBar>(R.id.exo_progress).visibility = View.GONE

                }
            }
        })
        findViewById<NrjVideoPlayerView>(R.id.videoView).setStateListener(object :
            VideoPlayer.VideoPlayerStateListener {
            override fun onStateChanged(data: VideoPlayer.VideoPlayerStateData) {
                // The currentPosition check ignores a pause that comes before any position update.
                if (data.state == VideoPlayer.VideoPlayerState.PAUSE && currentPosition != 0L && isLive) {
                    resumeAfterAds = true
                }


                // Every pause re-arms the play tag and sends AUDIO_PAUSE through the existing tag.
                // Nothing is sent before the first tag exists or without a Video.
                if (data.state == VideoPlayer.VideoPlayerState.PAUSE) {
                    playTagSent = false
                    video?.let { video ->
                        tag?.sendRichMediaVideo(
                            video, "AUDIO_PAUSE", mediaDuration, isLive
                        )
                    }
                }


                if (data.state == VideoPlayer.VideoPlayerState.PLAY) {
                    // When a paused live stream plays again, sticky ads are switched on and the
                    // stream is prepared again.
                    if (resumeAfterAds && isLive) {
                        if (isLive) {
                            findViewById<NrjVideoPlayerView>(R.id.videoView).setStickyBundleBuilder(
                                stickyAdsBundleBuilder,
                                true,
                                true
                            )
                        } else {
                            findViewById<NrjVideoPlayerView>(R.id.videoView).setStickyBundleBuilder(
                                stickyAdsBundleBuilder,
                                false,
                                true
                            )
                        }


                        val media = SettingsUtils.addOrginToUrl(media)
                        val mediaData =
                            VideoPlayer.Media(media, "", "", "")

                        // The live stream is prepared first with the raw media URL, then with the
                        // origin-tagged URL on the line after.
                        if (isLive) {
                            findViewById<NrjVideoPlayerView>(R.id.videoView).prepare(
                                VideoPlayer.Media(
                                    this@NRJVideoActivity.media,
                                    "",
                                    "",
                                    ""
                                ), true
                            )
                        }

                        findViewById<NrjVideoPlayerView>(R.id.videoView).prepare(mediaData, true)
                        resumeAfterAds = false
                    }

                }


                // Example: play, pause, play sends AUDIO_PLAY, AUDIO_PAUSE and AUDIO_PLAY, with
                // the second play creating a new Tag. playTagSent is set even when there is no
                // Video, so no tag is sent until the next pause.
                if (data.state == VideoPlayer.VideoPlayerState.PLAY) {
                    videoStarted = true
                    if (!playTagSent) {
                        video?.let { video ->

                            tag = (Tag.create().sendRichMediaVideo(
                                video,
                                "AUDIO_PLAY",
                                mediaDuration,
                                isLive
                            ))
                        }
                        playTagSent = true
                    }
                }
            }
        })
        findViewById<NrjVideoPlayerView>(R.id.videoView).setAdsListener(object :
            NrjVideoPlayerView.ADSlistener {
            override fun onPrerollFinished() {
                prerolFinished = true
            }

            override fun onMidrollFinished() {
            }

            // Marks the video finished and stops the tag when a Video is present, then leaves
            // through onBackPressed so the result carries EXTRA_VIDEO_HAS_FINISHED=true.
            override fun onPostRollFinished() {
                videoHasFinished = true
                video?.let {
                    tag?.stopRichMedia()
                }

                onBackPressed()
            }

        })


        // The same origin-tagged URL that the live resume path rebuilds.
        val media = SettingsUtils.addOrginToUrl(media)
        val mediaData =
            VideoPlayer.Media(media, "", "", "")


        // For live media, an empty Media is prepared before the real one.
        if (isLive) {
            findViewById<NrjVideoPlayerView>(R.id.videoView).prepare(
                VideoPlayer.Media(
                    "",
                    "",
                    "",
                    ""
                ), true
            )
        }
        findViewById<NrjVideoPlayerView>(R.id.videoView).prepare(mediaData, true)

        findViewById<NrjVideoPlayerView>(R.id.videoView).seekTo(seekPosition)
    }

    override fun onDestroy() {
        super.onDestroy()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * The home button goes through onBackPressed, so the caller gets the same result as with the
     * back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Pausing is skipped when the activity is being recreated for a configuration change.
        if (!isChangingConfigurations) {
            findViewById<NrjVideoPlayerView>(R.id.videoView).pause()
        }
    }

    override fun onStop() {
        super.onStop()
        // Once disposed, the CompositeDisposable disposes anything added to it later right away.
        disposables.dispose()
    }
}
