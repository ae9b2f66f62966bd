/*
 * Shows a video screen: it fetches a video list from a REST endpoint, plays the first video in a
 * header player and lists the rest in a grid. onActivityCreated builds the grid and starts the
 * request, onVideosLoaded passes the header video to showVideo, and onResume rebuilds the header
 * and applies any result returned by NRJVideoActivity under request code 787. Header playback
 * needs a logged-in user; otherwise a tap on the play icon runs NRJAuth.login first. Lifecycle
 * callbacks, player listeners, ad callbacks and the bus subscriber all read and write the same
 * state flags and positions. The header video and the app's NRJPlayer audio are kept from playing
 * together: video PLAY stops the audio, and an audio start pauses the video.
 */
package fr.synonia.nrj.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.transition.TransitionManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.otto.Subscribe
import fr.synonia.auth.api.NRJAuth
import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.R
import fr.synonia.nrj.abstracts.AbstractFragment
import fr.synonia.nrj.activities.NRJVideoActivity
import fr.synonia.nrj.adapters.VideosAdapter
import fr.synonia.nrj.ads.AdRepart
import fr.synonia.nrj.ads.StickyAdViewHandler
import fr.synonia.nrj.analytics.ADBMobileService
import fr.synonia.nrj.analytics.Tag
import fr.synonia.nrj.models.Video
import fr.synonia.nrj.models.VideoListResponse
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack
import fr.synonia.nrj.models.events.PlayingStateChangeEvent
import fr.synonia.nrj.player.NRJPlayer
import fr.synonia.nrj.player.video.VideoStickyAdsBundleBuilder
import fr.synonia.nrj.rest.MTSAPI
import fr.synonia.nrj.rest.ServiceBuilder
import fr.synonia.nrj.rest.responseAPiWithCallback
import fr.synonia.nrj.utils.AdsUtils.initAd
import fr.synonia.nrj.utils.DateUtils
import fr.synonia.nrj.utils.PicassoUtils
import fr.synonia.nrj.utils.SettingsUtils.addOrginToUrl
import fr.synonia.nrj.utils.SharedUtils
import fr.zenrevan.videoplayerwithsticky.NrjVideoPlayerView
import fr.zenrevan.videoplayerwithsticky.VideoPlayer
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_video.*

class VideoFragment : AbstractFragment(), Miniplayer {

    // Header video, set when the list loads or restored in onCreate; several callbacks dereference
    // it with !!, so they rely on it being set by then.
    private var firstVideo: Video? = null
    private var videosAdapter: VideosAdapter? = null
    // Data from NRJVideoActivity, stored in onActivityResult and cleared at the end of onResume;
    // while it is non-null, the autoplay position listener stops updating currentPosition and the
    // time labels.
    private var resultIntent: Intent? = null

    // Both lists hold the loaded videos minus the first; mAdapterList is the instance given to
    // VideosAdapter, and videos is the copy indexed by grid click positions.
    private val videos = ArrayList<Video>()
    private val mAdapterList = ArrayList<Video>()
    private val disposables = CompositeDisposable()

    override fun registerBus() = true

    override fun getLayoutId() = R.layout.fragment_video

    // Both in milliseconds: currentPosition is the last position the header player reported,
    // resumePosition is where a restarted header should seek, coming from saved state or a
    // full-screen result.
    private var currentPosition: Long = 0
    private var resumePosition: Long = 0


    // Latest media duration from the position listener, also sent with the analytics tags.
    private var duration: Long = 0

    // Analytics tag created on PLAY, and stopped and nulled on postroll end, on an audio start
    // event and in onDestroy.
    private var richMediaTag: Tag? = null
    // Becomes true on PLAY and false on END or a finished full-screen result; while true, the play
    // paths only show the player and skip prepare().
    private var playerStarted: Boolean = false
    // True between onPause and onResume; suppresses analytics tags for state changes that happen
    // while the screen is not in the foreground.
    private var viewPaused: Boolean = false

    // Set by postroll end or by a full-screen result; a finished video makes showVideo fall back
    // to the clickable thumbnail.
    private var videoHasFinished: Boolean = false
    // Cleared after returning from a grid video, so showVideo only shows the player without
    // preparing or starting it.
    private var autoPlay: Boolean = true
    private var prerollFinished: Boolean = false
    // -1 means no grid item is pending; a grid position is recorded before a login prompt.
    private var mSelectedVideo = -1

    // Fills the header texts and thumbnail, then picks a mode: logged out, audio already playing
    // or video finished gives the clickable thumbnail, otherwise playback starts when autoPlay is
    // set. A csa of 18, 16, 12 or 10 gets its badge, 0 hides the badge, and any other value keeps
    // whatever image the view already had.
    private fun showVideo(video: Video) {
        TransitionManager.beginDelayedTransition(videoImgContainer)
        videoType.visibility = View.VISIBLE
        videoContent.visibility = View.VISIBLE
        videoCsa.visibility = View.VISIBLE
        PicassoUtils.with(requireContext()).load(video.thumbnail).into(videoThumbnail)
        videoType.text = video.genre
        videoContent.text = video.title
        when (video.csa) {
            18 -> videoCsa.setImageDrawable(ContextCompat.getDrawable(requireContext(),
                R.drawable.ic_csa18))
            16 -> videoCsa.setImageDrawable(ContextCompat.getDrawable(requireContext(),
                R.drawable.ic_csa16))
            12 -> videoCsa.setImageDrawable(ContextCompat.getDrawable(requireContext(),
                R.drawable.ic_csa12))
            10 -> videoCsa.setImageDrawable(ContextCompat.getDrawable(requireContext(),
                R.drawable.ic_csa10))
            0 -> videoCsa.visibility = View.INVISIBLE
        }

        if (!SharedUtils.getInstance(context).isLoggedIn ||
            NRJPlayer.getInstance().isPlaying || videoHasFinished) {
            initHeaderWithClickableImage(video)
        } else {
            if (autoPlay) {
                setPlayerVisible(true)
                // The first flag is true only when a saved position is to be resumed.
                if(resumePosition != 0L){
                    exovideoView.setStickyBundleBuilder(VideoStickyAdsBundleBuilder(), true, true)
                }else{
                    exovideoView.setStickyBundleBuilder(VideoStickyAdsBundleBuilder(), false, true)
                }
                exovideoView.setCurrentPositionListener(object : VideoPlayer.VideoPlayerPositionListener {
                    override fun onPositionChanged(data: VideoPlayer.VideoPlayerPositionData) {
                        if (resultIntent == null) {
                            currentPosition = data.positionMs
                            updateTimeLabels((data.durationMs), (data.positionMs))
                        }
                        // Duration is always recorded, even while a full-screen result is pending.
                        duration = data.durationMs

                    }
                })
                // Media is prepared with autostart only if PLAY has not yet been reached. The seek
                // needs a known duration larger than the saved position, e.g. resume 30000 with
                // duration 120000 seeks to 30 s; with duration still 0, no seek happens.
                if (!playerStarted) {
                    val media = VideoPlayer.Media(addOrginToUrl(video.url), "", "", video.thumbnail)
                    exovideoView.prepare(media, true)
                    if (resumePosition != 0L && duration > resumePosition) {
                        exovideoView.seekTo(resumePosition)
                    }
                } else {
                    setPlayerVisible(true)
                }
                setupFullscreenButton()
            } else {
                setPlayerVisible(true)
            }
        }
    }

    // The button is null-checked because the synthetic view lookup may return null. A click pauses
    // the header unless audio is playing, then opens the full-screen activity with the current
    // position and IS_HEADER true, so onResume can resume from the returned position.
    private fun setupFullscreenButton() {
        if (exo_fullscreen_button != null) {
            exo_fullscreen_button.visibility = View.VISIBLE
            exo_fullscreen_button.setOnClickListener {
                if (!NRJPlayer.getInstance().isPlaying) {
                    exovideoView.pause()
                }
                mSelectedVideo = -1
                val intent = NRJVideoActivity.newIntent(context, firstVideo!!.url, firstVideo!!)
                intent.putExtra("EXTRA_POSITION", currentPosition)
                intent.putExtra("IS_HEADER", true)
                startActivityForResult(intent, 787)
            }
        }
    }

    // Shows the thumbnail and play icon instead of the player. Logged out, the first tap only
    // launches login; only if login succeeds does the icon get a new listener, so a second tap
    // starts playback. Logged in, the tap starts playback directly.
    private fun initHeaderWithClickableImage(video: Video) {
        setPlayerVisible(false)
        mSelectedVideo = -1

        if (!SharedUtils.getInstance(context).isLoggedIn) {
            playicon.setOnClickListener {
                NRJAuth.login(requireActivity() as AppCompatActivity) {
                    if (SharedUtils.getInstance(BaseApplication.context).isLoggedIn) {
                        playicon.setOnClickListener {
                            setPlayerVisible(true)
                            exovideoView.setStickyBundleBuilder(VideoStickyAdsBundleBuilder(), false, true)
                            exovideoView.setCurrentPositionListener(object : VideoPlayer.VideoPlayerPositionListener {
                                override fun onPositionChanged(data: VideoPlayer.VideoPlayerPositionData) {
                                    currentPosition = data.positionMs
                                    duration = data.durationMs
                                    updateTimeLabels((data.durationMs), (data.positionMs))
                                }
                            })
                            if (!playerStarted) {
                                val media = VideoPlayer.Media(addOrginToUrl(video.url), "", "", video.thumbnail)
                                exovideoView.prepare(media, true)
                                if (resumePosition != 0L && duration > resumePosition) {
                                    exovideoView.seekTo(resumePosition)
                                }else{
                                    // With no resume position, a preroll that already ran and an
                                    // unfinished video, playback is rewound to 0 and started
                                    // explicitly.
                                    if(prerollFinished && !videoHasFinished){
                                        prerollFinished = false
                                        exovideoView.seekTo(0)
                                        exovideoView.play()
                                    }
                                }
                            } else {
                                setPlayerVisible(true)
                            }
                            setupFullscreenButton()
                        }
                    }
                }
            }
        } else {
            // Same start sequence as the post-login listener above, bound right away because the
            // user is already logged in.
            playicon.setOnClickListener {
                setPlayerVisible(true)
                exovideoView.setStickyBundleBuilder(VideoStickyAdsBundleBuilder(), false, true)
                exovideoView.setCurrentPositionListener(object : VideoPlayer.VideoPlayerPositionListener {
                    override fun onPositionChanged(data: VideoPlayer.VideoPlayerPositionData) {
                        currentPosition = data.positionMs
                        duration = data.durationMs
                        updateTimeLabels((data.durationMs), (data.positionMs))

                    }
                })
                if (!playerStarted) {
                    val media = VideoPlayer.Media(addOrginToUrl(video.url), "", "", video.thumbnail)
                    exovideoView.prepare(media, true)
                    if (resumePosition != 0L && duration > resumePosition) {
                        exovideoView.seekTo(resumePosition)
                    }else{
                        if(prerollFinished && !videoHasFinished){
                            prerollFinished = false
                            exovideoView.seekTo(0)
                            exovideoView.play()
                        }
                    }
                } else {
                    setPlayerVisible(true)
                }
                setupFullscreenButton()
            }
        }
    }

    // The labels may be gone once the view is destroyed, so nothing is set when durationTextView
    // is null.
    private fun updateTimeLabels(duration: Long, currentPosition: Long) {
        if (durationTextView != null) {
            durationTextView.visibility = View.VISIBLE
            currentTime.visibility = View.VISIBLE
            durationTextView.text = DateUtils.getTime(duration).toString()
            currentTime.text = DateUtils.getTime(currentPosition).toString()

        }
    }

    // The network callback can arrive after the fragment lost its activity or view, so it returns
    // early then. An empty list changes nothing.
    private fun onVideosLoaded(mAdapterList: ArrayList<Video>?) {
        if (activity == null || isDetached || view == null) {
            return
        }

        // The parameter shadows the field. Example: 5 videos puts index 0 in the header and 4 in
        // the grid.
        if (mAdapterList!!.size > 0) {
            // The first video is shown in the header, the others in the grid
            firstVideo = mAdapterList[0]
            firstVideo?.let { showVideo(it) }

            // PLAY clears the finished flag, sends AUDIO_PLAY unless the view is paused, and stops
            // NRJPlayer. PAUSE sends AUDIO_PAUSE only after the preroll, for an unfinished video,
            // in the foreground, and while the audio player is idle.
            exovideoView.setStateListener(object : VideoPlayer.VideoPlayerStateListener {
                override fun onStateChanged(data: VideoPlayer.VideoPlayerStateData) {
                    when (data.state) {
                        VideoPlayer.VideoPlayerState.PLAY -> {
                            videoHasFinished = false
                            if (!viewPaused) {
                                richMediaTag = Tag.create().sendRichMediaVideo(firstVideo!!, "AUDIO_PLAY", this@VideoFragment.duration, false)
                            }
                            NRJPlayer.getInstance().stop()
                            playerStarted = true
                        }
                        VideoPlayer.VideoPlayerState.END -> playerStarted = false
                        VideoPlayer.VideoPlayerState.PAUSE -> {
                            if (prerollFinished && !videoHasFinished && !viewPaused) {
                                if (!NRJPlayer.getInstance().isPlaying) {
                                    richMediaTag?.sendRichMediaVideo(firstVideo!!, "AUDIO_PAUSE", this@VideoFragment.duration, false)
                                }
                            }
                        }
                        else -> {}
                    }
                }
            })

            // The first element is removed from the response list itself, and the rest is copied
            // into both field lists.
            mAdapterList.removeAt(0)
            videos.clear()
            this.mAdapterList.clear()
            this.mAdapterList.addAll(mAdapterList)
            videos.addAll(this.mAdapterList)
            // The adapter holds this.mAdapterList, so notifying it shows the refilled contents.
            videosAdapter!!.notifyDataSetChanged()
        }
    }

    private fun setPlayerVisible(visible: Boolean) {

        if (visible) {
            exovideoView.visibility = View.VISIBLE
            playicon.visibility = View.INVISIBLE
            videoThumbnail.visibility = View.INVISIBLE
        } else {
            playicon.visibility = View.VISIBLE
            videoThumbnail.visibility = View.VISIBLE
            exovideoView.visibility = View.INVISIBLE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Ties exovideoView to the view lifecycle, which is shorter than the fragment's.
        viewLifecycleOwner.lifecycle.addObserver(exovideoView)
        if (!videoHasFinished) {
            NRJPlayer.getInstance().isPlaying
        }

        // The sticky ad view is attached only when the handler reports sticky ads enabled.
        val handler = StickyAdViewHandler()
        if (handler.stickyAdsEnabled) {
            exovideoView.setAdView(handler)
        }

        val actionBar = (activity as AppCompatActivity).supportActionBar
        var isEmbedded = false

        if (actionBar != null) {
            if (arguments != null && arguments!!.containsKey(ARG_IS_EMBEDDED)) {
                isEmbedded = arguments!!.getBoolean(ARG_IS_EMBEDDED, false)
            }

            // Action bar styling and the header top margin apply only when the fragment is not
            // embedded.
            if (!isEmbedded) {
                actionBar.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity!!, R.color.settings_actionbar)))
                actionBar.setHomeAsUpIndicator(R.drawable.ic_burger_white)
                actionBar.title = getString(R.string.setting_video_title)
            }

        }

        if (!isEmbedded) {
            val containerParams = videoImgContainer.layoutParams as ViewGroup.MarginLayoutParams

            // actionBarHeight is an inherited value; it is replaced only when the action bar
            // reports a nonzero height.
            if (actionBar != null && actionBar.height != 0) {
                actionBarHeight = actionBar.height
            }
            containerParams.setMargins(containerParams.leftMargin, actionBarHeight, containerParams.rightMargin, containerParams.bottomMargin)
            videoImgContainer.layoutParams = containerParams
        }

        // Tablet portrait gives 3 columns, tablet landscape 4, and phone 2.
        val colunms =
            when {
                resources.getBoolean(R.bool.is_tablet) -> when {
                    resources.getBoolean(R.bool.is_port) -> 3
                    else -> 4
                }
                else -> 2
            }

        val gm = GridLayoutManager(context, colunms)
        videoRecyclerView.layoutManager = gm

        // A grid tap by a logged-out user records the position and opens the video only if login
        // succeeds. Both paths pause the header unless audio is playing and send IS_HEADER false,
        // so onResume prepares the header without autoplay.
        videosAdapter = VideosAdapter(mAdapterList) { position ->
            if (!SharedUtils.getInstance(context).isLoggedIn) {
                mSelectedVideo = position
                NRJAuth.login(requireActivity() as AppCompatActivity) {
                    if (SharedUtils.getInstance(BaseApplication.context).isLoggedIn) {
                        if (!NRJPlayer.getInstance().isPlaying) {
                            exovideoView.pause()
                        }
                        val intent = NRJVideoActivity.newIntent(context, videos[position].url, videos[position])
                        intent.putExtra("IS_HEADER", false)
                        startActivityForResult(intent, 787)
                    }
                }
            } else {
                if (!NRJPlayer.getInstance().isPlaying) {
                    exovideoView.pause()
                }
                val intent = NRJVideoActivity.newIntent(context, videos[position].url, videos[position])
                intent.putExtra("IS_HEADER", false)
                startActivityForResult(intent, 787)
            }

        }

        videoRecyclerView.itemAnimator = DefaultItemAnimator()
        videoRecyclerView.adapter = videosAdapter
        // Reads the key that onSaveInstanceState writes; without it playback starts from the
        // beginning.
        if (savedInstanceState != null && savedInstanceState.containsKey("currentPosition")) {
            resumePosition = savedInstanceState.getLong("currentPosition")
        } else {
            resumePosition = 0
        }

        val service = ServiceBuilder.create(MTSAPI::class.java)
        // The request URL is the videos base URL, then "api/", then the end path. Failures are
        // only logged, and a null body is ignored.
        val url = "${resources.getString(R.string.nrj_videos_url)}api/${resources.getString(R.string.video_end_url)}"
        responseAPiWithCallback(service.build(resources.getString(R.string.nrj_videos_url)).getVideos(url), object : CustomRetrofitCallBack<VideoListResponse> {
            override fun onFail(errorMsg: Any, msg: String) {
                Log.d("log", errorMsg.toString())
            }

            override fun onResponse(t: VideoListResponse?) {
                t?.let {
                    onVideosLoaded(t.videos)
                }
            }
        })

        exovideoView.setAdsListener(object : NrjVideoPlayerView.ADSlistener {
            override fun onPrerollFinished() {
                prerollFinished = true
            }

            override fun onMidrollFinished() {

            }

            // Postroll end is treated as the end of the video. It clears the resume point, marks
            // the video finished, stops analytics when in the foreground and returns the header to
            // its thumbnail.
            override fun onPostRollFinished() {
                resumePosition = 0
                videoHasFinished = true
                if(!viewPaused){
                    richMediaTag?.stopRichMedia()
                    richMediaTag = null
                }
                initHeaderWithClickableImage(firstVideo!!)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for 787 is kept; any other result leaves the header state as it was.
        if (requestCode == 787 && resultCode == Activity.RESULT_OK) {
            resultIntent = data
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Keeps the screen on for the fragment's lifetime; onDestroy clears the flag.
        activity?.let { it.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }

        // Restores the header video and finished flag before the view exists; the position is
        // restored later in onActivityCreated.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("firstVideo")) {
                firstVideo = savedInstanceState.getParcelable<Video>("firstVideo")!!
            }
            if (savedInstanceState.containsKey("videoHasFinished")) {
                videoHasFinished = savedInstanceState.getBoolean("videoHasFinished")
            }
        }

        val actionBar = (activity as AppCompatActivity).supportActionBar
        if (actionBar == null) {
            return
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears the menu, so this screen shows no menu items.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    // Stops any running analytics tag and releases the keep-screen-on flag set in onCreate.
    override fun onDestroy() {
        super.onDestroy()

        if (richMediaTag != null) {
            richMediaTag?.stopRichMedia()
            richMediaTag = null
        }
        disposables.clear()
        activity?.let { it.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Each teardown and pause callback pauses the header only when NRJPlayer is not playing.
        if (!NRJPlayer.getInstance().isPlaying) {
            exovideoView.pause()
        }

    }

    override fun onDetach() {
        super.onDetach()
        if (exovideoView != null && !NRJPlayer.getInstance().isPlaying) {
            exovideoView.pause()
        }
    }

    override fun onPause() {
        super.onPause()
        // Marks the view paused so state changes during the pause send no analytics tags.
        viewPaused = true
        if (exovideoView != null && !NRJPlayer.getInstance().isPlaying) {
            exovideoView.pause()
        }

    }

    // Events that arrive off the main thread are ignored. When audio starts, the analytics tag is
    // stopped and the header video paused.
    @Subscribe
    fun onPlayingStateChangeEvent(event: PlayingStateChangeEvent) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (event.isPlaying) {
                if (richMediaTag != null) {
                    richMediaTag?.stopRichMedia()
                    richMediaTag = null
                }
                exovideoView.pause()

            }
        }
    }

    // Shows the banner, sends the page tag and clears viewPaused, then rebuilds the header as a
    // thumbnail before applying any pending result.
    override fun onResume() {
        super.onResume()

        initAd(activity, banner, AdRepart.TYPE_BANNER_HOME)
        Tag.create().setLevel2(R.integer.NRJLevelVideos).setChapter(R.string.NRJChapterVideos).setPage(R.string.NRJPageVideos).send()
        viewPaused = false

        if (firstVideo != null) {
            firstVideo?.let { initHeaderWithClickableImage(it) }
        }
        if(resultIntent != null){
            // Returning from the header: a finished video resets both positions and shows the
            // thumbnail; otherwise, e.g. EXTRA_POSITION 45000, it seeks to 45 s, stores 45000 in
            // both positions and plays.
            if (resultIntent!!.getBooleanExtra("IS_HEADER",false)) {
                autoPlay = true
                videoHasFinished = resultIntent!!.getBooleanExtra("EXTRA_VIDEO_HAS_FINISHED", false)
                if (videoHasFinished) {
                    resumePosition = 0
                    currentPosition = 0
                    playerStarted = false
                    exovideoView.hideAdsView()
                    exovideoView.seekTo(0)
                    initHeaderWithClickableImage(firstVideo!!)
                } else {
                    exovideoView.seekTo(resultIntent!!.getLongExtra("EXTRA_POSITION", 0L))
                    currentPosition = resultIntent!!.getLongExtra("EXTRA_POSITION", 0L)
                    resumePosition = resultIntent!!.getLongExtra("EXTRA_POSITION", 0L)
                    exovideoView.play()
                }
            } else {
                // Returning from a grid video: autoplay is turned off and the header is prepared
                // without autostart, only when the url and thumbnail are non-empty, then paused
                // unless audio is playing.
                autoPlay = false
                if (firstVideo!!.url.isNotEmpty() && firstVideo!!.thumbnail.isNotEmpty()) {
                    val media = VideoPlayer.Media(addOrginToUrl(firstVideo!!.url), "", "", firstVideo!!.thumbnail)
                    exovideoView.prepare(media, false)
                    if (!NRJPlayer.getInstance().isPlaying) {
                        exovideoView.pause()
                    }
                }
            }
            resultIntent = null
        }
        FirebaseCrashlytics.getInstance().log(VideoFragment::class.java.simpleName)
        ADBMobileService.getmInstance().setScreenName("Videos")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        firstVideo?.let { outState.putParcelable("firstVideo", it) }
        outState.putBoolean("videoHasFinished", videoHasFinished)
        // The larger position is saved: resume 30000 with current 12000 saves 30000 and zeroes
        // resumePosition; current 50000 with resume 30000 saves 50000 and leaves resumePosition as
        // it is.
        if (resumePosition >= currentPosition) {
            currentPosition = resumePosition
            resumePosition = 0
        }
        outState.putLong("currentPosition", currentPosition)
    }

    override fun implementsMiniplayer(context: Context?) = true

    companion object {
        const val ARG_IS_EMBEDDED = "ARG_IS_EMBEDDED"

        /**
         * The embedded flag is read in onActivityCreated, and only when the activity has a support
         * action bar.
         */
        fun newInstance(isEmbedded: Boolean): VideoFragment {
            val videoFragment = VideoFragment()
            val argument = Bundle()
            argument.putBoolean(ARG_IS_EMBEDDED, isEmbedded)
            videoFragment.arguments = argument
            return videoFragment
        }
    }
}
