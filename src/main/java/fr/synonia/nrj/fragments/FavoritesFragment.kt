/*
 * Shows the user's stored favorite web radios as a list, from which a radio can be played or
 * removed from favorites. The list is rebuilt from stored radio ids by reloadFavorites when the
 * view is created, on each resume and on each favorite change event, and the adapter is told to
 * redraw after each rebuild. The same list object is shared with the adapter, so it is changed in
 * place rather than replaced. Play and favorite taps come back from the adapter through two
 * callbacks, and either may go through a login prompt first. Each reload hands the favoriteStates
 * map to MetadatasWorker, and onDestroy releases the same map.
 */
package fr.synonia.nrj.fragments

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.otto.Subscribe
import fr.synonia.auth.api.NRJAuth
import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.R
import fr.synonia.nrj.abstracts.AbstractFragment
import fr.synonia.nrj.activities.WallGenreActivity
import fr.synonia.nrj.adapters.FavoritesAdapter
import fr.synonia.nrj.ads.AdRepart
import fr.synonia.nrj.analytics.ADBMobileService
import fr.synonia.nrj.analytics.Tag
import fr.synonia.nrj.models.Favorite
import fr.synonia.nrj.models.WebRadios
import fr.synonia.nrj.models.events.FavoriteChangeEvent
import fr.synonia.nrj.models.events.PlayingStateChangeEvent
import fr.synonia.nrj.models.events.PlaylistChangedEvent
import fr.synonia.nrj.models.events.TipsEvent
import fr.synonia.nrj.player.NRJPlayer
import fr.synonia.nrj.services.player.MetadatasWorker
import fr.synonia.nrj.utils.AdsUtils
import fr.synonia.nrj.utils.SharedUtils

class FavoritesFragment : AbstractFragment() {
    /**
     * The adapter holds this same instance, so it must be cleared and refilled, never reassigned,
     * or the adapter would keep drawing a stale list.
     */
    private val favorites = ArrayList<Favorite>()
    /**
     * Assigned in onViewCreated; onResume and the bus handlers use it, so they rely on the view
     * having been created first.
     */
    private lateinit var adapter: FavoritesAdapter

    /**
     * Keyed by radioId; reloadFavorites sets each listed radio to false, and this one map object
     * is passed to both subscribe and unsubscribe.
     */
    private var favoriteStates = hashMapOf<Int, Boolean>()


    companion object {
        fun newInstance() = FavoritesFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)

        ADBMobileService.getmInstance().setScreenName("Favoris")
        Tag.create().setLevel2(R.integer.NRJLevelHome).setPage(
            R.string.NRJPageFavorite).send()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items put in the menu by the activity or other fragments, so only
        // the wall menu shows.
        menu.clear()
        inflater.inflate(R.menu.menu_wall_white, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Must be the same map that reloadFavorites subscribed with.
        MetadatasWorker.unsubscribeSuggestionFavorite(favoriteStates)
    }


    @Subscribe
    fun onFavoriteChangeEvent(event: FavoriteChangeEvent) {
        // Otto calls handlers on the thread that posted the event, so the reload and redraw are
        // moved to the main thread, where the view and adapter may be touched.
        requireActivity().runOnUiThread {
            reloadFavorites()
            adapter.notifyDataSetChanged()
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_wall) {
                // Posting the wall tip with false hides it, since the user has now opened the
                // wall.
                BaseApplication.eventBus!!.post(TipsEvent(TipsEvent.Type.WALL, false));

            Tag.create().setLevel2(R.integer.NRJLevelMiscLinks).setChapter(
                R.string.NRJClickChapterWall).sendClick("favorites")
            val intent = Intent(requireContext(), WallGenreActivity::class.java)
                // Started through the activity, so the result for request code 9999 reaches the
                // activity's onActivityResult, not this fragment's.
                requireActivity().startActivityForResult(intent, 9999)
                true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    @Subscribe
    fun onPlayingStateChangeEvent(event: PlayingStateChangeEvent) {
        requireActivity().runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

    @Subscribe
    fun onPlaylistChangedEvent(event: PlaylistChangedEvent) {
        requireActivity().runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // The view may be null here, so the banner is passed to AdsUtils as a nullable
        // LinearLayout.
        val v = view?.findViewById<View>(R.id.banner)
        AdsUtils.initAd(activity, v as LinearLayout?, AdRepart.TYPE_BANNER_HOME)
        FirebaseCrashlytics.getInstance().log(FavoritesFragment::class.java.simpleName)

        // Reloading on each resume picks up favorites changed while this screen was hidden.
        reloadFavorites()
        adapter.notifyDataSetChanged()
        SharedUtils.getInstance(requireContext()).run {
            // The wall tip is posted only while tips are on and the user has not yet checked it.
            if (isTips() && !isWallTipChecked()) {
                BaseApplication.eventBus!!.post(TipsEvent(TipsEvent.Type.WALL, true));
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_favorites_page
    }
    override fun registerBus() = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list is filled before the adapter is built; updatePlaceholder can already use the
        // view here.
        reloadFavorites()
        adapter = FavoritesAdapter(favorites, { favorite ->
            playFavorite(favorite)
        }, { favorite ->
            toggleFavorite(favorite)
        })

        // Tablets get a two-column grid; phones get a single column.
        if (resources.getBoolean(R.bool.is_tablet)) {
            setupGridLayout()
        } else {
            setupLinearLayout()
        }

        view.findViewById<RecyclerView>(R.id.favoritesRecyclerView).run {
            // Inside run, a bare adapter means the RecyclerView's adapter, so the fragment's field
            // has to be named through this@FavoritesFragment.
            adapter = this@FavoritesFragment.adapter
        }
    }

    private fun setupGridLayout() {
        view!!.findViewById<RecyclerView>(R.id.favoritesRecyclerView).layoutManager = GridLayoutManager(requireContext(), 2)
    }

    private fun setupLinearLayout() {
        view!!.findViewById<RecyclerView>(R.id.favoritesRecyclerView).layoutManager = LinearLayoutManager(requireContext())
    }

    private fun playFavorite(favorite: Favorite) {
        val webRadio = favorite.webradio
        // Login is asked for only when the radio is not premium, the restricted-menu flag is on
        // and the user is not logged in; after the prompt, playback starts only if login
        // succeeded.
        if (!webRadio.isPremium && BaseApplication.infos?.hasThematicRestrictedMenu() == true && !SharedUtils.getInstance(activity)?.isLoggedIn!!){
            NRJAuth.login(activity as AppCompatActivity) {
                if (SharedUtils.getInstance(BaseApplication.context).isLoggedIn) {
                    // The play queue comes from the stored favorite ids, not the on-screen list;
                    // ids with no known radio are skipped, so stored ids 3 and 7 with no radio 7
                    // give a queue holding radio 3 only.
                    val favsList = SharedUtils.getInstance(activity).favorites
                    val favs = ArrayList<WebRadios>()
                    favsList.forEach { id -> BaseApplication.getRadioById(id.toInt())?.run { favs.add(this) } }
                    NRJPlayer.getInstance().play(webRadio, favs)
                }
            }
        } else {
            val favsList = SharedUtils.getInstance(activity).favorites
            val favs = ArrayList<WebRadios>()
            favsList.forEach { id -> BaseApplication.getRadioById(id.toInt())?.run { favs.add(this) } }
            NRJPlayer.getInstance().play(webRadio, favs)
        }
    }

    private fun toggleFavorite(favorite: Favorite) {
        val webRadio = favorite.webradio
        // Premium radios cannot be added to or removed from favorites here.
        if (webRadio.isPremium) return
        // An existing favorite is removed only after the user confirms in a dialog; a non-favorite
        // is added at once.
        if (SharedUtils.getInstance(activity).isFavorite(favorite.webradio)) {
            val builder = MaterialDialog.Builder(requireContext())
            builder.title(R.string.confirm_remove_fav_title)
                    .content(getString(R.string.confirm_remove_fav, favorite.webradio.name))
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive { _, _ ->
                        Tag.create().setLevel2(R.integer.NRJLevelMiscLinks).setChapter(
                            R.string.NRJClickChapterFavoriteRemove).setSubChapter("favorite").sendClick(favorite.webradio.name)
                        // When toggleFavorite returns false, the user is sent to log in, and the
                        // removal is done only if that login succeeds.
                        if (SharedUtils.getInstance(activity).toggleFavorite(favorite.webradio)) {
                            SharedUtils.getInstance(activity).removeFavorite(favorite.webradio)
                            favorites.remove(favorite)
                            updatePlaceholder()
                            adapter.notifyDataSetChanged()
                        } else {
                            NRJAuth.login(activity as AppCompatActivity) {
                                if (SharedUtils.getInstance(BaseApplication.context).isLoggedIn) {
                                    SharedUtils.getInstance(activity).removeFavorite(favorite.webradio)
                                    favorites.remove(favorite)
                                    updatePlaceholder()
                                    adapter.notifyDataSetChanged()

                                }
                            }
                        }
                    }
            // Any exception from showing the dialog is swallowed, so the tap then has no effect.
            try {
                builder.show()
            } catch (ignored: Exception) {
            }
        } else {
            Tag.create().setLevel2(R.integer.NRJLevelMiscLinks).setChapter(
                R.string.NRJClickChapterFavoriteAdd).setSubChapter("favorite").sendClick(favorite.webradio.name)
            // Adds the radio to storage only; the shown list is not changed by this call.
            SharedUtils.getInstance(activity).addFavorite(favorite.webradio)
            updatePlaceholder()
            adapter.notifyDataSetChanged()
        }
    }

    private fun reloadFavorites() {
        favorites.clear()
        // Radios are looked up by their stored id turned into an Int; ids with no matching radio
        // are left out.
        val webradios = SharedUtils.getInstance(activity).favorites
        for (id in webradios) {
            BaseApplication.getRadioById(id.toInt())?.let {
                favorites.add(Favorite.newInstance(it))
            }
        }

        updatePlaceholder()

        favorites.forEach {
            // Every listed radio is reset to false before the map is handed to the worker.
            favoriteStates[it.webradio.radioId] = false
        }

        // When the fragment is detached, context is null and the subscription is skipped.
        context?.let {
            MetadatasWorker.subscribeFavoriteSuggestion(it, favoriteStates)
        }
    }

    /**
     * Reads view through !!, so it must only run while the fragment's view exists.
     */
    private fun updatePlaceholder() {
        if (favorites.size == 1) {
            view!!.findViewById<View>(R.id.favoritePlaceholder).visibility = View.VISIBLE
        } else {
            view!!.findViewById<View>(R.id.favoritePlaceholder).visibility = View.GONE
        }
    }

}
