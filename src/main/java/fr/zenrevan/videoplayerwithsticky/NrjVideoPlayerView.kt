/*
 * A ConstraintLayout that shows the shared ExoPlayer from VideoPlayerManager and swaps it for an
 * ad container to run preroll, midroll and postroll ads. Listeners registered with the manager in
 * init drive the ads: an INIT state starts the preroll, passing half the duration starts the
 * midroll, and an END state starts the postroll. Each ad's bundle comes from the
 * StickyAdsBundleBuilder, and the AbstractAdview's completion or error callback resumes playback
 * and notifies the ADSlistener. The ad flags, the media and the last position survive recreation
 * through a custom saved state, and onResume re-prepares this view's media when the manager holds
 * another source.
 */
package fr.zenrevan.videoplayerwithsticky

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.AbsSavedState
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.exoplayer2.ui.PlayerView
import fr.zenrevan.videoplayerwithsticky.ads.AbstractAdview

/**
 * The annotated onPause and onResume only run once this view is added as an observer to a
 * Lifecycle.
 */
class NrjVideoPlayerView : ConstraintLayout, LifecycleObserver {

    /**
     * init runs first so that videoAdsLayout exists before setAdView adds the ad view to it.
     */
    constructor(context: Context, abstractAdview: AbstractAdview) : super(context) {
        init(null)
        setAdView(abstractAdview)
    }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs)
    }


    /** Listener for ads events, [preroll][ADSlistener.onPrerollFinished], [midroll][ADSlistener.onMidrollFinished] and [postroll][ADSlistener.onPostRollFinished]. */
    interface ADSlistener {
        /** Called just after the preroll video is complete */
        fun onPrerollFinished()

        /** Called just after the postroll video is complete */
        fun onPostRollFinished()

        fun onMidrollFinished()
    }

    private var bundleBuilder: StickyAdsBundleBuilder? = null
    private lateinit var videoPlayerManager: VideoPlayerManager
    private lateinit var exoPlayerView: PlayerView
    private lateinit var videoAdsLayout: FrameLayout
    /**
     * Set while an ad is started and cleared by the ad callbacks; the END branch uses it to avoid
     * starting a postroll over a running ad.
     */
    private var adShowing = false

    private var adView: AbstractAdview? = null

    // To handle preroll & Midroll
    private var prerollSkipped = false
    private var midrollSkipped = false
    private var postrollPlayed = false

    /**
     * Last media passed to prepare, kept so onResume and the saved state can bring it back.
     */
    private var media: VideoPlayer.Media? = null
    private var lastKnownPosition: Long = 0L
    private var postrollActive = false
    private var midrollActive = false

    private var currentPositionListener: VideoPlayer.VideoPlayerPositionListener? = null
    private val positionListener = PositionListener()

    private var videoStateListener: VideoPlayer.VideoPlayerStateListener? = null
    private val stateListener = StateListener()

    private var castingListener: VideoPlayer.CastStateListener? = null
    private val castingStateListener = CastingStateListener()

    private var adsListener: ADSlistener? = null

    /**
     * Listener registration happens only here, during construction, and is undone in
     * onDetachedFromWindow.
     */
    private fun init(set: AttributeSet?) {
        inflate(context, R.layout.view_nrj_video_player, this)
        videoPlayerManager = VideoPlayerManager.getInstance()
        exoPlayerView = findViewById(R.id.exoPlayerView)
        videoAdsLayout = findViewById(R.id.videoAdsLayout)
        // saveEnabled
        isSaveEnabled = true
        exoPlayerView.player = videoPlayerManager.getExoPlayer()

        // adView is still null on every constructor path at this point, so this call does nothing;
        // setAdView attaches the listener again.
        attachVideoAdsListener()

        // addListeners
        videoPlayerManager.addPositionListener(positionListener)
        videoPlayerManager.addStateListener(stateListener)
        videoPlayerManager.addCastingStateListener(castingStateListener)
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Unbinds the shared player from this view while paused; the player and its position stay
        // with the manager.
        exoPlayerView.player = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        exoPlayerView.player = videoPlayerManager.getExoPlayer()
        val currentSourceUrl = videoPlayerManager.currentMedia?.url
        // Another user of the manager may have prepared a different source. Example: this view
        // showed A at 42000 ms and the manager now holds B, so A is prepared without restart and
        // sought to 42000. With no stored media, nothing is re-prepared.
        if (currentSourceUrl != media?.url) {
            media?.let {
                prepare(it, false)
                videoPlayerManager.seekTo(lastKnownPosition)
            }
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        // BaseSavedState needs a non-null super state, so the empty state stands in when the
        // parent returns null.
        val superState = super.onSaveInstanceState() ?: AbsSavedState.EMPTY_STATE
        return NrjVideoPlayerViewState(superState).apply {
            setPrerollSkipped(prerollSkipped)
            setMidrollSkipped(midrollSkipped)
            setPostrollPlayed(postrollPlayed)
            setMedia(media)
            setPositionMs(lastKnownPosition)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is NrjVideoPlayerViewState) {
            prerollSkipped = state.isPrerollSkipped()
            midrollSkipped = state.isMidrollSkipped()
            postrollPlayed = state.isPostrollPlayed()
            media = state.getMedia()
            lastKnownPosition = state.getPositionMs2()
            // The parent gets back only the state it wrapped, not this view's wrapper.
            super.onRestoreInstanceState(state.superState)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    fun getPositionMs(): Long {
        return videoPlayerManager.getPositionMs()
    }

    /**
     * Only the casting listener is cleared here; the ad is reset and stopped so it does not keep
     * running after the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        this.castingListener = null

        videoPlayerManager.removePositionListener(positionListener)
        videoPlayerManager.removeStateListener(stateListener)
        videoPlayerManager.removeCastingStateListener(castingStateListener)
        adView?.resetAdView()
        adView?.stopAd()
        super.onDetachedFromWindow()
    }

    fun pause() {
        videoPlayerManager.pause()
    }

    fun play() {
        videoPlayerManager.play()
    }

    /**
     * A restart clears postrollPlayed so the next END can show a postroll again. The preroll and
     * midroll flags stay as they are, so those ads do not repeat unless setStickyBundleBuilder
     * resets them.
     */
    fun prepare(mediaVP: VideoPlayer.Media, restart: Boolean) {
        if (restart) {
            postrollPlayed = false
        }
        this.media = mediaVP
        videoPlayerManager.prepare(mediaVP, restart)
    }

    fun seekTo(positionMs: Long) {
        videoPlayerManager.seekTo(positionMs)
    }

    /**
     * initView runs before getAdView so the ad view exists before it is added to the ad container.
     * The completion listener is attached afterwards.
     */
    fun setAdView(abstractAdview: AbstractAdview) {
        this.adView = abstractAdview
        abstractAdview.initView(context)
        this.adView?.getAdView(context)?.let {
            videoAdsLayout.addView(it)
        }
        attachVideoAdsListener()
    }

    fun setCastingListener(listener: VideoPlayer.CastStateListener) {
        this.castingListener = listener
    }

    /**
     * onPostRollFinished is reported whatever value is passed.
     */
    fun setPostroll(postrollValue: Boolean) {
        postrollPlayed = postrollValue
        adsListener?.onPostRollFinished()
    }

    fun setCurrentPositionListener(listener: VideoPlayer.VideoPlayerPositionListener) {
        this.currentPositionListener = listener
    }

    fun setStateListener(listener: VideoPlayer.VideoPlayerStateListener) {
        this.videoStateListener = listener
    }


    /**
     * Passing true for either flag marks that ad as already handled, so it is never requested; the
     * postroll is not affected.
     */
    fun setStickyBundleBuilder(
        newBuidler: StickyAdsBundleBuilder,
        dontShowprerolSticky: Boolean,
        dontShowmidrollSticky: Boolean,
    ) {
        bundleBuilder = newBuidler
        prerollSkipped = dontShowprerolSticky
        midrollSkipped = dontShowmidrollSticky
    }

    fun stopAds() {
        adView?.stopAd()
    }

    /**
     * A null bundle changes nothing, and the player is not even paused. Otherwise the ad container
     * replaces the player and playback pauses. Ads start only when the context is an Activity.
     */
    internal fun showAds(bundleValue: Bundle?) {
        if (bundleValue == null) {
            return
        }
        videoAdsLayout.visibility = View.VISIBLE
        exoPlayerView.visibility = View.GONE
        videoPlayerManager.pause()
        context.let {
            if (it is Activity) {
                adShowing = true
                adView?.initAds(it, bundleValue)
                // With no ad view, all three ads are marked done and playback resumes; the ad
                // container stays visible until the PLAY branch of StateListener hides it.
                if (adView == null) {
                    postrollPlayed = true
                    midrollSkipped = true
                    prerollSkipped = true
                    videoPlayerManager.play()
                }
            }
        }
    }


    /**
     * Completion and error share the same logic. A postroll only reports that it finished, without
     * resuming. A midroll reports onMidrollFinished, and a preroll reports onPrerollFinished, and
     * both then resume playback.
     */
    private fun attachVideoAdsListener() {
        adView?.setVideoAdsListener(object : AbstractAdview.VideoAdsListener {
            override fun setOnCompleteListener() {
                adShowing = false
                // After a preroll or midroll, playback resumes. onMidrollFinished is reported after
                // a midroll, otherwise onPrerollFinished while the postroll has not yet played.
                if (!postrollActive) {
                    if (midrollActive) {
                        midrollActive = false
                        adsListener?.onMidrollFinished()
                    } else if (prerollSkipped && !postrollPlayed) {
                        adsListener?.onPrerollFinished()
                    }
                    videoPlayerManager.play()
                } else {
                    postrollActive = false
                    adsListener?.onPostRollFinished()
                }
            }

            // Handling a failed ad like a completed one keeps playback from staying paused behind
            // the ad container.
            override fun setOnErrorListener(code: Int, message: String) {
                adShowing = false
                if (!postrollActive) {
                    if (midrollActive) {
                        midrollActive = false
                        adsListener?.onMidrollFinished()
                    } else if (prerollSkipped && !postrollPlayed) {
                        adsListener?.onPrerollFinished()
                    }
                    videoPlayerManager.play()
                } else {
                    postrollActive = false
                    adsListener?.onPostRollFinished()
                }
            }

            // Ad messages are ignored.
            override fun setOnMessageListener(code: String, message: Any) {
            }
        })
    }


    /**
     * This changes the visibility only: no ad flag is changed and playback is not resumed.
     */
    fun hideAdsView() {
        adView?.stopAd()
        videoAdsLayout.visibility = View.GONE
        exoPlayerView.visibility = View.VISIBLE
    }

    fun setAdsListener(listner: ADSlistener) {
        this.adsListener = listner
    }

    private inner class PositionListener : VideoPlayer.VideoPlayerPositionListener {
        override fun onPositionChanged(data: VideoPlayer.VideoPlayerPositionData) {
            // Recorded on every update so the position can be saved and restored in onResume.
            lastKnownPosition = data.positionMs
            currentPositionListener?.onPositionChanged(data)
            // Multiplying avoids a division. Example: with a durationMs of 600000, 300001 gives
            // 600002 > 600000 and triggers, while 300000 does not. A durationMs of 0 lets any
            // positive position trigger. Setting midrollSkipped first makes the check fire only
            // once, even when the bundle is null.
            if (!midrollSkipped && data.positionMs * 2 > data.durationMs) {
                midrollSkipped = true
                midrollActive = true
                showAds(bundleBuilder?.midrollBundle(context))
            }
        }
    }

    private inner class StateListener : VideoPlayer.VideoPlayerStateListener {
        override fun onStateChanged(data: VideoPlayer.VideoPlayerStateData) {
            when (data.state) {
                VideoPlayer.VideoPlayerState.INIT -> {
                    // The first INIT sets the flag and shows the preroll, and showAds pauses the
                    // player. Any later INIT, or one after the preroll was skipped through
                    // setStickyBundleBuilder, plays straight away.
                    if (prerollSkipped.not()) {
                        prerollSkipped = true
                        showAds(bundleBuilder?.prerollBundle(context))
                    } else {
                        videoPlayerManager.play()
                    }
                }
                VideoPlayer.VideoPlayerState.END -> {
                    // A postroll needs the preroll to be handled and no ad on screen. Setting
                    // postrollPlayed before showAds sends the next END to the branch below, which
                    // reports that the postroll finished.
                    if (!postrollPlayed && prerollSkipped && !adShowing) {
                        postrollActive = true
                        postrollPlayed = true
                        showAds(bundleBuilder?.postrollBundle(context))
                    } else if (postrollPlayed && prerollSkipped) {
                        postrollActive = false
                        adsListener?.onPostRollFinished()
                    }
                }
                // Any PLAY event restores the player view, which also covers resuming without an
                // ad view.
                VideoPlayer.VideoPlayerState.PLAY -> {
                    postrollActive = false
                    videoAdsLayout.visibility = View.GONE
                    exoPlayerView.visibility = View.VISIBLE
                }
                else -> {
                }
            }

            // Forwarded for every state, after the internal handling.
            videoStateListener?.onStateChanged(data)
        }
    }

    private inner class CastingStateListener : VideoPlayer.CastStateListener {
        override fun onStateChanged(data: VideoPlayer.CastState) {
            // Events are dropped once onDetachedFromWindow has cleared castingListener.
            castingListener?.onStateChanged(data)
        }
    }

    /**
     * Parcel layout: the super state, three flag bytes, an int marker, the media only when the
     * marker is 1, then the position. The parcel constructor must read these in the same order.
     */
    private class NrjVideoPlayerViewState : BaseSavedState {
        private var prerollSkipped = false
        private var midrollSkipped = false
        private var postrollPlayed = false
        private var media: VideoPlayer.Media? = null
        private var positionMs = 0L

        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeByte(if (prerollSkipped) 1 else 0)
            parcel.writeByte(if (midrollSkipped) 1 else 0)
            parcel.writeByte(if (postrollPlayed) 1 else 0)
            // The 1 or 0 marker lets the reader tell a null media apart from a written one.
            media?.let {
                parcel.writeInt(1)
                parcel.writeParcelable(it, flags)
            } ?: run {
                parcel.writeInt(0)
            }
            parcel.writeLong(positionMs)
        }

        fun isMidrollSkipped(): Boolean {
            return this.midrollSkipped
        }

        fun isPrerollSkipped(): Boolean {
            return this.prerollSkipped
        }

        fun isPostrollPlayed(): Boolean {
            return this.postrollPlayed
        }

        fun getMedia(): VideoPlayer.Media? {
            return this.media
        }

        fun getPositionMs2(): Long {
            return this.positionMs
        }

        fun setMidrollSkipped(isMidrollSkipped: Boolean) {
            this.midrollSkipped = isMidrollSkipped
        }

        fun setPrerollSkipped(isPrerollSkipped: Boolean) {
            this.prerollSkipped = isPrerollSkipped
        }

        fun setPostrollPlayed(isPostrollPlayed: Boolean) {
            this.postrollPlayed = isPostrollPlayed
        }

        fun setMedia(media: VideoPlayer.Media?) {
            this.media = media
        }

        fun setPositionMs(position: Long) {
            this.positionMs = position
        }

        constructor(parcel: Parcel) : super(parcel) {
            prerollSkipped = parcel.readByte() != 0.toByte()
            midrollSkipped = parcel.readByte() != 0.toByte()
            postrollPlayed = parcel.readByte() != 0.toByte()
            if (parcel.readInt() == 1) {
                // Media's own class loader is passed so the nested parcelable can be rebuilt.
                this.media = parcel.readParcelable(VideoPlayer.Media::class.java.classLoader)
            } else {
                this.media = null
            }
            positionMs = parcel.readLong()
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
         * needs to rebuild it.
         */
        companion object CREATOR : Parcelable.Creator<NrjVideoPlayerViewState> {
            override fun createFromParcel(parcel: Parcel): NrjVideoPlayerViewState {
                return NrjVideoPlayerViewState(parcel)
            }

            override fun newArray(size: Int): Array<NrjVideoPlayerViewState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
