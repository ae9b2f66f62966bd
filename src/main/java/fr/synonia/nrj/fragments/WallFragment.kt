/*
 * Shows a grid of web radios, either the ones a genre in the host activity's intent highlights or
 * the whole catalogue, and hands the tapped radio back to the host activity as an OK result before
 * finishing it. onViewCreated builds the list and sets up the action bar, then calls setupGrid,
 * which gives the list to a WallAdapter; the search view made in onCreateOptionsMenu drives that
 * adapter's filter. A tap on a non-premium radio may first go through FormActivity or a login, and
 * comes back through onActivityResult or a login callback before finishWithRadio sets the result.
 * A long press toggles favourites, and bus events refresh the grid or the empty-search
 * placeholder.
 */
package fr.synonia.nrj.fragments

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.otto.Subscribe

import fr.synonia.auth.api.NRJAuth
import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.R
import fr.synonia.nrj.abstracts.AbstractFragment
import fr.synonia.nrj.activities.FormActivity
import fr.synonia.nrj.adapters.WallAdapter
import fr.synonia.nrj.ads.AbstractAds
import fr.synonia.nrj.ads.AdRepart
import fr.synonia.nrj.analytics.ADBMobileService
import fr.synonia.nrj.analytics.Tag
import fr.synonia.nrj.models.Genre
import fr.synonia.nrj.models.WebRadios
import fr.synonia.nrj.models.events.FilterFinishedEvent
import fr.synonia.nrj.models.events.PlayingStateChangeEvent
import fr.synonia.nrj.models.events.StartInterstitialHiddenEvent
import fr.synonia.nrj.utils.SharedUtils
import fr.synonia.nrj.utils.ShortcutUtils
import fr.synonia.nrj.utils.TipsOverlayUtils

import java.util.Date

class WallFragment : AbstractFragment(), View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SearchView.OnQueryTextListener {
    /**
     * Set only by initAd, which runs only when ads are enabled. Otherwise it stays null and
     * loadAd's safe call does nothing.
     */
    private var interstitialAd: AbstractAds? = null

    /**
     * Assigned in setupGrid. The search, click and bus handlers all use it, so none may run before
     * onViewCreated reaches setupGrid, or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var gridAdapter: WallAdapter


    /**
     * Set in onCreateOptionsMenu. onOptionsItemSelected reads its iconified state to choose
     * between leaving and collapsing the search.
     */
    private var searchView: SearchView? = null
    /**
     * Taken from the host AppCompatActivity in onViewCreated. The search-open listener and the
     * home button both swap its up indicator.
     */
    private var actionBar: ActionBar? = null

    /**
     * Read from ARG_IS_EMBEDDED. Only when it is false does the action bar get the settings
     * background colour.
     */
    private var isEmbedded: Boolean = false

    /**
     * Built from a genre's highlights, or replaced by BaseApplication.allWebRadios itself, in
     * which case the adapter filters the application's own list object.
     */
    private var webRadios: ArrayList<WebRadios> = ArrayList()

    /**
     * Submitting adds nothing, because onQueryTextChange already filters on every keystroke.
     */
    override fun onQueryTextSubmit(query: String): Boolean = true

    /**
     * Every text change re-runs the adapter filter with the typed text. Returning true tells the
     * SearchView the change was handled.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        if (TextUtils.isEmpty(newText)) {
            gridAdapter.filter.filter("")
        } else {
            gridAdapter.filter.filter(newText)
        }
        return true
    }

    private fun setupGrid() {
        // Hidden on each setup; onFilterFinishedEvent decides its visibility after a search.
        view?.findViewById<TextView>(R.id.placeHolderTextView)?.visibility = View.GONE

        // Four columns by default. Only a tablet in landscape gets six, so a phone in landscape or
        // a tablet in portrait keeps four.
        var columns = 4
        if (resources.getBoolean(R.bool.is_tablet)) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columns = 6
            }
        }


        // The same column count goes to the adapter here and to the GridView below, which keeps
        // the two in step.
        gridAdapter = WallAdapter(
                requireActivity().applicationContext,
                BaseApplication.getRadioPicsurl(""),
                columns,
                BaseApplication.isWallRepeat)
        gridAdapter.filterableWebRadioses = webRadios

        val wall = view?.findViewById<GridView>(R.id.gridview_wall)
        wall?.adapter = gridAdapter
        wall?.numColumns = columns
        wall?.onItemClickListener = this
        wall?.isLongClickable = true
        wall?.onItemLongClickListener = this

        // Posted so the favourite tips overlay appears after the grid is laid out. The isDetached
        // check skips it for a detached fragment, and any exception is only logged to Crashlytics,
        // so the wall still opens.
        wall?.post {
            if(!isDetached) {
                try {
                    TipsOverlayUtils.showFavoriteTips(activity, view!!.findViewById<RelativeLayout>(R.id.tipsOverlay), view!!.findViewById<View>(R.id.tipsOverlayBackground))
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().log(e.localizedMessage)
                }
            }
        }


    }

    /**
     * Asks AdRepart for the next SDK for the wall interstitial slot and creates it with the
     * activity. A failed load and a finished ad both post StartInterstitialHiddenEvent, so
     * subscribers hear that the interstitial is gone in either case; a completed load does nothing
     * here.
     */
    private fun initAd() {
        interstitialAd = AdRepart.getInstance().getNextSDK(AdRepart.TYPE_INTERSTITIAL_WALL)
        interstitialAd?.create(activity)
        interstitialAd?.setStateChangeListener(object : AbstractAds.AdResponseHandler {
            override fun adLoadingCompleted(result: Any) {
            }

            override fun adLoadingFailed(exception: Exception) {
                BaseApplication.eventBus!!.post(StartInterstitialHiddenEvent())
            }

            override fun adFinishedPlaying() {
                BaseApplication.eventBus!!.post(StartInterstitialHiddenEvent())
            }
        })
    }

    /**
     * Does nothing when initAd has not run or AdRepart returned no SDK.
     */
    private fun loadAd() {
        interstitialAd?.loadAdInterstitialWall()
    }

    /**
     * Puts the radio, plus the genre from the incoming intent if there is one, into an OK result
     * and finishes the activity. If the radio is not premium, the app infos report a thematic
     * restricted menu and the user is logged out, a login starts first. Its callback calls this
     * method again only if the user is then logged in, so a cancelled login leaves the wall open.
     * Premium radios skip this check.
     */
    private fun finishWithRadio(radio: WebRadios) {
        val infos = BaseApplication.infos
        if(!radio.isPremium) {
            if (infos?.hasThematicRestrictedMenu()!!) {
                val su = SharedUtils.getInstance(activity)
                if (!su.isLoggedIn) {
                    NRJAuth.login(requireActivity() as AppCompatActivity) {
                        if (SharedUtils.getInstance(BaseApplication.context).isLoggedIn) {
                            finishWithRadio(radio)
                        }
                    }
                    // Stops here so nothing is finished while the login is pending; the call
                    // inside the callback does the finish.
                    return
                }
            }
        }

        val i = Intent()
        // remplir les données du webradio choisi.
        i.putExtra(EXTRA_RADIO, radio)

        // The genre parcelable is copied through unchanged only when the host intent carried one.
        if (activity?.intent?.hasExtra(EXTRA_GENRE)!!) {
            val genre = activity?.intent?.getParcelableExtra<Parcelable>(EXTRA_GENRE)
            if (genre != null) {
                i.putExtra(EXTRA_GENRE, genre)
            }
        }


        // When the activity is null, apply skips both calls and no result is set.
        activity?.apply {
            setResult(Activity.RESULT_OK, i)
            finish()
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Handles the return from the FormActivity that onItemClick starts with request code 2364.
     * Either RESULT_OK or result code 2342 counts; the radio comes back in the "RADIO" extra and
     * goes through finishWithRadio, which may still ask for a login.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2364) {
            if (resultCode == Activity.RESULT_OK || resultCode == 2342) {
                if (data?.hasExtra("RADIO")!!) {
                    val radio = data?.getParcelableExtra<WebRadios>("RADIO")
                    if (radio != null) {
                        finishWithRadio(radio)
                    }
                }
            }
        }
    }

    /**
     * Any click sent here cancels: the host gets RESULT_CANCELED with no data and closes.
     */
    override fun onClick(v: View) {
        activity?.apply {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the search view is never set up.
        setHasOptionsMenu(true);
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first removes items other menu owners added, so only the search menu shows.
        menu.clear()
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.search, menu)

        val searchItem = menu.findItem(R.id.action_search)

        // Each cast in this method assumes the lookup returns that widget type. The ids are those
        // of the views inside the androidx SearchView layout, and a failed lookup makes the cast
        // throw.
        searchView = searchItem?.actionView as SearchView

        searchView?.apply {
            // With clipping off, the search box may draw outside its own bounds.
            clipChildren = false
            clipToPadding = false
            // Opening the search shows a back arrow. onOptionsItemSelected sets the close icon
            // when it collapses the search.
            setOnSearchClickListener { actionBar?.setHomeAsUpIndicator(R.drawable.ic_back_arrow) }
        }

        val searchEditText = searchView?.findViewById<View>(R.id.search_src_text) as EditText
        searchEditText.apply {
            setCompoundDrawables(null, null, null, null)
            setBackgroundColor(Color.WHITE)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.title_text_color))
            isCursorVisible = true
            setHintTextColor(Color.WHITE)
            setHint("")
        }

        val searchCloseIcon = searchView?.findViewById<View>(R.id.search_close_btn) as ImageView
        searchCloseIcon.setImageResource(R.drawable.ic_cancel)

        val searchPlate = searchView?.findViewById<View>(R.id.search_bar) as LinearLayout
        // A 200 ms layout transition animates the search plate when its children change.
        val transition = LayoutTransition()
        transition.setDuration(200)
        searchPlate.layoutTransition = transition

        // Links typing to onQueryTextChange, which filters the grid.
        searchView?.setOnQueryTextListener(this)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun getLayoutId() = R.layout.fragment_wall

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * After a filter pass, shows the placeholder when the adapter's filtered list is empty and
     * hides it otherwise.
     */
    @Subscribe
    fun onFilterFinishedEvent(event: FilterFinishedEvent) {
        val ph = view?.findViewById<TextView>(R.id.placeHolderTextView)
        if (gridAdapter.filteredWebRadioses.size > 0) {
            ph?.visibility = View.GONE
        } else {
            ph?.visibility = View.VISIBLE
        }
    }

    /**
     * A premium radio is returned at once. For any other radio, FormActivity is started with it
     * instead when the form is enabled in the app infos, a form exists, the capping date has
     * passed and the form is not yet validated; onActivityResult then finishes the pick. In all
     * other cases finishWithRadio runs directly.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // On a cliqué sur un des Logos.

        val webRadio = gridAdapter.getItem(position)
        if(webRadio != null) {

            val infos = BaseApplication.infos
            val su = SharedUtils.getInstance(activity)

            val fullVersion = !webRadio.isPremium
            if (fullVersion) {
                // Si le formulaire est activé s'il est encore nécessaire (capping)
                val form = BaseApplication.form
                if (infos?.isFormEnabled()!! && form != null) {
                    // Example: a lastCapping of yesterday with no validated form opens the form,
                    // while a lastCapping still in the future skips it.
                    if (su.lastCapping.before(Date()) && !su.hasValidateForm()) {
                        //ON LANCE LE FORMULAIRE !
                        val i = Intent(activity, FormActivity::class.java)

                        i.putExtra("RADIO", webRadio)

                        startActivityForResult(i, 2364)

                        return
                    }
                }

            }

            finishWithRadio(webRadio)
        }
    }


    // Click long sur le WebRadio : ajout ou suppression des favoris.

    override fun onItemLongClick(parent: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
        // A long press toggles the favourite state of non-premium radios. Premium ones are
        // ignored, though the press is still consumed.
        val wr = gridAdapter.getItem(position)
        if (wr != null) {
            if(wr.isPremium) {
                return true
            }

            val ss = SharedUtils.getInstance(activity)
            // Removal asks for confirmation in a dialog; adding happens at once. In both cases, if
            // toggleFavorite returns false a login starts, and after a successful login the toggle
            // is retried and the grid redrawn.
            if (ss.isFavorite(wr)) {
                // La webradio est déjà en Favoris, il faut confirmer la suppression.
                val diag = MaterialDialog.Builder(activity!!)
                        .title(R.string.confirm_remove_fav_title)
                        .content(getString(R.string.confirm_remove_fav, wr.name))
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive { _, _ ->

                            Tag.create()
                                    .setLevel2(R.integer.NRJLevelMiscLinks)
                                    .setChapter(R.string.NRJClickChapterFavoriteRemove)
                                    .setSubChapter("wall")
                                    .sendClick(wr.name)


                            // A true result redraws the grid straight away; a false result leads
                            // to the login path.
                            val success = SharedUtils.getInstance(activity).toggleFavorite(wr)
                            if (success) {
                                // On recharge les favoris:
                                gridAdapter.notifyDataSetChanged()

                            } else {
                                NRJAuth.login(requireActivity() as AppCompatActivity) {
                                    if (SharedUtils.getInstance(BaseApplication.context).isLoggedIn) {
                                        SharedUtils.getInstance(activity).toggleFavorite(wr)
                                        gridAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                // Any exception from showing the dialog is swallowed, and the long press then has
                // no visible effect.
                try {
                    diag.show()
                }catch (e: Exception) {

                }
            } else {

                // The analytics click is sent before the toggle, so it is recorded even when the
                // toggle fails and a login is requested.
                Tag.create()
                        .setLevel2(R.integer.NRJLevelMiscLinks)
                        .setChapter(R.string.NRJClickChapterFavoriteAdd)
                        .setSubChapter("wall")
                        .sendClick(wr.name)

                // pas encore en favoris, on l'y fout.
                val success = SharedUtils.getInstance(activity).toggleFavorite(wr)

                if (!success) {
                    // Echec: on balance donc le Login.
                    NRJAuth.login(requireActivity() as AppCompatActivity) {
                    if (SharedUtils.getInstance(BaseApplication.context).isLoggedIn) {
                        SharedUtils.getInstance(activity).toggleFavorite(wr)
                        gridAdapter.notifyDataSetChanged()
                    }
                } }
            }
            // on recharge après les modifications.
            gridAdapter.notifyDataSetChanged()
        }
        // Returning true consumes the long press, so the GridView does not also call onItemClick.
        return true
    }

    /**
     * When the search is collapsed, the home button cancels and closes the activity. When the
     * search is open, it collapses the search and sets the close icon, so a second press then
     * leaves.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (searchView?.isIconified!!) {
                    activity?.run {
                        val i = Intent()
                        setResult(Activity.RESULT_CANCELED, i)
                        finish()
                    }
                } else {
                    searchView?.isIconified = true
                    actionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Logs the class name as a Crashlytics breadcrumb on every resume.
        FirebaseCrashlytics.getInstance().log(WallFragment::class.java.simpleName)
    }

    @Subscribe
    fun onPlayingStateChangeEvent(event: PlayingStateChangeEvent) {
        // Redraws every cell when a PlayingStateChangeEvent is posted.
        gridAdapter.notifyDataSetChanged()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Adds a fixed key and value to the saved state before the superclass saves its own.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE")
        super.onSaveInstanceState(outState)
    }

    /**
     * The order matters. The list must be complete before setupGrid hands it to the adapter, and
     * ads are set up last, only when enabled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ShortcutUtils.reportWallUsed(requireContext())

        isEmbedded = false
        actionBar = (activity as AppCompatActivity).supportActionBar

        // The containsKey result is unwrapped with !!, so arguments must be set, which newInstance
        // always does.
        if (arguments?.containsKey(ARG_IS_EMBEDDED)!!) {
            isEmbedded = arguments!!.getBoolean(ARG_IS_EMBEDDED, false)
        }

        actionBar?.title = ""
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // The back arrow is tinted white with SRC_ATOP before it becomes the home indicator.
        var upArrow: Drawable? = ContextCompat.getDrawable(activity!!.applicationContext, R.drawable.ic_back_arrow) // Custom drawable
        upArrow?.setColorFilter(ContextCompat.getColor(activity!!.applicationContext, R.color.white), PorterDuff.Mode.SRC_ATOP)
        actionBar?.setHomeAsUpIndicator(upArrow)

        if (!isEmbedded && actionBar != null) {
            val color = ContextCompat.getColor(
                    activity!!.applicationContext,
                    R.color.settings_actionbar)
            actionBar?.setBackgroundDrawable(ColorDrawable(color))
        }

        // Genre path: the parcelable is cast to Genre. The list starts with
        // BaseApplication.premium if it exists, followed by each highlight whose id getRadioById
        // resolves, as a clone that carries the highlight's logo. Example: with premium id 5 and
        // highlights 5, 8 and 12, where 12 is unknown, the list is the premium radio, then a clone
        // of 8.
        if (activity?.intent?.hasExtra(EXTRA_GENRE)!!) {
            val genre = activity?.intent?.getParcelableExtra<Parcelable>(EXTRA_GENRE) as Genre

            Tag.create()
                    .setLevel2(R.integer.NRJLevelWall)
                    .setChapter(R.string.NRJChapterWall)
                    .setPage(genre.name)
                    .send()

            ADBMobileService.getmInstance().setScreenName("Style de hits[${genre.name}]")

            val premium = BaseApplication.premium

            if (premium != null) {
                webRadios.add(premium)
            }

            val hw = genre.highlightWebRadios
            for (webRadio in hw) {
                val wr = BaseApplication.getRadioById(webRadio.webradio)
                if (wr != null) {
                    // La webradio premium, déjà en tête de liste, n'est pas ajoutée une seconde fois.
                    try {
                        if(premium?.radioId != webRadio.webradio) {

                            // The clone keeps the shared radio's own logo intact while this copy
                            // shows the genre logo. A CloneNotSupportedException is only printed,
                            // and that radio is left out.
                            val clone = (wr.clone() as WebRadios)
                            // On remplace le logo :
                            clone.logo = webRadio.logo
                            webRadios.add(clone)
                        }
                    } catch (e: CloneNotSupportedException) {
                        e.printStackTrace()
                    }

                }
            }

            actionBar?.title = genre.name
        } else {
            Tag.create()
                    .setLevel2(R.integer.NRJLevelWall)
                    .setChapter(R.string.NRJChapterWall)
                    .setPage(R.string.NRJPageWallAll)
                    .send()

            // Without a genre, the full catalogue is used. If it is null, the list stays empty and
            // the grid shows nothing.
            val wr = BaseApplication.allWebRadios
            if(wr !==  null) {
                webRadios = wr
            }
        }

        setupGrid()

        if (BaseApplication.isPubEnabled) {
            initAd()
            loadAd()
        }
    }

    override fun registerBus() = true

    companion object {
        @JvmField
        var ARG_IS_EMBEDDED = "ARG_IS_EMBEDDED"

        @JvmField
        var EXTRA_GENRE = "EXTRA_GENRE"
        @JvmField
        var EXTRA_RADIO = "EXTRA_RADIO"

        const val REQUEST_WALL_RADIO_CODE = 9999

        /**
         * A null embedded is stored as false, so the argument is always present when onViewCreated
         * checks for it.
         */
        fun newInstance(embedded: Boolean?): WallFragment {
            val args = Bundle()

            val fragment = WallFragment()

            val b = embedded ?: false
            args.putBoolean(ARG_IS_EMBEDDED, b)

            fragment.arguments = args

            return fragment
        }
    }
}
