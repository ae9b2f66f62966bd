/*
 * Builds the home screen around the media currently held by the shared NRJPlayer. It shows a
 * now-playing block for web radios, mixtapes and podcast episodes, a horizontal card rail, a list
 * of upcoming tracks, a WebView marketing banner and a Waze navigation bar. onViewCreated wires
 * the views and adapters, registers for progress callbacks and then starts two asynchronous loads:
 * the live video and the app infos. Their results are shared through BaseApplication (infos,
 * liveVideo, hasSeenMarketing) and through the cards list, where index 0 may hold a live card.
 * After that, bus events and progress callbacks re-run the update methods, mostly on the UI
 * thread; deviceSize and both adapters are set in onViewCreated before any callback that reads
 * them can run.
 */
package fr.synonia.nrj.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.util.Pair
import androidx.core.widget.NestedScrollView
import androidx.mediarouter.app.MediaRouteButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obleno.sdk.companionView.OblenoCompanionView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.otto.Subscribe
import com.squareup.picasso.Callback
import com.sollevel.sdk.WazeNavigationBar
import fr.synonia.auth.api.NRJAuth
import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.R
import fr.synonia.nrj.abstracts.AbstractFragment
import fr.synonia.nrj.activities.CardActivity
import fr.synonia.nrj.activities.MainActivity
import fr.synonia.nrj.activities.NRJVideoActivity
import fr.synonia.nrj.activities.PodcastEpisodesListActivity
import fr.synonia.nrj.activities.ReactActivity
import fr.synonia.nrj.activities.WallGenreActivity
import fr.synonia.nrj.adapters.AllAboutNrjAdapter
import fr.synonia.nrj.adapters.ListeningAdapter
import fr.synonia.nrj.ads.AdRepart
import fr.synonia.nrj.analytics.ADBMobileService
import fr.synonia.nrj.analytics.Tag
import fr.synonia.nrj.cast.Chromecast
import fr.synonia.nrj.models.AppInfos
import fr.synonia.nrj.models.Card
import fr.synonia.nrj.models.LiveVideos
import fr.synonia.nrj.models.MediaItem
import fr.synonia.nrj.models.Mixtape
import fr.synonia.nrj.models.MixtapeSong
import fr.synonia.nrj.models.Playlist
import fr.synonia.nrj.models.Podcast
import fr.synonia.nrj.models.PodcastEpisode
import fr.synonia.nrj.models.Video
import fr.synonia.nrj.models.WebRadios
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack
import fr.synonia.nrj.models.events.AppInfosEvent
import fr.synonia.nrj.models.events.DrawerOpenedEvent
import fr.synonia.nrj.models.events.LiveEnableEvent
import fr.synonia.nrj.models.events.LiveRefreshEvent
import fr.synonia.nrj.models.events.MainColorChangeEvent
import fr.synonia.nrj.models.events.MediaChangeEvent
import fr.synonia.nrj.models.events.PlayingStateChangeEvent
import fr.synonia.nrj.models.events.PlaylistChangedEvent
import fr.synonia.nrj.models.events.TipsEvent
import fr.synonia.nrj.models.events.waze.InstructionDistanceUpdated
import fr.synonia.nrj.models.events.waze.InstructionUpdated
import fr.synonia.nrj.models.events.waze.NavigationStatusChanged
import fr.synonia.nrj.models.events.waze.RoundaboutExitUpdated
import fr.synonia.nrj.models.events.waze.StreetNameChanged
import fr.synonia.nrj.models.events.waze.TraficSideUpdated
import fr.synonia.nrj.player.NRJPlayer
import fr.synonia.nrj.rest.MTSAPI
import fr.synonia.nrj.rest.ServiceBuilder
import fr.synonia.nrj.rest.getApiResult
import fr.synonia.nrj.rest.responseAPiWithCallback
import fr.synonia.nrj.services.player.MetadatasWorker
import fr.synonia.nrj.ui.controllers.PlayPauseButtonController
import fr.synonia.nrj.ui.views.NextHitButton
import fr.synonia.nrj.ui.views.ReactButton
import fr.synonia.nrj.utils.AdsUtils
import fr.synonia.nrj.utils.DateUtils
import fr.synonia.nrj.utils.DeepLinkManager
import fr.synonia.nrj.utils.NetworkUtils
import fr.synonia.nrj.utils.PicassoUtils
import fr.synonia.nrj.utils.SharedUtils
import fr.synonia.nrj.utils.TipsOverlayUtils
import fr.synonia.nrj.utils.statusBarHeight
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.text.ParseException
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable
import retrofit2.Call

/**
 * Progress callbacks drive the seek bar and the mixtape song text, Miniplayer decides per device
 * whether a mini player is used, and the Waze listener handles the bar's close and start actions.
 */
class HomeFragment : AbstractFragment(), NRJPlayer.OnProgressListener, Miniplayer,
    WazeNavigationBar.WazeNavigationBarListener {
    /**
     * Created in onViewCreated over mediaItems; updateListeningList later pushes a freshly built
     * list into it with updateList.
     */
    private lateinit var listeningAdapter: ListeningAdapter
    /**
     * Backs the card rail and forwards card clicks to openCard. It is a lateinit set in
     * onViewCreated before loadAppInfos and loadLiveVideo are started, so their callbacks can call
     * updateCards and addLiveCard.
     */
    private lateinit var allAboutNrjAdapter: AllAboutNrjAdapter
    /**
     * Progress view that is faded in while the player is in any state other than playing, paused
     * or stopped; see updateActivityIndicator.
     */
    private lateinit var activityIndicator: View
    /**
     * Display size read once in onViewCreated; setupMarketingBanner and onViewCreated use it to
     * size the banner WebView.
     */
    private lateinit var deviceSize: Point
    /**
     * Reassigned from the host activity's support action bar by several methods; null when the
     * activity has none, and every use checks for that.
     */
    private var actionBar: ActionBar? = null

    /**
     * Last mixtape song written to the title and artist views. onProgressChanged compares against
     * it so the text and cover change only when the song changes, and updateCoverImage reads its
     * cover file path.
     */
    private var currentSong: MixtapeSong? = null
    /**
     * True while the user drags the seek bar; onProgressChanged then stops moving the thumb so it
     * does not jump back under the finger.
     */
    private var isSeekBarTracking = false
    /**
     * Only created when the play/pause layout is found, hence nullable; it is destroyed before
     * being replaced and again in onDestroy.
     */
    private var playPauseController: PlayPauseButtonController? = null
    /**
     * Playlist seen on the last updateListeningList call; an equal playlist on the next call skips
     * the adapter refresh.
     */
    private var currentPlaylist: Playlist? = null
    /**
     * List instance handed to ListeningAdapter at construction; updateListeningList clears it on
     * each call.
     */
    private val mediaItems = ArrayList<MediaItem>()

    /**
     * Cover URL last requested for the jacket. updateCoverImage loads a new image only when the
     * current metadata's cover differs from it, so repeated playlist events do not reload the same
     * picture.
     */
    private var currentCoverUrl = ""
    /**
     * Launcher shortcut code, -1 meaning none. Code 1 is handled directly in onViewCreated, while
     * codes 2 and 3 wait for the AppInfos response in loadAppInfos.
     */
    private var pendingShortcut = -1
    /**
     * Deep link taken from the arguments in onViewCreated and opened through DeepLinkManager
     * there.
     */
    private var pendingDeeplink = ""
    /**
     * Backing list for the card rail. When a live card is present it sits at index 0; addLiveCard
     * and updateCards both rely on that position.
     */
    private val cards = ArrayList<Card>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun registerBus(): Boolean {
        return true
    }

    companion object {
        /**
         * Only non-null codes are stored. onViewCreated tests containsKey, so a missing key and a
         * stored value are handled differently.
         */
        fun newInstance(shortcutCode: Int?, deeplinkCode: String?): HomeFragment {
            val fragment = HomeFragment()
            val args = Bundle()
            shortcutCode?.let {
                args.putInt("shortcut_key", shortcutCode)
            }
            deeplinkCode?.let {
                args.putString("deeplink_key", deeplinkCode)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Runs only while the banner is fully opaque, so repeated triggers (close button, drawer
     * event, link click, the 10 s timer) do nothing once the banner has started hiding. The end of
     * the animation leaves the banner at alpha 0 and GONE and shows the action bar again, which
     * showMarketingBanner had hidden. A NullPointerException raised while setting up the animation
     * is swallowed.
     */
    private fun hideMarketingBanner() {
        if (activity == null) {
            return
        }
        val banner = requireView().findViewById<RelativeLayout>(R.id.marketingBanner)
        if (banner.alpha == 1f) {
            try {
                val hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.discard)
                hideAnimation.duration = 300
                hideAnimation.interpolator = AccelerateDecelerateInterpolator()
                hideAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        // The animation can end after the fragment has left its activity;
                        // returning here keeps requireView from throwing.
                        if (activity == null) {
                            return
                        }
                        val banner = requireView().findViewById<RelativeLayout>(R.id.marketingBanner)
                        banner.alpha = 0f
                        val hiddenBanner = requireView().findViewById<RelativeLayout>(R.id.marketingBanner)
                        hiddenBanner.visibility = View.GONE
                        val activity = activity as? MainActivity
                        activity?.supportActionBar?.show()
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationStart(animation: Animation) {}
                })
                val container = requireView().findViewById<RelativeLayout>(R.id.marketingBanner)
                container.startAnimation(hideAnimation)
            } catch (e: NullPointerException) {
            }
        }
    }

    /**
     * Inserts a live card at index 0 when the current time is after the promo start and before the
     * end, and only if the list does not already begin with a live card. That check keeps the card
     * from being added twice, since both loadLiveVideo and LiveRefreshEvent call this method.
     * Parse errors and view lookup failures are swallowed, and no card is added.
     */
    private fun addLiveCard() {
        val liveVideo = BaseApplication.liveVideo
        try {
            if (liveVideo != null) {
                val promoStartDate =
                    DateUtils.liveDateFormat.parse(liveVideo.promoStartDateString)
                val endDate = DateUtils.liveDateFormat.parse(liveVideo.endDateString)
                val currentDate = Date()
                // Example: with promo start at 10:00, end at 12:00 and the time now 11:00, the
                // card is added; a second call sees cards[0].live is true and leaves the list as
                // is.
                if (promoStartDate.before(currentDate) && endDate.after(currentDate) &&
                    (cards.size <= 0 || !cards[0].live)
                ) {
                    val liveCard = Card(
                        "live",
                        "",
                        liveVideo.name,
                        liveVideo.logoURLString,
                        liveVideo.logoURLString,
                        true,
                        liveVideo.foregroundColorString
                    )
                    // The adapter gets the whole list again, and the rail scrolls back to position
                    // 0 so the new card is visible.
                    cards.add(0, liveCard)
                    allAboutNrjAdapter.updateCards(cards)
                    val cardsRecyclerView = requireView().findViewById<RecyclerView>(R.id.cardsRecyclerView)
                    val layoutManager = cardsRecyclerView.layoutManager
                    layoutManager?.smoothScrollToPosition(
                        requireView().findViewById<RecyclerView>(R.id.cardsRecyclerView),
                        null,
                        0
                    )
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Fetches AppInfos with the language path, the value 5 and the radio id. On success it stores
     * them globally, posts AppInfosEvent, sets the genre label, rebuilds the cards, consumes a
     * pending card shortcut and, when online, sets up the marketing banner. Failures are only
     * logged.
     */
    private fun loadAppInfos() {
        val newApi = ServiceBuilder.create(MTSAPI::class.java).build(getString(R.string.mts_base_url)) as MTSAPI
        val call = newApi.getAppInfos(
            getString(R.string.url_path_lang),
            5,
            getString(R.string.mts_radio_id)
        )
        responseAPiWithCallback(call, object : CustomRetrofitCallBack<AppInfos> {
            override fun onFail(error: Any, msg: String) {
                Log.d("DebugLog E2", msg)
            }

            override fun onResponse(t: AppInfos?) {
                if (t != null) {
                    // A response that arrives after the fragment is detached is dropped before
                    // anything global or visual is touched.
                    if (isDetached) {
                        return
                    }
                    try {
                        // The infos are stored before the event is posted, so subscribers that
                        // read BaseApplication.infos see the new value.
                        BaseApplication.infos = t
                        // The event bus is dereferenced with !!, so it must already exist when
                        // this callback runs.
                        BaseApplication.eventBus!!.post(AppInfosEvent())
                        val genreLabel = this@HomeFragment.view?.findViewById<TextView>(R.id.cardsTitleTextView)
                        genreLabel?.text = t.resultGenreLabel
                        updateCards(t)

                        // Shortcut 3 opens the favorites card and shortcut 2 the suggestions card,
                        // but only once AppInfos contains that card. pendingShortcut is reset
                        // before the activity starts, so the shortcut is consumed once. If the
                        // card is missing, the value stays set. Like shortcut 1, the card starts
                        // without a scene transition: the cards just changed and may still be
                        // animating, and the exit transition would suspend their layout.
                        if (pendingShortcut != -1) {
                            if (pendingShortcut == 3 && t.getCardByType(Card.Action.FAVORITES) != null) {
                                val intent = Intent(requireContext(), CardActivity::class.java)
                                intent.putExtra(
                                    "EXTRA_CARD",
                                    t.getCardByType(Card.Action.FAVORITES)
                                )
                                pendingShortcut = -1
                                ActivityCompat.startActivityForResult(requireActivity(), intent, 9999, null)
                            }
                            if (pendingShortcut == 2 && t.getCardByType(Card.Action.SUGGESTIONS) != null) {
                                val intent = Intent(requireContext(), CardActivity::class.java)
                                intent.putExtra(
                                    "EXTRA_CARD",
                                    t.getCardByType(Card.Action.SUGGESTIONS)
                                )
                                pendingShortcut = -1
                                ActivityCompat.startActivityForResult(requireActivity(), intent, 9999, null)
                            }
                        }

                        // The banner needs network access for its WebView page, so it is only set
                        // up when a connection is reported.
                        if (NetworkUtils.isConnected()) {
                            setupMarketingBanner()
                        }
                    } catch (e: IllegalStateException) {
                        // Catches the IllegalStateException that requireContext or requireActivity
                        // throw when the fragment is no longer attached; only the message goes to
                        // Crashlytics.
                        e.message?.let { FirebaseCrashlytics.getInstance().log(it) }
                    }
                }
            }
        })
    }

    /**
     * The web-service version is sent only when the configured number is at least 2; otherwise
     * null is passed. Only the first returned video is used, and it is stored globally even when
     * it is outside its live window, so openCard and addLiveCard can read it later.
     */
    private fun loadLiveVideo() {
        val mtsAPI = ServiceBuilder.create(MTSAPI::class.java).build(getString(R.string.mts_base_url)) as MTSAPI
        val callLiveVideo = mtsAPI.getLiveVideo(
            getString(R.string.url_path_lang),
            if (resources.getInteger(R.integer.ws_version_number) >= 2) resources.getInteger(R.integer.ws_version_number) else null,
            getString(R.string.mts_radio_id)
        )
        responseAPiWithCallback(callLiveVideo, object : CustomRetrofitCallBack<LiveVideos> {
            override fun onFail(error: Any, msg: String) {}

            override fun onResponse(liveVideos: LiveVideos?) {
                if (liveVideos != null && liveVideos.videos.size > 0) {
                    val liveVideo = liveVideos.videos[0]
                    BaseApplication.liveVideo = liveVideo
                    try {
                        val promoStart = DateUtils.liveDateFormat.parse(liveVideo.promoStartDateString)
                        val start = DateUtils.liveDateFormat.parse(liveVideo.startDateString)
                        val end = DateUtils.liveDateFormat.parse(liveVideo.endDateString)
                        val currentDate = Date()
                        // && binds tighter than ||: live is enabled either in the promo window
                        // (promo start < now < start) or during the broadcast (start < now < end).
                        // Example: promo 9:00, start 10:00, end 12:00 gives true at 9:30 and at
                        // 11:00, and false at 8:00 and at 12:30.
                        if (promoStart.before(currentDate) && start.after(currentDate) || start.before(currentDate) && end.after(currentDate)) {
                            BaseApplication.eventBus!!.post(LiveEnableEvent())
                            Tag.create().sendLiveAutoPromo(false, liveVideo.name)
                            // addLiveCard checks promo start to end, which covers both windows
                            // tested above.
                            addLiveCard()
                        }
                    } catch (e: ParseException) {
                    }
                }
            }
        })
    }

    /**
     * Dispatches on card.action. viewPairs is only used by the default branch, for a
     * shared-element transition, and callers coming from deep links pass null.
     */
    private fun openCard(card: Card, viewPairs: Array<out Pair<View, String>>?) {
        when (card.action) {
            Card.Action.ALARM -> {
                (activity as MainActivity).goToAlarmFragment()
            }
            // Uses the globally stored live video; nothing happens if none was loaded. The dates
            // are parsed without a try, so a parse error propagates to the caller.
            Card.Action.LIVE -> {
                val liveVideo = BaseApplication.liveVideo
                if (liveVideo != null) {
                    Tag.create().sendLiveAutoPromo(true, liveVideo.name)
                    val promoStartDate = DateUtils.liveDateFormat.parse(liveVideo.promoStartDateString)
                    val startDate = DateUtils.liveDateFormat.parse(liveVideo.startDateString)
                    val currentDate = Date()
                    // Before the broadcast start (but after promo start) the user is sent to the
                    // main activity's live screen. At any other time, including after the end, the
                    // live stream opens in the video activity.
                    if (promoStartDate.before(currentDate) && startDate.after(currentDate)) {
                        (activity as MainActivity).goToLive()
                    } else {
                        val intent = NRJVideoActivity.newIntent(
                            context, liveVideo.getUrlString(),
                            Video(
                                0, 0, liveVideo.name, liveVideo.claim, 0, "", "",
                                liveVideo.urlString, "", liveVideo.dmp
                            )
                        )
                        intent.putExtra("IS_HEADER", false)
                        intent.putExtra("IS_LIVE", true)
                        startActivityForResult(intent, 787)
                        // Audio playback is stopped once the video activity has been started.
                        NRJPlayer.getInstance().stop()
                    }
                }
            }
            // card.type holds a page key, optionally followed by "/episodeId/<n>". Example:
            // "Podcasts_Foo/episodeId/42" gives episode 42 and page "Podcasts_Foo", so the link
            // becomes the podcast base URL + "foo.json". A non-numeric id throws
            // NumberFormatException, which is not caught here.
            Card.Action.PODCASTDETAIL -> {
                val activity = activity
                val podcastListIntent = Intent(activity, PodcastEpisodesListActivity::class.java)
                val podcast = Podcast()
                var episodeId = -1

                var pageUrlStr = card.type
                if (card.type.contains("/episodeId/")) {
                    episodeId = card.type.substring(card.type.indexOf("/episodeId/"), card.type.length)
                        .replace("/episodeId/", "")
                        .toInt()
                    pageUrlStr = card.type.substring(0, card.type.indexOf("/episodeId/"))
                }
                // The key is lower-cased before "podcasts_" is removed, so the prefix is stripped
                // whatever its original case.
                podcast.link = getString(R.string.mts_podcast_base_url) + pageUrlStr.lowercase(Locale.getDefault()).replace("podcasts_", "") + ".json"
                // The episode extra is only added when an id was found, so the episodes screen
                // opens without a preselected episode otherwise.
                if (episodeId != -1) {
                    podcastListIntent.putExtra("EPISODE_ID_TO_PLAY", episodeId)
                }
                podcastListIntent.putExtra("PODCAST_EXTRA", podcast)
                val parentActivity = requireActivity()
                parentActivity.startActivityForResult(podcastListIntent, 23245)
            }
            // card.type is "one_video_<id>". The id is normalised through toInt (for example "007"
            // becomes "7") and inserted before ".json" of the video endpoint name, giving an
            // endpoint such as "…_7.json" under "api/". A non-numeric id, a failed request or a
            // missing title ends with a log line or nothing opened.
            Card.Action.ONE_VIDEO -> {
                val transfo = ServiceBuilder.create(MTSAPI::class.java).build(BaseApplication.context!!.getString(R.string.nrj_videos_url)) as MTSAPI
                val callOneVideo: Call<Video>
                var videoId = card.type.replace("one_video_", "")
                if (videoId.isNotEmpty()) {
                    try {
                        videoId = videoId.toInt().toString()
                        val videosBaseUrl = BaseApplication.context!!.getString(R.string.nrj_videos_url)
                        val apiEndPoint = videoId.let {
                            BaseApplication.context?.getString(R.string.video_end_url)
                                ?.replace(".json", "_$it.json")
                        }
                        // The endpoint part is built with ?. and may be the text "null" if the
                        // context is gone; the request then fails and the catch below logs it.
                        callOneVideo = transfo.getVideoById(videosBaseUrl + "api/" + apiEndPoint)

                        val secondVideo = getApiResult(callOneVideo)
                        if (secondVideo != null) {
                            val intent = NRJVideoActivity.newIntent(context, secondVideo.url, secondVideo)
                            intent.putExtra("IS_HEADER", false)
                            intent.putExtra("IS_LIVE", false)

                            val share = SharedUtils.getInstance(context)
                            // Logged-out users go through the login flow first. The video starts
                            // only if they are logged in afterwards, and in both paths only when
                            // the video has a title.
                            if (!share.isLoggedIn) {
                                NRJAuth.login(requireActivity() as AppCompatActivity) { _ ->
                                    if (SharedUtils.getInstance(BaseApplication.context).isLoggedIn && secondVideo.title != null) {
                                        startActivityForResult(intent, 787)
                                        NRJPlayer.getInstance().stop()
                                    }
                                }
                            } else if (secondVideo.title != null) {
                                startActivityForResult(intent, 787)
                                NRJPlayer.getInstance().stop()
                            }
                        }
                    } catch (e: Exception) {
                        Log.d("DebugLog", e.message)
                    }
                }
            }
            // Error cards are ignored on click.
            Card.Action.ERROR -> {}
            else -> {
                // Every other action opens the generic card screen with the card as an extra,
                // using a scene transition only when views were passed in.
                val activity = Intent(requireContext(), CardActivity::class.java)
                activity.putExtra("EXTRA_CARD", card)
                if (viewPairs != null) {
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), *viewPairs)
                    ActivityCompat.startActivityForResult(requireActivity(), activity, 9999, options.toBundle())
                } else {
                    ActivityCompat.startActivityForResult(requireActivity(), activity, 9999, null)
                }
            }
        }
    }

    /**
     * Runs on the UI thread. When toggleFavorite returns false, the login flow is shown and the
     * toggle is tried once more, but only if the user ends up logged in.
     */
    private fun toggleFavoriteRadio(radio: WebRadios) {
        requireActivity()
            .runOnUiThread {
            if (activity != null) {
                val isAdded = SharedUtils.getInstance(activity).toggleFavorite(radio)
                if (!isAdded) {
                    NRJAuth.login(requireActivity() as AppCompatActivity) { authResultCode ->
                        if (SharedUtils.getInstance(BaseApplication.context).isLoggedIn) {
                            SharedUtils.getInstance(activity).toggleFavorite(radio)
                        }
                    }
                }
            }
        }
    }

    /**
     * Playing, stopped and paused count as settled, and the indicator fades out over 500 ms and is
     * set GONE at the end. Any other state (for example buffering) makes it VISIBLE at the start
     * of a 500 ms fade-in, so the fade can be seen.
     */
    private fun updateActivityIndicator() {
        val player = NRJPlayer.getInstance()
        val playingState = player.playingState
        if (playingState == PlaybackStateCompat.STATE_PLAYING || playingState == PlaybackStateCompat.STATE_STOPPED || playingState == PlaybackStateCompat.STATE_PAUSED) {
            activityIndicator.animate()
                .alpha(0f)
                .setDuration(500)
                .setInterpolator(AccelerateInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        activityIndicator.visibility = View.GONE
                    }
                })
                .start()
        } else {
            activityIndicator.animate()
                .alpha(1f)
                .setDuration(500)
                .setInterpolator(AccelerateInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        activityIndicator.visibility = View.VISIBLE
                    }
                })
                .start()
        }
    }

    /**
     * Rebuilds cards from AppInfos while keeping an existing live card at index 0, so an AppInfos
     * refresh does not drop a live card that was added earlier. When AppInfos has no cards, only
     * that live card remains.
     */
    private fun updateCards(t: AppInfos) {
        if (isDetached) {
            return
        }
        var live: Card? = null
        if (cards.size > 0 && cards[0].live) {
            live = cards[0]
        }
        cards.clear()
        if (live != null) {
            cards.add(live)
        }
        t.cards?.let { cards.addAll(it) }
        allAboutNrjAdapter.updateCards(cards)
    }

    /**
     * The claim text is cleared first, so non-radio media leave it empty. For a radio, the geo
     * claim is used when the player is geolocated and the geo claim is non-empty; otherwise the
     * regular claim is used.
     */
    private fun updateClaim() {
        val player = NRJPlayer.getInstance()
        val media = player.currentMedia
        run {
            val claim = requireView().findViewById<TextView>(R.id.claim)
            claim.text = ""
        }
        if (media is WebRadios) {
            if (NRJPlayer.getInstance().isGeo && media.geoClaim != null && media.geoClaim!!.length > 0) {
                setClaimText(media.geoClaim!!)
            } else {
                setClaimText(media.claim)
            }
        }
    }

    /**
     * Builds at most five upcoming items for the current radio. The scan starts at the metadata
     * whose id is 0 (or at index 0 when none has id 0, since indexOf returns -1 and is coerced to
     * 0) and keeps only entries with positive ids. Example: ids [-2,-1,0,1,2,3,4,5,6] start at
     * index 2 and yield items 1 to 5. Mixtapes and podcasts give an empty list.
     */
    private fun updateListeningList() {
        val player = NRJPlayer.getInstance()
        val media = player.currentMedia
        mediaItems.clear()
        val meta = ArrayList<MediaItem>()
        var shouldUpdate = true
        if (media is WebRadios) {
            val radio = media
            val radioId = radio.radioId
            val playlist = MetadatasWorker.getPlaylistForRadioId(radioId, NRJPlayer.getInstance().currentSlot)
            // When the playlist equals the previous one, the adapter is not refreshed and keeps
            // its rows, while the title visibility is still recomputed from meta.
            if (currentPlaylist != null) {
                if (currentPlaylist == playlist) {
                    shouldUpdate = false
                } else {
                    currentPlaylist = playlist
                }
            } else {
                currentPlaylist = playlist
            }
            if (playlist != null && playlist.metadatas.size > 0) {
                val currentMetadata = playlist.metadatas.firstOrNull { it.id == 0 }
                val index = playlist.metadatas.indexOf(currentMetadata).coerceAtLeast(0)
                playlist.metadatas.drop(1)
                for (m in playlist.metadatas.subList(index, playlist.metadatas.size)) {
                    // Radios that do not show upcoming tracks stop on the first pass, leaving the
                    // list empty and the title hidden.
                    if (!radio.isShowUpcoming) {
                        break
                    }
                    if (m.id > 0) {
                        meta.add(MediaItem.newInstance(m))
                    }
                    if (meta.size == 5) {
                        break
                    }
                }
            }
        }
        // The section title is only visible when there is at least one upcoming item.
        requireView().findViewById<TextView>(R.id.listeningTitleTextView).visibility = if (meta.size > 0) View.VISIBLE else View.GONE
        if (shouldUpdate) {
            listeningAdapter.updateList(meta)
            requireView().findViewById<RecyclerView>(R.id.listeningRecyclerView).scheduleLayoutAnimation()
        }
    }

    /**
     * The banner is shown only when infos are loaded, they offer a marketing menu, local marketing
     * is still allowed and no banner has been shown yet in this process (hasSeenMarketing);
     * otherwise it is hidden. The WebView height is 220/640 of the chosen width, using integer
     * maths: a 1080 px width gives 1080 × 220 / 640 = 371 px.
     */
    private fun setupMarketingBanner() {
        if (activity == null) return
        if (BaseApplication.infos != null && BaseApplication.infos!!.hasMarketingMenu() && SharedUtils.getInstance(activity).hasMarketing() && !BaseApplication.hasSeenMarketing) {
            val orientation = resources.configuration.orientation
            val width = deviceSize.x
            val height = deviceSize.y
            val screenWidth: Int
            // In landscape the y value of deviceSize is taken as the width.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE ) {
                screenWidth = height
            } else {
                screenWidth = width
            }
            run {
                val marketingBannerWebView = requireView().findViewById<WebView>(R.id.marketingBannerWebView)
                marketingBannerWebView.visibility = View.VISIBLE
            }
            run {
                val marketingBannerWebView = requireView().findViewById<WebView>(R.id.marketingBannerWebView)
                marketingBannerWebView.layoutParams.height = screenWidth * 220 / 640
            }
            run {
                val marketingBannerWebView = requireView().findViewById<WebView>(R.id.marketingBannerWebView)
                // A finished page load triggers showMarketingBanner(true). Any link the page opens
                // is handled in the app, and the method always returns true, so the WebView itself
                // never navigates away from the banner.
                marketingBannerWebView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        showMarketingBanner(true)
                    }

                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        // Every link click is tagged, the action bar is restored and the banner is
                        // hidden before the URL is routed.
                        Tag.create().sendMarketingAutoPromo(true, BaseApplication.infos!!.marketingLabel)
                        actionBar = (activity as? MainActivity)?.getSupportActionBar()
                        actionBar?.show()
                        hideMarketingBanner()
                        // The two marketing schemes show an error dialog. A logged-out user first
                        // goes through login, and the dialog appears only after a successful
                        // login. Its text depends on whether SharedUtils reports a game.
                        if (url == getString(R.string.marketing_url_scheme) || url == getString(R.string.marketing_nrj_url_scheme)) {
                            if (SharedUtils.getInstance(context).isLoggedIn) {
                                val dialogBuilder = MaterialDialog.Builder(requireContext())
                                dialogBuilder.title(R.string.error_marketing_title)
                                    .content(
                                        if (SharedUtils.getInstance(activity).isGame)
                                            R.string.error_marketing_content_game
                                        else
                                            R.string.error_marketing_content
                                    )
                                    .positiveText(android.R.string.ok)
                                try {
                                    // show() can throw when the window is no longer valid; that
                                    // failure is ignored.
                                    dialogBuilder.show()
                                } catch (e: Exception) {
                                }
                            } else {
                                NRJAuth.login(requireActivity() as AppCompatActivity) { authResultCode ->
                                    if (SharedUtils.getInstance(BaseApplication.context).isLoggedIn) {
                                        val dialogBuilder = MaterialDialog.Builder(requireContext())
                                        dialogBuilder.title(R.string.error_marketing_title)
                                            .content(
                                                if (SharedUtils.getInstance(activity).isGame)
                                                    R.string.error_marketing_content_game
                                                else
                                                    R.string.error_marketing_content
                                            )
                                            .positiveText(android.R.string.ok)
                                        try {
                                            dialogBuilder.show()
                                        } catch (e: Exception) {
                                        }
                                    }
                                }
                            }
                            return true
                        } else if (url!!.startsWith("tel:")) {
                            try {
                                val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                                startActivity(dialIntent)
                                view!!.reload()
                            } catch (e: Exception) {
                                FirebaseCrashlytics.getInstance().log("tel not supported")
                            }

                            return true
                        } else if (url.startsWith("sms:") || url.startsWith("mailto:")) {
                            try {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data = Uri.parse(url)
                                startActivity(intent)
                                view!!.reload()
                            } catch (e: Exception) {
                                FirebaseCrashlytics.getInstance().log("sms not supported")
                            }
                            return true
                        }
                        if (url.startsWith("deeplink://")) {
                            openCard(DeepLinkManager.redirectByDeepLink(url), null)
                        } else {
                            (activity as MainActivity).goToMarketingWith(url)
                        }
                        return true
                    }
                }
            }
            run {
                val marketingCloseButton = requireView().findViewById<ImageButton>(R.id.marketingCloseButton)
                marketingCloseButton.setOnClickListener { hideMarketingBanner() }
            }
            // The banner URL is resolved on a separate thread, because Android does not allow
            // network I/O on the main thread. Redirects are not followed; the Location header, if
            // present, becomes the URL to load. An IOException or a missing header falls back to
            // the original URL.
            if (BaseApplication.infos!!.marketingBannerUrl != null && BaseApplication.infos!!.marketingBannerUrl!!.length > 0) {
                val url = URL(BaseApplication.infos!!.marketingBannerUrl)
                Thread {
                    var newURL: String? = null
                    try {
                        val con = url.openConnection() as HttpURLConnection
                        con.setInstanceFollowRedirects(false)
                        try {
                            newURL = con.getHeaderField("Location")
                        } finally {
                            con.disconnect()
                        }
                    } catch (e: java.io.IOException) {
                    }
                    // Loading happens back on the UI thread. If the activity or the view is gone
                    // by then, nothing is loaded.
                    activity?.runOnUiThread {
                        val marketingBannerWebView = view?.findViewById<WebView>(R.id.marketingBannerWebView)
                            ?: return@runOnUiThread
                        if (newURL != null) {
                            val url = URL(newURL)
                            marketingBannerWebView.loadUrl(url.toString())
                        } else {
                            marketingBannerWebView.loadUrl(url.toString())
                        }
                    }
                }.start()
            }
        } else {
            hideMarketingBanner()
        }
    }

    /**
     * Visibility depends on infos: HD controls are hidden only when infos are loaded and report no
     * HD. Enabled state depends on the current media being a radio with HD. The checkbox mirrors
     * listeningQuality: NORMAL unchecks it, HIGH checks it, and any other value leaves it
     * unchanged.
     */
    private fun updateHdControls() {
        if (BaseApplication.infos != null && !BaseApplication.infos!!.hasHd) {
            SharedUtils.getInstance(context).checkHDTip()
            val layout = view?.findViewById<FrameLayout>(R.id.homePlayerHDFramelayout)
            layout?.visibility = View.INVISIBLE
            val checkBox = view?.findViewById<CheckBox>(R.id.homePlayerHDCheckbox)
            checkBox?.visibility = View.INVISIBLE
        } else {
            val layout = view?.findViewById<FrameLayout>(R.id.homePlayerHDFramelayout)
            layout?.visibility = View.VISIBLE
            val checkBox = view?.findViewById<CheckBox>(R.id.homePlayerHDCheckbox)
            checkBox?.visibility = View.VISIBLE
        }
        val media = NRJPlayer.getInstance().currentMedia
        if (media is WebRadios && media.hasHD()) {
            val layout = view?.findViewById<FrameLayout>(R.id.homePlayerHDFramelayout)
            layout?.isEnabled = true
            val checkBox = view?.findViewById<CheckBox>(R.id.homePlayerHDCheckbox)
            checkBox?.isEnabled = true
            when (SharedUtils.getInstance(BaseApplication.context).listeningQuality) {
                SharedUtils.NORMAL -> {
                    val checkBox = view?.findViewById<CheckBox>(R.id.homePlayerHDCheckbox)
                    checkBox?.isChecked = false
                }
                SharedUtils.HIGH -> {
                    val c = view?.findViewById<CheckBox>(R.id.homePlayerHDCheckbox)
                    c?.isChecked = true
                }
            }
        } else {
            val layout = view?.findViewById<FrameLayout>(R.id.homePlayerHDFramelayout)
            layout?.isEnabled = false
            val checkBox = view?.findViewById<CheckBox>(R.id.homePlayerHDCheckbox)
            checkBox?.isChecked = false
            val c = view?.findViewById<CheckBox>(R.id.homePlayerHDCheckbox)
            c?.isEnabled = false
        }
    }

    /**
     * Rebuilds the now-playing block for the current media. Radios get favorite, cast, next-hit
     * and react controls, with the share button constrained after the favorite button. Mixtapes
     * and podcasts get the seek toolbar, with the share button's start constraint removed and an
     * end margin set. Both paths end in updateCoverImage.
     */
    private fun updateNowPlaying() {
        val media = NRJPlayer.getInstance().currentMedia

        // The controller is told about the media before refreshing, so the play/pause button
        // reflects the new item.
        playPauseController?.setMedia(media)
        playPauseController?.refreshView()

        updateHdControls()

        if (media is WebRadios) {
            run {
                val favoriteButton = requireView().findViewById<ImageButton>(R.id.favoriteButtonRate)
                favoriteButton.visibility = View.VISIBLE
            }

            val radio = NRJPlayer.getInstance().currentMedia as WebRadios

            run {
                val layout = requireView().findViewById<RelativeLayout>(R.id.seekToolbar)
                layout.visibility = View.GONE
            }
            run {
                val rbu = requireView().findViewById<MediaRouteButton>(R.id.chromecastMediaRouteButton)
                rbu?.visibility = View.VISIBLE
            }
            // The share button is attached to the favorite button's end with zero margin. The
            // ConstraintSet is cloned from the live layout and applied back, so the other
            // constraints are kept.
            run {
                val shareButton = requireView().findViewById<ImageButton>(R.id.shareButton)
                (shareButton.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = 0
                val constraintSet = ConstraintSet()
                constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.homeConstraintLayout))
                constraintSet.connect(R.id.shareButton, ConstraintSet.START, R.id.favoriteButtonRate, ConstraintSet.END)
                constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.homeConstraintLayout))
            }
            run {
                // The next-hit button shows only when the radio has a next track. The click checks
                // hasNext again, because it may run long after this setup.
                if (radio.hasNext()) {
                    val nextHitButton = requireView().findViewById<NextHitButton>(R.id.nextHitButton)
                    nextHitButton.visibility = View.VISIBLE
                    requireView().findViewById<NextHitButton>(R.id.nextHitButton).setOnClickListener {
                        if (radio.hasNext()) {
                            NRJPlayer.getInstance().skipToNext()
                        }
                    }
                } else {
                    val nextHitButton = requireView().findViewById<NextHitButton>(R.id.nextHitButton)
                    nextHitButton.visibility = View.GONE
                    requireView().findViewById<NextHitButton>(R.id.nextHitButton).setOnClickListener(null)
                }
            }

            // REACT
            val radioId = radio.radioId
            // Title and artist come from the playlist's current metadata for the radio and current
            // slot; without it, the previous text stays on screen.
            val playlist = MetadatasWorker.getPlaylistForRadioId(radioId, NRJPlayer.getInstance().currentSlot)
            if (playlist?.currentMetadata != null) {
                run {
                    val title = requireView().findViewById<TextView>(R.id.title)
                    title.text = playlist.currentMetadata?.title
                }
                run {
                    val artist = requireView().findViewById<TextView>(R.id.artist)
                    artist.text = playlist.currentMetadata?.artistName
                }

                if (!TextUtils.isEmpty(playlist.reactUrl)) {
                    run {
                        val reactButton = requireView().findViewById<ReactButton>(R.id.reactButton)
                        reactButton.visibility = View.VISIBLE
                    }
                    run {
                        requireView().findViewById<ReactButton>(R.id.reactButton).setOnClickListener {
                            val reactIntent = Intent(this@HomeFragment.activity, ReactActivity::class.java)
                            reactIntent.putExtra("EXTRA_URL", playlist.reactUrl)
                            requireActivity().startActivity(reactIntent)
                        }
                    }
                }
            }

            // FAVORITE
            if (radio.isPremium) {
                val favoriteButton = requireView().findViewById<ImageButton>(R.id.favoriteButtonRate)
                favoriteButton.setImageResource(R.drawable.favoris_on)
            } else if (SharedUtils.getInstance(BaseApplication.context).isFavorite(radio)) {
                val favoriteButton = requireView().findViewById<ImageButton>(R.id.favoriteButtonRate)
                favoriteButton.setImageResource(R.drawable.favoris_on)
            } else {
                val favoriteButton = requireView().findViewById<ImageButton>(R.id.favoriteButtonRate)
                favoriteButton.setImageResource(R.drawable.favoris_off)
            }
            run {
                requireView().findViewById<ImageButton>(R.id.favoriteButtonRate).setOnClickListener {
                    // The handler reads the current media again at click time, since the player
                    // may have switched away from the radio it was bound for.
                    if (NRJPlayer.getInstance().currentMedia !is WebRadios) {
                        return@setOnClickListener
                    }
                    val radio = NRJPlayer.getInstance().currentMedia as WebRadios
                    if (radio.isPremium) {
                        return@setOnClickListener
                    }
                    // Removing a favorite needs confirmation, while adding is immediate. In both
                    // cases the icon is changed before toggleFavoriteRadio runs, and that call may
                    // still go through login.
                    if (SharedUtils.getInstance(context).isFavorite(radio)) {
                        val builder = MaterialDialog.Builder(requireContext())
                        builder.title(R.string.confirm_remove_fav_title)
                            .content(
                                requireContext().getString(
                                    R.string.confirm_remove_fav,
                                    radio.name
                                )
                            )
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onPositive { dialog, which ->
                                Tag.create().setLevel2(R.integer.NRJLevelMiscLinks).setChapter(R.string.NRJClickChapterFavoriteRemove).setSubChapter("home").sendClick(radio.name)
                                requireView().findViewById<ImageButton>(R.id.favoriteButtonRate)
                                    .setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.favoris_off))
                                toggleFavoriteRadio(radio)
                            }
                        try {
                            builder.show()
                        } catch (e: Exception) {
                        }
                    } else {
                        Tag.create().setLevel2(R.integer.NRJLevelMiscLinks).setChapter(R.string.NRJClickChapterFavoriteAdd).setSubChapter("home").sendClick(radio.name)
                        requireView().findViewById<ImageButton>(R.id.favoriteButtonRate)
                            .setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.favoris_on))
                        toggleFavoriteRadio(radio)
                    }
                }
            }

            // ROUND IMAGE
            val picsUrl: String =
                    if (NRJPlayer.getInstance().isHD
                            && radio.logoHD.length > 0) radio.logoHD
                    else radio.logo

            val logoUrl = BaseApplication.getRadioPicsurl(picsUrl)
            PicassoUtils.with(BaseApplication.context)
                    .load(logoUrl)
                    .fit()
                    .centerInside()
                    .noPlaceholder()
                    .into(requireView().findViewById<ImageView>(R.id.listeningHighlightRadioImageView))

            updateCoverImage()
        } else if (media is Mixtape || media is PodcastEpisode) {
            run {
                val favoriteButton = requireView().findViewById<ImageButton>(R.id.favoriteButtonRate)
                favoriteButton.visibility = View.GONE
            }
            run {
                val nextHitButton = requireView().findViewById<NextHitButton>(R.id.nextHitButton)
                nextHitButton.visibility = View.GONE
                requireView().findViewById<NextHitButton>(R.id.nextHitButton).setOnClickListener(null)
            }
            run {
                val reactButton = requireView().findViewById<ReactButton>(R.id.reactButton)
                reactButton.visibility = View.GONE
                requireView().findViewById<ReactButton>(R.id.reactButton).setOnClickListener(null)
            }

            updateCoverImage()

            run {
                val layout = requireView().findViewById<RelativeLayout>(R.id.seekToolbar)
                layout.visibility = View.VISIBLE
            }
            run {
                val shareButton = requireView().findViewById<ImageButton>(R.id.shareButton)
                (shareButton.layoutParams as ViewGroup.MarginLayoutParams).marginEnd =
                    resources.getDimension(R.dimen.share_button_margin_end).toInt()
                val constraintSet = ConstraintSet()
                constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.homeConstraintLayout))
                constraintSet.clear(R.id.shareButton, ConstraintSet.START)
                constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.homeConstraintLayout))
            }

            // The jacket first shows the cover file of the song at position 0, or the mixtape
            // picture when it has none. The highlight image gets the mixtape picture and is then
            // replaced by the radio logo when the radio is known. The title starts as the mixtape
            // title and is overwritten by the song at the current position, if any.
            if (media is Mixtape) {
                val mixtape = media
                val position = NRJPlayer.getInstance().currentPosition
                val song = mixtape.getCurrentSong(0)

                var cover: String? = null
                cover = song?.cover
                if (cover == null) {
                    PicassoUtils.with(BaseApplication.context)
                        .load(mixtape.picture)
                        .fit()
                        .into(requireView().findViewById<ImageView>(R.id.jacket))
                } else {
                    PicassoUtils.with(BaseApplication.context)
                        .load(Uri.fromFile(File(cover)))
                        .fit()
                        .into(requireView().findViewById<ImageView>(R.id.jacket))
                }
                PicassoUtils.with(BaseApplication.context)
                    .load(mixtape.picture)
                    .fit().centerInside().noPlaceholder()
                    .into(requireView().findViewById<ImageView>(R.id.listeningHighlightRadioImageView))
                val radioById = BaseApplication.getRadioById(mixtape.radioId)
                if (radioById != null) {
                    PicassoUtils.with(BaseApplication.context)
                        .load(BaseApplication.getRadioPicsurl(radioById.logo)).fit().centerInside().noPlaceholder()
                        .into(requireView().findViewById<ImageView>(R.id.listeningHighlightRadioImageView))
                }

                run {
                    val rbu = requireView().findViewById<MediaRouteButton>(R.id.chromecastMediaRouteButton)
                    rbu?.visibility = View.INVISIBLE
                }
                var s: MixtapeSong? = null
                s = mixtape.getCurrentSong(position)
                run {
                    val title = requireView().findViewById<TextView>(R.id.title)
                    title.text = mixtape.title
                }
                if (s != null) {
                    run {
                        val artist = requireView().findViewById<TextView>(R.id.artist)
                        artist.text = s.artist
                    }
                    run {
                        val title = requireView().findViewById<TextView>(R.id.title)
                        title.text = s.title
                    }
                }
                // Storing the song lets onProgressChanged detect the next song change and
                // updateCoverImage find its cover.
                currentSong = s
            } else if (media is PodcastEpisode) {
                // Podcast episodes use a fixed podcast logo, with the episode title and the
                // podcast title as text; the artist is null when the episode has no podcast.
                requireView().findViewById<ImageView>(R.id.listeningHighlightRadioImageView)
                    .setImageResource(R.drawable.ic_logo_podcast)

                run {
                    val rbu = requireView().findViewById<MediaRouteButton>(R.id.chromecastMediaRouteButton)
                    rbu?.visibility = View.VISIBLE
                }
                run {
                    val title = requireView().findViewById<TextView>(R.id.title)
                    title.text = media.title
                }
                run {
                    val artist = requireView().findViewById<TextView>(R.id.artist)
                    artist.text = if (media.podcast != null) media.podcast!!.title else null
                }
            }
        }
    }

    /**
     * For radios, the upcoming list is refreshed first, and the jacket is loaded only when the
     * current cover differs from currentCoverUrl. The claim is hidden when the cover loads and
     * shown when the load fails or the cover URL resolves to nothing. Podcasts load their
     * thumbnail; mixtapes load the current song's local cover file when it has one.
     */
    private fun updateCoverImage() {
        if (NRJPlayer.getInstance().currentMedia is WebRadios) {
            val radio = NRJPlayer.getInstance().currentMedia as WebRadios
            val radioId = radio.radioId
            val playlist = MetadatasWorker.getPlaylistForRadioId(radioId, NRJPlayer.getInstance().currentSlot)
            updateListeningList()
            if (playlist != null && playlist.metadatas.size > 0 && playlist.currentMetadata != null) {
                if (currentCoverUrl != playlist.currentMetadata!!.coverImage) {
                    // The URL is recorded before loading, so a failed load is not retried for the
                    // same cover.
                    currentCoverUrl = playlist.currentMetadata!!.coverImage
                    val loc = BaseApplication.getSongPicsUrl(currentCoverUrl)
                    if (loc != null && loc.length > 0) {
                        PicassoUtils.with(BaseApplication.context)
                            .load(loc)
                            .fit()
                            .into(requireView().findViewById<ImageView>(R.id.jacket), object : Callback {
                                override fun onSuccess() {
                                    val c = view?.findViewById<TextView>(R.id.claim)
                                    c?.visibility = View.INVISIBLE
                                }

                                override fun onError(e: Exception?) {
                                    val claim = view?.findViewById<TextView>(R.id.claim)
                                    claim?.visibility = View.VISIBLE
                                }
                            })
                    } else {
                        val claim = requireView().findViewById<TextView>(R.id.claim)
                        claim.visibility = View.VISIBLE
                    }
                }
            }
        } else if (NRJPlayer.getInstance().currentMedia is PodcastEpisode) {
            val podcastEpisode = NRJPlayer.getInstance().currentMedia as PodcastEpisode
            PicassoUtils.with(BaseApplication.context)
                .load(podcastEpisode.thumbnail)
                .fit()
                .into(requireView().findViewById<ImageView>(R.id.jacket))
        } else if (NRJPlayer.getInstance().currentMedia is Mixtape) {
            if (currentSong != null && currentSong!!.cover != null) {
                val uri = Uri.fromFile(File(currentSong!!.cover))
                PicassoUtils.with(BaseApplication.context)
                    .load(uri)
                    .fit()
                    .into(requireView().findViewById<ImageView>(R.id.jacket))
            }
        }
    }



    /**
     * A line break is put after every period. Example: "Hits. Music." becomes "Hits.\n Music.\n",
     * with a trailing break after the last period.
     */
    private fun setClaimText(claimText: String) {
        requireView().findViewById<TextView>(R.id.claim).text =
            claimText.replace(".", ".\n")
    }

    /**
     * Runs only while attached, because requireView would throw otherwise; it tints the next-hit
     * and react buttons and the claim text.
     */
    @SuppressLint("NewApi")
    private fun updateColor(color: Int) {
        if (activity == null || isDetached) {
            return
        }
        requireView().findViewById<NextHitButton>(R.id.nextHitButton).updateColor(color)
        requireView().findViewById<ReactButton>(R.id.reactButton).updateColor(color)
        requireView().findViewById<TextView>(R.id.claim).setTextColor(color)
    }

    /**
     * Sends the marketing impression tag when infos exist, then marks the banner as seen for the
     * process, so setupMarketingBanner will not set it up again. The fade-in runs only when the
     * banner is not already visible and marketing is still allowed. checkPastMarketing asks
     * SharedUtils to decrease its marketing count once the fade-in starts.
     */
    private fun showMarketingBanner(checkPastMarketing: Boolean) {
        if (BaseApplication.infos != null) {
            Tag.create().sendMarketingAutoPromo(false, BaseApplication.infos?.marketingLabel)
        }
        if (activity == null) {
            return
        }
        BaseApplication.hasSeenMarketing = true
        val banner = requireView().findViewById<RelativeLayout>(R.id.marketingBanner)
        if (banner.visibility != View.VISIBLE &&
            SharedUtils.getInstance(activity).hasMarketing()
        ) {
            requireView().findViewById<RelativeLayout>(R.id.marketingBanner)
                .animate()
                .alpha(1f)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setDuration(500)
                .setListener(object : AnimatorListenerAdapter() {
                    // At the start of the fade the action bar is hidden and the banner is reset to
                    // alpha 0 and made VISIBLE, so the 500 ms animation fades it in from
                    // transparent.
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        if (activity == null) {
                            return
                        }
                        val activity = activity as? MainActivity
                        activity?.supportActionBar?.hide()

                        val bannerView = requireView().findViewById<RelativeLayout>(R.id.marketingBanner)
                        bannerView.alpha = 0f
                        val shownBanner = requireView().findViewById<RelativeLayout>(R.id.marketingBanner)
                        shownBanner.visibility = View.VISIBLE
                        if (checkPastMarketing) {
                            SharedUtils.getInstance(requireContext()).decreaseMarketing()
                        }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        if (activity == null) return

                        // The banner hides itself 10000 ms after the fade-in ends, unless it was
                        // already hidden another way.
                        requireView().findViewById<RelativeLayout>(R.id.marketingBanner)
                                .postDelayed({ hideMarketingBanner() }, 10000)
                    }
                })
                .start()
        }
    }

    /**
     * Sends a player page tag whose custom form 1 is the radio name, the podcast title or the
     * mixtape title. The last radio listened to from suggestions, if any, is added as a custom
     * criterion. The screen name is then set on the mobile analytics service.
     */
    private fun sendPlayerTracking() {
        val tag = Tag.create().setLevel2(R.integer.NRJLevelHome).setPage(R.string.NRJPagePlayer)
        when (val currentMedia = NRJPlayer.getInstance().currentMedia) {
            is WebRadios -> tag.setCustomForm(1, currentMedia.name)
            is PodcastEpisode -> {
                val podcast = currentMedia.podcast
                tag.setCustomForm(1, podcast?.title)
            }
            is Mixtape -> tag.setCustomForm(1, currentMedia.title)
        }
        if (BaseApplication.lastListenedFromSuggestionRadio != null) {
            tag.setCustomCriteria(BaseApplication.lastListenedFromSuggestionRadio?.name)
        }
        tag.send()
        ADBMobileService.getmInstance().setScreenName("A l'écoute")
    }

    /**
     * Same action bar styling as onViewCreated: empty title, transparent background and a burger
     * icon tinted with the menu background color. Called after media and playing-state events.
     */
    private fun setupActionBar() {
        actionBar = (activity as AppCompatActivity).supportActionBar

        if (actionBar == null) return

        actionBar!!.title = ""
        actionBar!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        val drawable: Drawable? = ContextCompat.getDrawable(requireContext(), R.drawable.ic_burger)
        drawable?.let {
            DrawableCompat.setTint(it, ContextCompat.getColor(requireContext(), R.color.menu_background))
            actionBar!!.setHomeAsUpIndicator(it)
        }
    }

    /**
     * Phones use the mini player; tablets do not.
     */
    override fun implementsMiniplayer(context: Context): Boolean {
        return !context.resources.getBoolean(R.bool.is_tablet)
    }

    /**
     * Records that the user closed the Waze bar, so onResume does not show it again, and stops any
     * pending wish to connect. The bar's layout margins are then reset.
     */
    override fun onCloseNavigationBar(): Boolean {
        BaseApplication.isWantToConnectToWaze = false
        BaseApplication.isUserHasClosedWazeBanner = true

        val wazeNavigationBar = requireView().findViewById<WazeNavigationBar>(R.id.wazeNavigationBar)
        wazeNavigationBar.visibility = View.GONE
        showWazeNavBar(false)
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared before inflating, so items left by other fragments do not pile up.
        // The burger icon set here is not tinted, unlike in setupActionBar.
        menu.clear()
        inflater.inflate(R.menu.menu_wall, menu)
        super.onCreateOptionsMenu(menu, inflater)
        actionBar = (activity as AppCompatActivity).supportActionBar

        if (actionBar == null) return

        actionBar!!.title = ""
        actionBar!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        actionBar!!.setHomeAsUpIndicator(R.drawable.ic_burger)
    }

    override fun onDestroy() {
        super.onDestroy()
        playPauseController?.destroy()
    }

    override fun onDestroyView() {
        // Matches addOnProgressListener in onViewCreated. Without the removal, progress callbacks
        // would reach requireView after the view is gone.
        NRJPlayer.getInstance().removeProgressListener(this)
        super.onDestroyView()
    }

    @Suppress("unused")
    @Subscribe
    fun onDrawerOpenedEvent(event: DrawerOpenedEvent) {
        hideMarketingBanner()
    }

    @Suppress("unused")
    @Subscribe
    fun onInstructionDistanceUpdatedEvent(event: InstructionDistanceUpdated) {
        // Waze events are forwarded to the navigation bar; the event fields marked with !! throw
        // if they are null.
        val wazeNavigationBar = requireView().findViewById<WazeNavigationBar>(R.id.wazeNavigationBar)
        wazeNavigationBar.onInstructionDistanceUpdated(event.s, event.i!!)
    }

    @Suppress("unused")
    @Subscribe
    fun onInstructionUpdatedEvent(event: InstructionUpdated) {
        val wazeNavigationBar = requireView().findViewById<WazeNavigationBar>(R.id.wazeNavigationBar)
        wazeNavigationBar.onInstructionUpdated(event.newInstruction)
    }

    /**
     * Re-checks the stored live video on the UI thread; addLiveCard's own guard prevents a
     * duplicate card.
     */
    @Suppress("unused")
    @Subscribe
    fun onLiveRefreshEvent(event: LiveRefreshEvent) {
        requireActivity()
            .runOnUiThread {
            val liveVideo = BaseApplication.liveVideo
            if (liveVideo != null)
                addLiveCard()
        }
    }

    @Suppress("unused")
    @Subscribe
    fun onMainColorChangeEvent(event: MainColorChangeEvent) {
        requireActivity()
            .runOnUiThread {
            updateColor(event.color)
        }
    }

    /**
     * Media changes rebuild the whole player block on the UI thread. Events arriving after the
     * activity is gone are dropped.
     */
    @Suppress("unused")
    @Subscribe
    fun onMediaChangedEvent(event: MediaChangeEvent) {
        if (activity == null) {
            return
        }
        requireActivity()
            .runOnUiThread {
                updateNowPlaying()
                updateClaim()
                updateHdControls()
                refreshPlaceholder()
                setupActionBar()
            }
    }

    @Suppress("unused")
    @Subscribe
    fun onNavigationStatusChangedEvent(event: NavigationStatusChanged) {
        val wazeNavigationBar = requireView().findViewById<WazeNavigationBar>(R.id.wazeNavigationBar)
        wazeNavigationBar.onNavigationStatusChanged(event.isChanged!!)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The wall action tags the click and opens the genre wall with request code 9999, like
            // the card screens.
            R.id.action_wall -> {
                Tag.create().setLevel2(R.integer.NRJLevelMiscLinks).setChapter(R.string.NRJClickChapterWall).sendClick("home")
                val toolbarStartHomeActivityIntent = Intent(activity, WallGenreActivity::class.java)
                requireActivity().startActivityForResult(toolbarStartHomeActivityIntent, 9999)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Device discovery for casting runs only while the fragment is resumed; onResume starts it
        // again.
        Chromecast.getInstance().stopDiscoveringDevices()
        if (requireView().findViewById<LinearLayout>(R.id.banner) != null) {
            // After 500 ms, the ad banner is moved down by its own height with no animation time.
            // The view is looked up again because it may have been destroyed in the meantime.
            requireView().findViewById<LinearLayout>(R.id.banner).postDelayed({
                val banner = view?.findViewById<LinearLayout>(R.id.banner)
                if (banner != null) {
                    banner.animate().translationY(banner.height.toFloat()).setDuration(0).setInterpolator(LinearInterpolator())
                }
            }, 500)
        }
    }

    @Suppress("unused")
    @Subscribe
    fun onPlayingStateChangeEvent(event: PlayingStateChangeEvent) {
        // For mixtapes and podcasts, title and cover follow onProgressChanged, so a state change
        // only refreshes the now-playing block for other media.
        requireActivity()
            .runOnUiThread {
                updateActivityIndicator()
                val isPlayingPlaylist = NRJPlayer.getInstance().currentMedia is Mixtape
                val isPlayingPodcastEpisode = NRJPlayer.getInstance().currentMedia is PodcastEpisode
                if (!isPlayingPlaylist && !isPlayingPodcastEpisode) {
                    updateNowPlaying()
                }
                refreshPlaceholder()
                setupActionBar()
            }
    }

    @Suppress("unused")
    @Subscribe
    fun onPlaylistChangedEvent(event: PlaylistChangedEvent) {
        if (activity == null) {
            return
        }
        val isPlayingRadio: Boolean = NRJPlayer.getInstance().currentMedia is WebRadios // Radio
        if (isPlayingRadio) {
            requireActivity()
                .runOnUiThread {
                    updateNowPlaying()
                    refreshPlaceholder()
                    setupActionBar()
                }
        }
    }

    /**
     * progress and duration are in milliseconds. Example: duration 3,725,000 and progress 65,000
     * leave 3,660,000 ms, that is 1 h 1 min 0 s, shown as "-01:01:00"; elapsed 65 s is shown as
     * "01:05". The hours field is only shown when it is not zero.
     */
    override fun onProgressChanged(progress: Int) {
        if (NRJPlayer.getInstance().currentMedia is PodcastEpisode ||
                NRJPlayer.getInstance().currentMedia is Mixtape) {
            val duration = NRJPlayer.getInstance().duration

            run {
                val bar = requireView().findViewById<SeekBar>(R.id.seekBar)
                bar.max = duration
            }

            val remainingHours = TimeUnit.MILLISECONDS.toHours((duration - progress).toLong())
            val remainingMinutes = TimeUnit.MILLISECONDS.toMinutes((duration - progress).toLong()) - TimeUnit.HOURS.toMinutes(remainingHours)
            val remainingSeconds = TimeUnit.MILLISECONDS.toSeconds((duration - progress).toLong()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((duration - progress).toLong()))
            if (remainingHours != 0L) {
                val tv = requireView().findViewById<TextView>(R.id.remainingTimeTextView)
                tv.text = String.format("-%02d:%02d:%02d", remainingHours, remainingMinutes, remainingSeconds)
            } else {
                val tv = requireView().findViewById<TextView>(R.id.remainingTimeTextView)
                tv.text = String.format("-%02d:%02d", remainingMinutes, remainingSeconds)
            }

            val hours = TimeUnit.MILLISECONDS.toHours(progress.toLong())
            val minutes = TimeUnit.MILLISECONDS.toMinutes(progress.toLong()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(progress.toLong()))
            val secondes = TimeUnit.MILLISECONDS.toSeconds(progress.toLong()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(progress.toLong()))
            if (hours != 0L) {
                val tv = requireView().findViewById<TextView>(R.id.elapsedTimeTextView)
                tv.text = String.format("%02d:%02d:%02d", hours, minutes, secondes)
            } else {
                val tv = requireView().findViewById<TextView>(R.id.elapsedTimeTextView)
                tv.text = String.format("%02d:%02d", minutes, secondes)
            }
            // The thumb is only moved when the user is not dragging it; onStopTrackingTouch seeks
            // to the dragged value.
            if (!isSeekBarTracking) {
                val bar = requireView().findViewById<SeekBar>(R.id.seekBar)
                bar.progress = progress
            }

            if (NRJPlayer.getInstance().currentMedia is Mixtape) {
                val mixtape = NRJPlayer.getInstance().currentMedia as Mixtape
                // The song lookup uses whole seconds: 65,400 ms gives position 65.
                val position = progress / 1000
                val song = mixtape.getCurrentSong(position)
                // Text and cover are updated only when the song at this position differs from the
                // last one shown.
                if (song != null && (currentSong == null || currentSong != song)) {
                    currentSong = song
                    if (isDetached) {
                        return
                    }
                    if (activity != null) {
                        run {
                            val artist = requireView().findViewById<TextView>(R.id.artist)
                            artist.text = song.artist
                        }
                        run {
                            val title = requireView().findViewById<TextView>(R.id.title)
                            title.text = song.title
                        }

                        updateCoverImage()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The home ad banner is set up on every resume; onPause slides it out of view.
        AdsUtils.initAd(activity, requireView().findViewById<LinearLayout>(R.id.banner), AdRepart.TYPE_BANNER_HOME)
        FirebaseCrashlytics.getInstance().log(HomeFragment::class.java.simpleName)
        sendPlayerTracking()
        Chromecast.getInstance().startDiscoveringDevices()
        Chromecast.getInstance().addMediaRouteButton(context, requireView().findViewById<MediaRouteButton>(R.id.chromecastMediaRouteButton))
        updateColor(BaseApplication.currentColor)
        updateClaim()
        // These refresh the display from the player's current state, because events may have been
        // missed while paused.
        updateNowPlaying()
        updateListeningList()
        updateHdControls()
        NRJPlayer.getInstance().wazeAudioSdk
        // The Waze bar is shown only when the Waze audio SDK exists and is connected and the user
        // has not closed the bar.
        if (NRJPlayer.getInstance().wazeAudioSdk != null && NRJPlayer.getInstance().wazeAudioSdk.isConnected && !BaseApplication.isUserHasClosedWazeBanner) {
            showWazeNavBar(true)
        } else {
            showWazeNavBar(false)
        }
        // On tablets the HD tip overlay is shown in this fragment's own views. On phones a
        // TipsEvent is posted for another component to handle.
        if (resources.getBoolean(R.bool.is_tablet)) {
            if (SharedUtils.getInstance(requireContext()).isWallTipChecked) {
                TipsOverlayUtils.showHDTips(
                    requireActivity(),
                    requireView().findViewById<FrameLayout>(R.id.homePlayerHDFramelayout),
                    requireView().findViewById<RelativeLayout>(R.id.hdTipsOverlay),
                    requireView().findViewById<View>(R.id.hdTipsOverlayBackground),
                    requireView().findViewById<TextView>(R.id.hdTipsTextView)
                )
            }
        } else {
            if (SharedUtils.getInstance(requireContext()).isWallTipChecked) {
                BaseApplication.eventBus!!.post(TipsEvent(TipsEvent.Type.HD, true))
            }
        }
    }

    @Suppress("unused")
    @Subscribe
    fun onRoundaboutExitUpdatedEvent(event: RoundaboutExitUpdated) {
        val wazeNavigationBar = requireView().findViewById<WazeNavigationBar>(R.id.wazeNavigationBar)
        wazeNavigationBar.onRoundaboutExitUpdated(event.instruction!!)
    }

    override fun onStartSdk() {
        // Starting from the Waze bar either opens Waze or asks the player to connect first.
        openWaze()
    }

    @Suppress("unused")
    @Subscribe
    fun onStreetNameChangedEvent(event: StreetNameChanged) {
        val wazeNavigationBar = requireView().findViewById<WazeNavigationBar>(R.id.wazeNavigationBar)
        wazeNavigationBar.onStreetNameChanged(event.name)
    }

    @Suppress("unused")
    @Subscribe
    fun onTrafficSideUpdatedEvent(event: TraficSideUpdated) {
        val wazeNavigationBar = requireView().findViewById<WazeNavigationBar>(R.id.wazeNavigationBar)
        wazeNavigationBar.onTrafficSideUpdated(event.isUpdated!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Same action bar styling as setupActionBar, applied as soon as the view exists.
        actionBar = (activity as AppCompatActivity).supportActionBar

        if (actionBar != null) {
            actionBar!!.title = ""
            actionBar!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val drawable: Drawable? = ContextCompat.getDrawable(requireContext(), R.drawable.ic_burger)

            drawable?.let {
                DrawableCompat.setTint(it, ContextCompat.getColor(requireContext(), R.color.menu_background))
                actionBar!!.setHomeAsUpIndicator(it)
            }
        }

        run {
            val wazeNavigationBar = requireView().findViewById<WazeNavigationBar>(R.id.wazeNavigationBar)
            // Makes this fragment receive the bar's close and start callbacks.
            wazeNavigationBar.setListener(this)
        }

        // deviceSize is filled here, before setupMarketingBanner reads it further down.
        deviceSize = Point()
        val display = requireActivity().windowManager.defaultDisplay
        display.getSize(deviceSize)

        // On phones the scroll view's top padding is set to the status bar height; the other
        // paddings are kept.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            run {
                val scrollView = requireView().findViewById<NestedScrollView>(R.id.homeScrollView)
                scrollView.setPadding(
                    requireView().findViewById<NestedScrollView>(R.id.homeScrollView).paddingLeft,
                        (activity as MainActivity).statusBarHeight,
                    requireView().findViewById<NestedScrollView>(R.id.homeScrollView).paddingRight,
                    requireView().findViewById<NestedScrollView>(R.id.homeScrollView).paddingBottom
                )
            }
        }

        val homePlayerPlayPauseControlLayout = requireView().findViewById<FrameLayout>(R.id.homePlayerPlayPauseControlLayout)
        homePlayerPlayPauseControlLayout?.let { layout ->
            playPauseController?.destroy()
            playPauseController = PlayPauseButtonController(context, layout, null)

            requireView().findViewById<FrameLayout>(R.id.homePlayerHDFramelayout)?.setOnClickListener {
                val share = SharedUtils.getInstance(BaseApplication.context)
                if (share.listeningQuality == SharedUtils.NORMAL) {
                    share.listeningQuality = SharedUtils.HIGH
                } else {
                    share.listeningQuality = SharedUtils.NORMAL
                }
                updateHdControls()
                NRJPlayer.getInstance().play()
            }
        }

        // Card clicks from the rail are routed through openCard with the adapter's transition
        // views.
        allAboutNrjAdapter = AllAboutNrjAdapter { card, options ->
            openCard(card, options)
        }
        requireView().findViewById<RecyclerView>(R.id.cardsRecyclerView).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.cardsRecyclerView).adapter = allAboutNrjAdapter

        listeningAdapter = ListeningAdapter(mediaItems)
        requireView().findViewById<RecyclerView>(R.id.listeningRecyclerView).isNestedScrollingEnabled = false
        // Tablets in portrait show upcoming tracks in a two-column grid; other devices use a
        // vertical list.
        if (resources.getBoolean(R.bool.is_tablet) && resources.getBoolean(R.bool.is_port)) {
            requireView().findViewById<RecyclerView>(R.id.listeningRecyclerView).layoutManager = GridLayoutManager(requireContext(), 2)
        } else {
            requireView().findViewById<RecyclerView>(R.id.listeningRecyclerView).layoutManager = LinearLayoutManager(requireContext())
        }

        // The fall-down layout animation plays when updateListeningList calls
        // scheduleLayoutAnimation.
        val controller = AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.layout_animation_fall_down)
        requireView().findViewById<RecyclerView>(R.id.listeningRecyclerView).layoutAnimation = controller
        requireView().findViewById<RecyclerView>(R.id.listeningRecyclerView).adapter = listeningAdapter

        // The shortcut argument is overwritten with -1 after it is read, so a rebuilt view does
        // not run it again. Shortcut 1 opens the radios card right away; codes 2 and 3 stay in
        // pendingShortcut until loadAppInfos has the cards.
        if (arguments != null && arguments!!.containsKey("shortcut_key")) {
            pendingShortcut = requireArguments().getInt("shortcut_key", -1)

            requireArguments().putInt("shortcut_key", -1)
            if (pendingShortcut == 1) {
                Tag.create().setLevel2(R.integer.NRJLevelMiscLinks).setChapter(R.string.NRJClickChapterWall).sendClick("home")
                val intent = Intent(requireContext(), CardActivity::class.java)
                intent.putExtra("EXTRA_CARD", Card("radios", "", "",
                    "http://players.audio.example/live-metadata/player/img/player-files/station/logos/mobile_2/Cards_radios.png",
                    "http://players.audio.example/live-metadata/player/img/player-files/station/logos/mobile_2/Fullscreen_radios.png",
                    false,
                    "c40b1e"))
                pendingShortcut = -1
                ActivityCompat.startActivityForResult(requireActivity(), intent, 9999, null)
            }
        }
        // The deep link argument is overwritten after it is read, so it is opened only once
        // through DeepLinkManager and openCard.
        if (arguments != null && arguments!!.containsKey("deeplink_key")) {
            val deeplink = requireArguments().getString("deeplink_key")
            if (deeplink != null) {
                pendingDeeplink = deeplink
                requireArguments().putString("deeplink_key", "")
            }

            if (pendingDeeplink.isNotEmpty()) {
                openCard(DeepLinkManager.redirectByDeepLink(pendingDeeplink), null)
            }
        }

        activityIndicator = view.findViewById(R.id.activityIndicator)
        // Custom tinted indicator unless the flavor name contains the main brand
        if (!"oldies".contains("hits")) {
            val drawable: Drawable = IndeterminateCircularProgressDrawable(requireContext())
            drawable.setTint(BaseApplication.currentColor)
            (activityIndicator as ProgressBar).indeterminateDrawable = drawable
        }

        // When a web radio is playing and an open mixtape exists for it, a mixtape auto-promo tag
        // is sent with the radio's name.
        when (val m = NRJPlayer.getInstance().currentMedia) {
            is WebRadios -> {
                if (BaseApplication.mixtapes != null) {
                    val mixtapeForRadio: Mixtape? = BaseApplication.getMixtapeForRadio(m)
                    if (mixtapeForRadio != null && !mixtapeForRadio.isClosed) {
                        val radioById = BaseApplication.getRadioById(mixtapeForRadio.radioId)
                        radioById?.let { Tag.create().sendMixtapeAutoPromo(false, it.name) }
                    }
                }
            }
        }

        // Removed again in onDestroyView.
        NRJPlayer.getInstance().addOnProgressListener(this)

        run {
            val seekBar = requireView().findViewById<SeekBar>(R.id.seekBar)
            // Dragging only sets the tracking flag; the player seeks once, when the finger lifts.
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    isSeekBarTracking = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    isSeekBarTracking = false
                    NRJPlayer.getInstance().seekTo(seekBar.progress)
                }
            })
        }

        // Initial paint of color, indicator and now-playing, before any bus event arrives.
        updateColor(BaseApplication.currentColor)
        updateActivityIndicator()
        updateNowPlaying()

        // The live video is only fetched on builds that have live enabled.
        if (resources.getBoolean(R.bool.has_live)) {
            loadLiveVideo()
        }

        // This first call uses infos left from an earlier load, if any; loadAppInfos calls it
        // again with fresh infos.
        setupMarketingBanner()
        // When marketing is allowed, the banner is padded below the status bar and the WebView
        // gets the same 220/640 height, computed from deviceSize.x.
        if (SharedUtils.getInstance(activity).hasMarketing()) {
            if (requireView().findViewById<WebView>(R.id.marketingBannerWebView) != null) {
                val marketingBanner = requireView().findViewById<RelativeLayout>(R.id.marketingBanner)
                marketingBanner.setPadding(0, (activity as MainActivity).statusBarHeight, 0, 0)
                val layoutParams =
                    requireView().findViewById<WebView>(R.id.marketingBannerWebView).layoutParams
                layoutParams.height = deviceSize.x * 220 / 640
            }
            if (requireView().findViewById<ImageButton>(R.id.marketingCloseButton) != null)
                requireView().findViewById<ImageButton>(R.id.marketingCloseButton).setOnClickListener {
                    hideMarketingBanner()
                }
        }

        run {
            val oblenoCompanionView = requireView().findViewById<OblenoCompanionView>(R.id.oblenoCompanionView)
            oblenoCompanionView.setCompanionListener(object : OblenoCompanionView.CompanionListener {})
        }

        run {
            val shareButton = requireView().findViewById<ImageButton>(R.id.shareButton)
            shareButton.setOnClickListener(ShareCurrentMediaListener)
        }

        val homePlayerPrevious = requireView().findViewById<ImageView>(R.id.homePlayerPrevious)

        // If infos mark a thematic restricted menu and the user is logged out, login runs first
        // and the skip happens only after a successful login. Otherwise the player skips at once.
        homePlayerPrevious?.setOnClickListener {
            var safeToContinue = true

            if (BaseApplication.infos != null && BaseApplication.infos!!.hasThematicRestrictedMenu()) {
                if (!SharedUtils.getInstance(requireContext()).isLoggedIn) {
                    safeToContinue = false
                    NRJAuth.login(requireActivity() as AppCompatActivity) { _ ->
                        if (SharedUtils.getInstance(BaseApplication.context).isLoggedIn) {
                            NRJPlayer.getInstance().skipToPrevious()
                        }
                    }
                }
            }
            if (safeToContinue) {
                NRJPlayer.getInstance().skipToPrevious()
            }
        }

        val nextButton = requireView().findViewById<ImageView>(R.id.homePlayerNext)

        // Same login gate as the previous button, for skipping to the next item.
        nextButton?.setOnClickListener {
            var safeToContinue = true
            if (BaseApplication.infos != null) {
                if (BaseApplication.infos != null && BaseApplication.infos!!.hasThematicRestrictedMenu()) {
                    if (!SharedUtils.getInstance(requireContext()).isLoggedIn) {
                        safeToContinue = false
                        NRJAuth.login(requireActivity() as AppCompatActivity) { _ ->
                            if (SharedUtils.getInstance(BaseApplication.context).isLoggedIn) {
                                NRJPlayer.getInstance().skipToNext()
                            }
                        }
                    }
                }
            }
            if (safeToContinue) {
                NRJPlayer.getInstance().skipToNext()
            }
        }

        val hdSwitch = requireView().findViewById<FrameLayout>(R.id.homePlayerHDFramelayout)

        // Toggles quality: NORMAL becomes HIGH, any other value becomes NORMAL. It then refreshes
        // the HD controls and calls play() so the player restarts with the new quality. This
        // listener replaces any listener set earlier on the same view.
        hdSwitch?.setOnClickListener {
            val share = SharedUtils.getInstance(context)
            if (share.listeningQuality == SharedUtils.NORMAL) {
                share.listeningQuality = SharedUtils.HIGH
            } else {
                share.listeningQuality = SharedUtils.NORMAL
            }
            updateHdControls()
            NRJPlayer.getInstance().play()
        }
        // Started last, so the views, adapters and pending shortcut are ready when its callback
        // runs.
        loadAppInfos()
    }

    /**
     * When the Waze audio SDK is connected, Waze is opened and the bar is told it is connected;
     * otherwise the player is asked to connect if needed.
     */
    fun openWaze() {
        if (NRJPlayer.getInstance().wazeAudioSdk != null && NRJPlayer.getInstance().wazeAudioSdk.isConnected) {
            NRJPlayer.getInstance().wazeAudioSdk.openWaze()
            requireView().findViewById<WazeNavigationBar>(R.id.wazeNavigationBar).onConnected()
        } else {
            NRJPlayer.getInstance().connectToWazeIfNeeded()
        }
    }

    /**
     * Showing the bar sets top margins. The bar gets distance_to_top, and the scroll view gets
     * distance_to_top plus the bar's height plus the status bar height. The bar height is its last
     * laid-out height, which is zero if it has never been laid out. Landscape layouts use
     * ConstraintLayout parameters and portrait ones FrameLayout parameters.
     */
    fun showWazeNavBar(show: Boolean) {
        if (show) {
            val wazeNavBar = requireView().findViewById<WazeNavigationBar>(R.id.wazeNavigationBar)
            wazeNavBar.visibility = View.VISIBLE

            if (!resources.getBoolean(R.bool.is_port)) {
                run {
                    val convertedDp: Int = resources.getDimension(R.dimen.distance_to_top).toInt()
                    val wazeNavigationBar = requireView().findViewById<WazeNavigationBar>(R.id.wazeNavigationBar)
                    val navBarLp = wazeNavigationBar.layoutParams as ConstraintLayout.LayoutParams
                    navBarLp.setMargins(0, convertedDp, 0, 0)
                }

                val scrollViewLp = requireView().findViewById<NestedScrollView>(R.id.homeScrollView).layoutParams as ConstraintLayout.LayoutParams
                val convertedDp = resources.getDimension(R.dimen.distance_to_top).toInt()
                val wazeNavigationBar = requireView().findViewById<WazeNavigationBar>(R.id.wazeNavigationBar)
                scrollViewLp.setMargins(0, convertedDp + wazeNavigationBar.height + (activity as MainActivity).statusBarHeight, 0, 0)

                run {
                    val radioImageLp = requireView().findViewById<ImageView>(R.id.listeningHighlightRadioImageView).layoutParams as ConstraintLayout.LayoutParams
                    // In landscape the radio image sits below twice the menu header height, plus
                    // the bar and the status bar.
                    val convertedDp2 = resources.getDimension(R.dimen.menu_header_height).toInt() * 2
                    val wazeNavigationBar = requireView().findViewById<WazeNavigationBar>(R.id.wazeNavigationBar)
                    radioImageLp.setMargins(0, convertedDp2 + wazeNavigationBar.height + (activity as MainActivity).statusBarHeight, 0, 0)
                }
            } else {
                run {
                    val convertedDp: Int = resources.getDimension(R.dimen.distance_to_top).toInt()
                    val wazeNavigationBar = requireView().findViewById<WazeNavigationBar>(R.id.wazeNavigationBar)
                    val navBarLp = wazeNavigationBar.layoutParams as FrameLayout.LayoutParams
                    navBarLp.setMargins(0, convertedDp, 0, 0)
                }

                run {
                    val scrollViewLp = requireView().findViewById<NestedScrollView>(R.id.homeScrollView).layoutParams as FrameLayout.LayoutParams
                    val convertedDp = resources.getDimension(R.dimen.distance_to_top).toInt()
                    val wazeNavigationBar = requireView().findViewById<WazeNavigationBar>(R.id.wazeNavigationBar)
                    scrollViewLp.setMargins(0, convertedDp + wazeNavigationBar.height + (activity as MainActivity).statusBarHeight, 0, 0)
                }
            }
        } else {
            run {
                val wazeNavigationBar = requireView().findViewById<WazeNavigationBar>(R.id.wazeNavigationBar)
                wazeNavigationBar.visibility = View.GONE
            }
            // Hiding the bar removes the scroll view's top margin. In landscape the radio image
            // goes back to one menu header height; the scroll view's parameter type differs
            // between tablet and phone layouts.
            if (!resources.getBoolean(R.bool.is_port)) {
                if (resources.getBoolean(R.bool.is_tablet)) {
                    val scrollViewLp = requireView().findViewById<NestedScrollView>(R.id.homeScrollView).layoutParams as ConstraintLayout.LayoutParams
                    scrollViewLp.setMargins(0, 0, 0, 0)
                    run {
                        val radioImageLp = requireView().findViewById<ImageView>(R.id.listeningHighlightRadioImageView).layoutParams as ConstraintLayout.LayoutParams
                        radioImageLp.setMargins(0, resources.getDimension(R.dimen.menu_header_height).toInt(), 0, 0)
                    }
                } else {
                    val scrollViewLp = requireView().findViewById<NestedScrollView>(R.id.homeScrollView).layoutParams as FrameLayout.LayoutParams
                    scrollViewLp.setMargins(0, 0, 0, 0)
                    run {
                        val radioImageLp = requireView().findViewById<ImageView>(R.id.listeningHighlightRadioImageView).layoutParams as ConstraintLayout.LayoutParams
                        radioImageLp.setMargins(0, resources.getDimension(R.dimen.menu_header_height).toInt(), 0, 0)
                    }
                }
            } else {
                run {
                    val wazeNavigationBar = requireView().findViewById<WazeNavigationBar>(R.id.wazeNavigationBar)
                    wazeNavigationBar.visibility = View.GONE
                }
                val scrollViewLp = requireView().findViewById<NestedScrollView>(R.id.homeScrollView).layoutParams as FrameLayout.LayoutParams
                scrollViewLp.setMargins(0, 0, 0, 0)
            }
        }
    }

    private fun refreshPlaceholder() {
    }
}
