/*
 * Shows the episodes of one podcast and, when the server asks for it, a week-based date filter.
 * onCreate reads the Podcast and an optional episode id from the intent, sets up the layout and
 * insets, then calls loadEpisodes. loadEpisodes flattens the response into episodes and hands them
 * to generatePodcastMenu, which builds the week titles, picks the selected week and swaps in
 * PodcastEpisodesListFragment. Picking a week in the popup goes through applyDateSelection, which
 * stores filteredDate and rebuilds the menu; filteredDate survives recreation through the saved
 * state.
 */
package fr.synonia.nrj.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.otto.Subscribe

import fr.synonia.auth.api.NRJAuth
import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.R
import fr.synonia.nrj.abstracts.AbstractActivity
import fr.synonia.nrj.adapters.PodcastDropDownDatesMenuAdapter
import fr.synonia.nrj.ads.AdRepart
import fr.synonia.nrj.analytics.Tag
import fr.synonia.nrj.fragments.PodcastEpisodesListFragment
import fr.synonia.nrj.models.EpisodesResponse
import fr.synonia.nrj.models.Podcast
import fr.synonia.nrj.models.PodcastDate
import fr.synonia.nrj.models.PodcastEpisode
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack
import fr.synonia.nrj.models.events.SnackBarEvent
import fr.synonia.nrj.player.NRJPlayer
import fr.synonia.nrj.rest.MTSAPI
import fr.synonia.nrj.rest.ServiceBuilder
import fr.synonia.nrj.rest.responseAPiWithCallback
import fr.synonia.nrj.ui.views.MiniPlayerView
import fr.synonia.nrj.utils.AdsUtils
import fr.synonia.nrj.utils.SharedUtils

import java.net.URL
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_podcast_episodes_list_tablet.*

class PodcastEpisodesListActivity : AbstractActivity() {

    // Year of the first dated episode, written only when generatePodcastMenu runs with no
    // selection.
    var selectedYear = 0
    // Copied from the response. When false, the picker is hidden and the fragment gets every
    // episode instead of one week.
    var filter = false
    // Title of the selected week. Empty means nothing has been chosen yet, so generatePodcastMenu
    // selects the first week it meets.
    var filteredDate: String = ""
    var episodes: ArrayList<PodcastEpisode> = arrayListOf()
    // Episode id from the intent, or -1 for none. It is reset to -1 once matched, so later menu
    // passes do not select its week again.
    var episodeId = -1
    // Week title that holds the intent's episode. A non-empty value makes generatePodcastMenu call
    // applyDateSelection, and the value is cleared before that call.
    var episodeIdMenu = ""

    // Carries the intent's episode id into the nested menu pass, which passes it to the fragment
    // and then resets it to -1.
    var episodeIdToPassToFragment = -1
    // Last screen rectangle of the date picker, used to anchor the popup.
    var p: Rect? = null


	// Fetches the episode list from the podcast's own host and fills the screen from it. On
	// failure a retry snackbar calls this method again with the same arguments.
	fun loadEpisodes(providerId: Int, podcast: Podcast, activity: Activity) {
        val param = if (resources.getInteger(R.integer.ws_version_number) >= 2) "podcast" else "podcasts"

        // Getting host
        val url = URL(podcast.link)
        // The service base is only the protocol and host, so the port and path are dropped; the
        // full link is then passed to getEpisodes as the request target.
        val host = "${url.protocol}://${url.host}"

        // Removing slashes from url.path
        var path: String = url.path
        path = path.replace("/", "")

        val episodeRequest = ServiceBuilder.create(MTSAPI::class.java).build(host) as MTSAPI
        val call = episodeRequest.getEpisodes(podcast.link)

        responseAPiWithCallback(call, object : CustomRetrofitCallBack<EpisodesResponse> {
            override fun onFail(error: Any, msg: String) {
	            // onSnackBarEvent on this activity receives this event and shows it with no
	            // timeout until the user acts.
	            BaseApplication.eventBus?.post(SnackBarEvent(R.string.error_network, R.string.action_retry) {
		            loadEpisodes(providerId, podcast, activity)
	            })
            }

			override fun onResponse(response: EpisodesResponse?) {
                // A null response is ignored, and the screen stays as it was.
                response?.also { it ->
                    filter = it.filter// true: il faut des menus deroulants

                    // Cleared first so that a retry does not append a second copy of every
                    // episode.
                    this@PodcastEpisodesListActivity.episodes.clear()

                    // Flattens days × files into one list, and each episode takes its day's
                    // publication date. podcast.picture ends up as the last file's thumbnail.
                    // podcast.id and title are overwritten by each day, so the last day wins; this
                    // id is the one generatePodcastMenu later uses for read counts.
                    it.podcast_per_days.forEach { podcastPerDay ->
                        podcastPerDay.podcast_list_file.forEach { podcastFile ->
                            val podcastEpisode = PodcastEpisode()
                            podcastEpisode.publicationDate = podcastPerDay.publication_date
                            podcastEpisode.title = podcastFile.podcast_title
                            podcastEpisode.url = podcastFile.file_podcast
                            podcastEpisode.id = podcastFile.podcast_id
                            podcastEpisode.duration = podcastFile.duration
                            podcastEpisode.podcast = podcast
                            podcastEpisode.thumbnail = podcastFile.podcast_thumbnail
                            podcastEpisode.dmp = podcastFile.dmp
                            this@PodcastEpisodesListActivity.episodes.add(podcastEpisode)
                            podcast.picture = podcastFile.podcast_thumbnail
                        }

                        podcast.id = podcastPerDay.program_id
                        podcast.title = podcastPerDay.title
                    }

                    // generatePodcastMenu reads the episodes from podcast.episodes, so this must
                    // happen before the menu is built.
                    podcast.episodes = this@PodcastEpisodesListActivity.episodes

                    // Each tap rebuilds the menu for the title currently shown. This also replaces
                    // the fragment. The tap then opens the popup under the picker and flips the
                    // arrow, and the popup's dismiss listener turns the arrow back.
                    this@PodcastEpisodesListActivity.datePickerLinearLayout.setOnClickListener {
                        val dateTitleTextView = findViewById<TextView>(R.id.date_title)
                        val dateTitleStr = dateTitleTextView.text.toString()
                        val selectedPodcasts = this@PodcastEpisodesListActivity.generatePodcastMenu(podcast, dateTitleStr)

                        p = locateView(datePickerLinearLayout)
                        showDatePopup(activity, p, selectedPodcasts.menuTitles, podcast)

                        arrow.setImageResource(R.drawable.ic_filter_podcast_r180)
                    }

                    toolbar.setTitleTextColor(Color.WHITE)

                    setupMiniPlayer()
                    // First build. filteredDate is either empty or the week restored in onCreate,
                    // so recreation keeps the same week.
                    this@PodcastEpisodesListActivity.generatePodcastMenu(podcast, filteredDate)

                }
            }

        })
    }

    // The title at position becomes both the visible label and filteredDate before the menu and
    // fragment are rebuilt.
    private fun applyDateSelection(podcasts: ArrayList<PodcastDate>, position: Int, podcast: Podcast) {
        val dateTitleTextView = findViewById<TextView>(R.id.date_title)
        dateTitleTextView.text = podcasts[position].title
        this.filteredDate = podcasts[position].title
        this.generatePodcastMenu(podcast, podcasts[position].title)
    }

    // Tapping the mini player closes this screen with RESULT_OK. When the thematic restricted menu
    // is active and the user is logged out, next and previous first open the login. The skip
    // happens only if the user is logged in after the login callback, and the early return stops
    // an immediate skip.
    fun setupMiniPlayer() {
        miniPlayer.setOnClickListener {
            this@PodcastEpisodesListActivity.setResult(Activity.RESULT_OK)
            this@PodcastEpisodesListActivity.finish()
        }
        miniPlayer.mode = MiniPlayerView.Mode.NORMAL
        this@PodcastEpisodesListActivity.lifecycle.addObserver(miniPlayer)
        miniPlayer.updateColor(BaseApplication.currentColor)
        miniPlayer.setPlaceholder(R.drawable.placeholder_radio)
        miniPlayer.listener = object: MiniPlayerView.Listener {
            override fun onNext() {
                if (BaseApplication.infos?.hasThematicRestrictedMenu() == true) {
                    if (!SharedUtils.getInstance(this@PodcastEpisodesListActivity).isLoggedIn()) {
                        NRJAuth.login(this@PodcastEpisodesListActivity) { _: Boolean? ->
                            if (SharedUtils.getInstance(BaseApplication.context).isLoggedIn()) {
                                NRJPlayer.getInstance().skipToNext()
                            }
                        }

                        return
                    }
                }

                NRJPlayer.getInstance().skipToNext()
            }

            override fun onPrevious() {
                if (BaseApplication.infos?.hasThematicRestrictedMenu() == true) {
                    if (!SharedUtils.getInstance(this@PodcastEpisodesListActivity).isLoggedIn()) {
                        NRJAuth.login(this@PodcastEpisodesListActivity) { _: Boolean? ->
                            if (SharedUtils.getInstance(BaseApplication.context).isLoggedIn()) {
                                NRJPlayer.getInstance().skipToPrevious()
                            }
                        }

                        return
                    }
                }

                NRJPlayer.getInstance().skipToPrevious()
            }

            override fun onHd() {
            }
        }
    }

    // Shows the week list in a focusable full-width popup. It is placed 20 px above the picker's
    // bottom edge, so it overlaps the picker slightly. If anchorRect is null the popup is never
    // shown, but its list is still built.
    fun showDatePopup(activity: Activity, anchorRect: Rect?, podcasts: ArrayList<PodcastDate>, podcast: Podcast) {
        val layoutInflater = activity.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = layoutInflater.inflate(R.layout.popup_layout, rootView, false)

        val popupPage = PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)

        val colorDrawable = ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent))
        popupPage.setBackgroundDrawable(colorDrawable)

        popupPage.setOnDismissListener { arrow.setImageResource(R.drawable.ic_filter_podcast) }

        if (anchorRect != null) {
            popupPage.showAtLocation(rootView, Gravity.TOP, anchorRect.left, anchorRect.bottom - 20)
        }

        val filterRecyclerView = popupView.findViewById<RecyclerView>(R.id.menu_recycler)
        val recyclerContainer = popupView.findViewById<LinearLayout>(R.id.recyclerContainer)
        val params = recyclerContainer.layoutParams
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val height = size.y

        // Integer division runs first. A 1920 px tall screen gives 1920/100 = 19, and 19 × 80 =
        // 1520, not 1536.
        params.height = height / 100 * 80

        recyclerContainer.layoutParams = params

        filterRecyclerView.layoutManager = LinearLayoutManager(activity)
        filterRecyclerView.setHasFixedSize(true)
        val adapter = PodcastDropDownDatesMenuAdapter(podcasts
		) { i: Int ->
            val weekSwitch = if (podcasts[i].weeksOld == 0) "[oui]" else "[non]"
            Tag.create()
                    .setLevel2(R.integer.NRJLevelPodcasts)
                    .setCustomForm(1, podcasts[i].date)
                    .setCustomForm(2, weekSwitch)  //Changement semaine/semaine précédente
                    .setCustomForm(3, "[S-" + podcasts[i].weeksOld + "]") //Nombre de semaine écoulé depuis sélection
                    .setPage(podcast.title)
                    .send()

            // The selection is applied before the popup is dismissed. The arrow is reset here and
            // again by the dismiss listener.
            applyDateSelection(podcasts, i, podcast)
            popupPage.dismiss()
            arrow.setImageResource(R.drawable.ic_filter_podcast)
        }
        filterRecyclerView.adapter = adapter
    }

    @SuppressLint("SimpleDateFormat")
    fun generatePodcastMenu(podcast: Podcast, _selectedItem: String): SelectedPodcasts {
        var selectedItem = _selectedItem
        val menuTitles: ArrayList<PodcastDate> = arrayListOf()
        var podcastLists: ArrayList<PodcastEpisode> = arrayListOf()

        // Mark podcast as Read 0
        SharedUtils.getInstance(BaseApplication.context).setReadPodcastNumberByValue(podcast.id, 0)

        // Mark podcast as Read 1
        podcast.episodes?.also { podcasts ->
            podcasts.forEach { podcastList ->
                if (SharedUtils.getInstance(BaseApplication.context).readPodcasts.contains(podcastList.url))
                    // The read count is first reset to 0, then set to 1 if any episode URL is in
                    // the read list, so it acts as a flag, not a count.
                    SharedUtils.getInstance(BaseApplication.context).setReadPodcastNumber(podcast.id, 1)

                podcastList.publicationDate?.also { publicationDate ->
                    // get date and write it
                    var dateIspublished: String
                    var weeksOld = 0
                    val today = Calendar.getInstance()
                    val publishedDate = Calendar.getInstance()
                    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    val dateFormat = SimpleDateFormat("yyyyMMdd")

                    try {
                        publishedDate.time = sdf.parse(publicationDate)
                    } catch (e: ParseException) {
                        // Episodes with an unparsable date are skipped entirely: they get no menu
                        // entry and are not added to the list.
                        return@forEach
                    }

                    publishedDate.set(Calendar.HOUR_OF_DAY, 0)
                    publishedDate.clear(Calendar.MINUTE)
                    publishedDate.clear(Calendar.MILLISECOND)

                    // Le premier jour de la semaine pour les neperiens
                    publishedDate.set(Calendar.DAY_OF_WEEK, 2)

                    val todayWeek = today.clone() as Calendar
                    todayWeek.set(Calendar.HOUR_OF_DAY, 0)
                    todayWeek.clear(Calendar.MINUTE)
                    todayWeek.clear(Calendar.MILLISECOND)
                    todayWeek.set(Calendar.DAY_OF_WEEK, 2)
                    // Rounding absorbs the one-hour daylight-saving shift. Mondays seven days
                    // apart but 167 hours apart give 0.994, which rounds to 1 and means previous
                    // week.
                    val weeksBetween = Math.round((todayWeek.timeInMillis - publishedDate.timeInMillis) / (7 * 24 * 60 * 60 * 1000.0)).toInt()

                    if (weeksBetween == 0) {
                        dateIspublished = this.getString(R.string.this_week_text) // si c'est cette semaine
                    } else if (weeksBetween == 1) {
                        dateIspublished = this.getString(R.string.previous_week_text) // si c'est la semaine d'avant
                        weeksOld = 1
                    } else { // si c'est d'avant
                        weeksOld = weeksBetween

                        // Older weeks are titled with the Monday's day of month and month name.
                        // The year is added only when it differs from the current year.
                        dateIspublished = if (publishedDate.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
                            String.format(this.getString(R.string.filter_week_title), this.getString(R.string.week_of_text), publishedDate.get(Calendar.DATE).toString(), this.getMonthForInt(publishedDate.get(Calendar.MONTH)) + " " + publishedDate.get(Calendar.YEAR))
                        } else {
                            String.format(this.getString(R.string.filter_week_title), this.getString(R.string.week_of_text), publishedDate.get(Calendar.DATE).toString(), this.getMonthForInt(publishedDate.get(Calendar.MONTH)))
                        }
                    }

                    if (selectedItem == "") {
                        if (menuTitles.size == 0) {
                            this.selectedYear = publishedDate.get(Calendar.YEAR)

                            selectedItem = dateIspublished
                        }
                    }

                    // When the intent's episode shows up, its week title is remembered and the id
                    // moves into episodeIdToPassToFragment.
                    if (podcastList.id == this.episodeId) {
                        this.episodeIdMenu = dateIspublished
                        this.episodeIdToPassToFragment = this.episodeId
                        this.episodeId = -1
                    }

                    // Each distinct week title is added once, in the order first seen. Only the
                    // entry equal to selectedItem is flagged true and written into the title view.
                    // The date is the Monday as yyyyMMdd.
                    if (this.itemMenuExist(menuTitles, dateIspublished) == false) {
                        if (dateIspublished == selectedItem) {
                            val date = dateFormat.format(publishedDate.time)

                            menuTitles.add(PodcastDate(true, dateIspublished, date, weeksOld))

                            val dateTitleTextView = findViewById<TextView>(R.id.date_title)
                            dateTitleTextView.text = dateIspublished
                        } else {
                            val date = dateFormat.format(publishedDate.time)

                            menuTitles.add(PodcastDate(false, dateIspublished, date, weeksOld))
                        }
                    }

                    // Only episodes of the selected week go to the filtered list.
                    if (dateIspublished == selectedItem)
                        podcastLists.add(podcastList)
                }              
            }
        }

        // Trace: the intent's episode sits in week B while A is selected. This pass finds B and
        // calls applyDateSelection, which runs the method again with B. On that pass episodeIdMenu
        // is empty and episodeId is -1, so it takes the else branch and shows B with the id
        // highlighted.
        if (this.episodeIdMenu != "") {
            val selectedItemFromParent = menuTitles.indexOfFirst { it.title == this.episodeIdMenu }

            this.episodeIdMenu = ""

            this.applyDateSelection(menuTitles, selectedItemFromParent, podcast)
        } else {
            val selectedItemFromParent = episodeIdToPassToFragment

            episodeIdToPassToFragment = -1

            // commitAllowingStateLoss lets this run from the network callback, even after the
            // state has been saved.
            if (!filter) {
                this.datePickerLinearLayout.visibility = View.GONE

                val fragment = PodcastEpisodesListFragment.newInstance(podcast, podcast.episodes, selectedItemFromParent)

                this.supportFragmentManager.beginTransaction()
                        .replace(R.id.podcastEpisodeListContainer, fragment)
                        .commitAllowingStateLoss()
            } else {
                this.datePickerLinearLayout.visibility = View.VISIBLE

                val fragment = PodcastEpisodesListFragment.newInstance(podcast, podcastLists, selectedItemFromParent)

                this.supportFragmentManager.beginTransaction()
                        .replace(R.id.podcastEpisodeListContainer, fragment)
                        .commitAllowingStateLoss()
            }
        }

        return SelectedPodcasts(menuTitles, podcastLists)
    }

    data class SelectedPodcasts (var menuTitles: ArrayList<PodcastDate>, var episodes: ArrayList<PodcastEpisode>)

    // Returns the default-locale month name for Calendar's 0-based month, or "wrong" outside
    // 0..11.
    internal fun getMonthForInt(num: Int): String {
        var month = "wrong"
        val dateFormatSymbols = DateFormatSymbols()
        val months = dateFormatSymbols.months
        if (num in 0..11) {
            month = months[num]
        }
        return month
    }

    // Returns true if any entry has this exact title, otherwise false; it never returns null.
    fun itemMenuExist(arrayMenu: ArrayList<PodcastDate>, item: String): Boolean? {
        var trouve: Boolean? = false
        val listItemMenu = arrayMenu
        for (ite in listItemMenu) {
            if (ite.title == item)
                trouve = true
        }

        return trouve
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate. Phones are locked to portrait, except on API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && !this.resources.getBoolean(R.bool.is_tablet)) {
            // Set screen orientation to portrait
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The orientation request above comes first. The episode id is then read from the extras,
        // and without PODCAST_EXTRA the activity finishes at once.
        super.onCreate(savedInstanceState)

        if (intent.extras != null && intent.extras!!.containsKey(EPISODE_ID)) {
            episodeId = intent.getIntExtra(EPISODE_ID, -1)
        }

        if (intent.extras != null && intent.extras!!.containsKey(PODCAST_EXTRA)) {
            val podcast = intent.getParcelableExtra<Podcast>(PODCAST_EXTRA)

		    setContentView(R.layout.activity_podcast_episodes_list_tablet)

            ButterKnife.bind(this)

            // Init toolbar
            try {
		        setSupportActionBar(toolbar)
            } catch (ex: Throwable) {
                // Errors here are ignored
            }

            supportActionBar?.also {
                it.setDisplayHomeAsUpEnabled(true) // show back button
                it.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_rounded)) // set custom back button
            }

            rootView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

            // The top system inset is applied once, as toolbar padding and as the picker's top
            // margin. The listener then removes itself and consumes the insets, so later inset
            // changes are not applied.
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
                toolbar.setPadding(0, insets.systemWindowInsetTop, 0, 0)

                datePickerLinearLayout.let {
                    val params = it.layoutParams as ViewGroup.MarginLayoutParams

                    params.topMargin = insets.systemWindowInsetTop
                }

                ViewCompat.setOnApplyWindowInsetsListener(rootView, null)
                insets.consumeSystemWindowInsets()
            }

            toolbar.isClickable = true
            title = ""

            savedInstanceState?.apply {
                // Restored before loadEpisodes runs, so the first menu build reselects the saved
                // week.
                filteredDate = getString("filteredDate", "")
            }

            if (filteredDate.isNotEmpty()) {
                val dateTitleTextView = findViewById<TextView>(R.id.date_title)
                dateTitleTextView.text = filteredDate
            }

            applicationContext.also {
                if (!it.resources.getBoolean(R.bool.is_tablet)) {
                    date_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                }
            }

            // A null podcast loads nothing and leaves the screen empty.
            podcast?.also {
                loadEpisodes(it.id, podcast, this)
            }
        } else {
            finish()
        }
    }

    companion object {
        const val PODCAST_EXTRA = "PODCAST_EXTRA"
        const val PODCAST_REQUEST_CODE = 23245
        /**
         * Intent key for the episode whose week should be opened and passed to the fragment.
         */
        const val EPISODE_ID = "EPISODE_ID_TO_PLAY"
    }

    // The toolbar back arrow closes the activity, and every other item goes to the superclass.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> this.finish()
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    override fun onResume() {
        super.onResume()

        // The banner ad is set up again on every resume.
        AdsUtils.initAd(this, banner, AdRepart.TYPE_BANNER_HOME)

        FirebaseCrashlytics.getInstance().log(PodcastEpisodesListActivity::class.java.simpleName)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the selected week is saved; episodes are fetched again after recreation.
        outState.putString("filteredDate", filteredDate)

        super.onSaveInstanceState(outState)
    }

    @Subscribe
    fun onSnackBarEvent(b: SnackBarEvent) {
        this.runOnUiThread {
            val snackBar = Snackbar.make(rootView, b.text, Snackbar.LENGTH_INDEFINITE)

            b.action?.also {
                it.takeIf { it != -1 }?.also { it2 ->
                    b.onClickListener?.also { listener ->
                        snackBar.setAction(it2, listener)
                    }
                }
            }

            snackBar.show()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        datePickerLinearLayout.post { }
    }

    override fun registerBus(): Boolean {
        return true
    }

    override fun registerEventLogger(): Boolean {
        return true
    }

    // Returns the view's bounds in screen coordinates, or null for a null view or a failed lookup.
    // A 1080 × 96 view at (0, 240) gives (0, 240, 1080, 336), so the popup's y is 316.
    fun locateView(v: View?): Rect? {
        val loc = IntArray(2)
        if (v == null) return null
        try {
            v.getLocationOnScreen(loc)
        } catch (e: NullPointerException) {
            // the v has disappeared on us
            return null
        }

        val location = Rect()
        location.left = loc[0]
        location.top = loc[1]
        location.right = location.left + v.width
        location.bottom = location.top + v.height
        return location
    }
}
