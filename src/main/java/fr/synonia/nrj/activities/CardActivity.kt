/*
 * Shows one card's screen. It reads a Card from the launching intent, animates its header image,
 * background and title in as shared elements, then fills the container with a fragment chosen by
 * the card's action. The enter transition is postponed in onCreate and resumed only once the
 * header image loads or fails, or at once when there is no HD image URL. Bus events for snack
 * bars, tips and color changes arrive in @Subscribe methods and are moved to the UI thread before
 * they touch views. The mini player follows the activity lifecycle, and its skip buttons may ask
 * the user to log in first.
 */
package fr.synonia.nrj.activities

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.app.SharedElementCallback
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.transition.Fade

import com.google.android.material.snackbar.Snackbar
import com.squareup.otto.Subscribe
import com.squareup.picasso.Callback

import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.R
import fr.synonia.nrj.abstracts.AbstractActivity
import fr.synonia.nrj.fragments.ApplicationsFragment
import fr.synonia.nrj.fragments.FavoritesFragment
import fr.synonia.nrj.fragments.FrequenciesFragment
import fr.synonia.nrj.fragments.MixtapesFragment
import fr.synonia.nrj.fragments.PodcastsFragment
import fr.synonia.nrj.fragments.SettingsFragment
import fr.synonia.nrj.fragments.SuggestionsFragment
import fr.synonia.nrj.fragments.VideoFragment
import fr.synonia.nrj.fragments.WallFragment
import fr.synonia.nrj.fragments.WebViewFragment
import fr.synonia.nrj.models.Card
import fr.synonia.nrj.models.events.MainColorChangeEvent
import fr.synonia.nrj.models.events.SnackBarEvent
import fr.synonia.nrj.models.events.TipsEvent
import fr.synonia.nrj.player.NRJPlayer
import fr.synonia.nrj.ui.views.MiniPlayerView
import fr.synonia.nrj.utils.PicassoUtils
import fr.synonia.nrj.utils.TipsOverlayUtils

import kotlinx.android.synthetic.main.activity_card.*

class CardActivity : AbstractActivity() {

    // Runs on every construction, before onCreate, so AppCompat can inflate vector drawables from
    // resources.
    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    // Set from the EXTRA_CARD intent extra in onCreate; if the extra is absent it stays null and
    // every card?. access below yields null.
    private var card: Card? = null

    override fun registerBus(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Phones are locked to portrait except on API 26, where no orientation is requested;
        // tablets keep any orientation. This is set before super.onCreate and setContentView.
        if (!resources.getBoolean(R.bool.is_tablet) && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card)
        // The pre-draw listener below resumes the transition on every path, so the screen never
        // stays held.
        supportPostponeEnterTransition()
        ActivityCompat.setEnterSharedElementCallback(this, object : SharedElementCallback() {
            // Shared TextViews start the transition at the card_textsize dimension.
            override fun onSharedElementStart(sharedElementNames: List<String>?, sharedElements: List<View>?, sharedElementSnapshots: List<View>?) {
                sharedElements?.forEach {
                    if (it is TextView) {
                        it.setTextSize(COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.card_textsize).toFloat())
                    }
                }
            }

            override fun onSharedElementEnd(sharedElementNames: List<String>?, sharedElements: List<View>?, sharedElementSnapshots: List<View>?) {
                sharedElements?.forEach {
                    if (it is TextView) {
                        val widthBefore = it.measuredWidth
                        val heightBefore = it.measuredHeight

                        // At the end the text grows to card_title_textsize and is re-measured with
                        // no size limit, so the measured size is the text's natural size.
                        it.setTextSize(COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.card_title_textsize).toFloat())
                        it.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

                        val widthAfter = it.measuredWidth
                        val heightAfter = it.measuredHeight

                        // Re-lays out the view around its old center, moving each edge by half the
                        // size change: a width going from 200 to 260 px moves left 30 px left and
                        // right 30 px right.
                        it.layout(it.left - ((widthAfter - widthBefore) / 2), it.top - ((heightAfter - heightBefore) / 2), it.right + ((widthAfter - widthBefore) / 2), it.bottom + ((heightAfter - heightBefore) / 2))
                    }
                }
            }
        })

        // Lay the content out behind the system bars; the insets are applied below
        cardRootView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // applyWindowInsets removes this listener on its first call, so the insets are applied
        // once.
        ViewCompat.setOnApplyWindowInsetsListener(cardRootView) { v: View, insets: WindowInsetsCompat ->
            applyWindowInsets(v, insets)
        }

        setSupportActionBar(cardToolbar)
        title = ""

        card = intent.getParcelableExtra(EXTRA_CARD)

        Log.d("CARDACT13", "Updating color")
        // Tints the back arrow white with SRC_ATOP; onResume repeats the same tint.
        val icon = ContextCompat.getDrawable(this, R.drawable.ic_back_arrow)
        icon?.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
        cardToolbar.navigationIcon = icon

        // Cards with the ALL_RADIOS or FREQ action leave the title text unset. Enum constants are
        // singletons, so !== compares the same as !=.
        if (card?.action !== Card.Action.ALL_RADIOS && card?.action !== Card.Action.FREQ) {
            cardTitle.text = card?.title
        }

        // Shared elements are matched by these names, so the launching side must use the same
        // action-name-plus-suffix strings, such as "PODCASTSimage". A null card or action gives
        // "nullimage".
        ViewCompat.setTransitionName(cardHeaderImageView, card?.action?.name + "image")
        ViewCompat.setTransitionName(cardBackground, card?.action?.name + "card")
        ViewCompat.setTransitionName(cardTitle, card?.action?.name + "title")

        this.setupMiniPlayer()

        // Runs once, on the first pre-draw, because the listener removes itself; returning true
        // lets that frame draw.
        cardHeaderImageView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                cardHeaderImageView.viewTreeObserver.removeOnPreDrawListener(this)

                // With a null or empty HD URL, the transition resumes at once and the header is
                // painted with card.color, which must then be a string Color.parseColor accepts.
                if (!TextUtils.isEmpty(card?.imageHDUrl)) {
                    PicassoUtils.with(this@CardActivity)
                            .load(card?.imageHDUrl)
                            .into(cardHeaderImageView, object : Callback {
                                override fun onSuccess() {
                                    supportStartPostponedEnterTransition()
                                }

                                // A failed load still resumes the transition, so the screen is not
                                // left waiting.
                                override fun onError(e: Exception?) {
                                    supportStartPostponedEnterTransition()
                                }
                            })
                } else {
                    supportStartPostponedEnterTransition()
                    cardHeaderImageView.setBackgroundColor(Color.parseColor(card?.color))
                }

                return true
            }
        })

        // Only on first creation; after recreation the fragment manager restores the fragment it
        // already holds.
        if (savedInstanceState == null) {
            var fragment: Fragment? = null
            val transaction = supportFragmentManager.beginTransaction()
            // Each listed action maps to one fragment. For any other action, or a null card,
            // fragment stays null and the cast below throws.
            when (card?.action) {
                Card.Action.APPS -> {
                    fragment = ApplicationsFragment.newInstance(true)
                }
                Card.Action.ALL_RADIOS -> {
                    fragment = WallFragment.newInstance(true)
                }
                Card.Action.MIXTAPE -> {
                    fragment = MixtapesFragment.newInstance(0, true)
                }
                Card.Action.PODCASTS -> {
                    fragment = PodcastsFragment.newInstance(true)
                }
                Card.Action.FREQ -> {
                    fragment = FrequenciesFragment.newInstance(true)
                }
                Card.Action.FAVORITES -> {
                    fragment = FavoritesFragment.newInstance()
                }
                Card.Action.VIDEOS -> {
                    fragment = VideoFragment.newInstance(true)
                }
                Card.Action.SUGGESTIONS -> {
                    fragment = SuggestionsFragment.newInstance()
                }
                Card.Action.SETTINGS -> {
                    fragment = SettingsFragment.newInstance(true)
                }
                Card.Action.WEBVIEW -> {
                    fragment = WebViewFragment.newInstance(card?.url, card?.title)
                }
                else -> {}
            }
            val fragmentToReplace = fragment as Fragment
            // The transaction is begun now but committed 800 ms later, inside the posted call on
            // the container.
            cardContainer.postDelayed({
                replaceFragment(fragmentToReplace, transaction)
            }, 800)
        }
    }

    // Pushes the title down by the top inset and pads the toolbar on all four sides with the
    // system window insets. It then detaches the listener and consumes the insets so child views
    // don't apply them again.
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val animeTitleParams = cardTitle.layoutParams as ViewGroup.MarginLayoutParams
        animeTitleParams.topMargin = insets.systemWindowInsetTop
        cardTitle.layoutParams = animeTitleParams

        cardToolbar.setPadding(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
        ViewCompat.setOnApplyWindowInsetsListener(cardRootView, null)

        return insets.consumeSystemWindowInsets()
    }

    private fun replaceFragment(fragment: Fragment, transaction: FragmentTransaction) {
        try {
            fragment.enterTransition = Fade()
            // commitAllowingStateLoss lets the delayed commit go ahead even after the activity
            // state is saved; an IllegalStateException is dropped, leaving the container empty.
            transaction.replace(R.id.cardContainer, fragment).commitAllowingStateLoss()
        }catch (exception: IllegalStateException) {}
    }

    private fun updateMiniPlayerColor() {
        // Reads the shared BaseApplication.currentColor, the same value setupMiniPlayer applies at
        // start.
        miniPlayer.updateColor(BaseApplication.currentColor)
    }

    private fun showSnackBar(snackBarEvent: SnackBarEvent) {
        // The snack bar stays until dismissed. An action is added only when the resource id isn't
        // -1 and a listener is present.
        val snackBar = Snackbar.make(cardRootView, snackBarEvent.text, Snackbar.LENGTH_INDEFINITE)
        if (snackBarEvent.action != -1 && snackBarEvent.onClickListener != null) {
            snackBar.setAction(snackBarEvent.action, snackBarEvent.onClickListener)
        }
        snackBar.show()
    }

    @Subscribe
    fun onSnackBarEvent(snackBarEvent: SnackBarEvent) {
        // Bus events may be posted off the main thread; runOnUiThread runs the handler at once
        // when already on it.
        runOnUiThread { showSnackBar(snackBarEvent) }
    }

    private fun showTips(tipsEvent : TipsEvent) {
        // Only WALL tips are handled: shown or hidden according to toDisplay. Other types are
        // ignored.
        when (tipsEvent.type) {
            TipsEvent.Type.WALL -> {
                if (tipsEvent.toDisplay) {
                    TipsOverlayUtils.showWallTips(this, supportActionBar, this.tipsOverlay, this.tipsOverlayBackground, this.tipsTextView)
                } else {
                    TipsOverlayUtils.hideWallTips(this.tipsOverlay, this.tipsOverlayBackground)
                }
            }
            else -> {}
        }
    }

    @Subscribe
    fun onTipsEvent(tipsEvent : TipsEvent) {
        runOnUiThread { showTips(tipsEvent) }
    }

    private fun setupMiniPlayer() {
        miniPlayer.mode = MiniPlayerView.Mode.NORMAL

        // As a lifecycle observer, the mini player receives this activity's lifecycle callbacks.
        lifecycle.addObserver(miniPlayer)
        // Tapping the mini player closes the screen with the shared element return transition.
        miniPlayer.setOnClickListener { finishWithTransition(this, it) }
        miniPlayer.updateColor(BaseApplication.currentColor)
        miniPlayer.setPlaceholder(R.drawable.placeholder_radio)
        miniPlayer.listener = object : MiniPlayerView.Listener {
            override fun onPrevious() {
                // When infos restricts thematic menus and the user is logged out, login runs
                // first. The skip happens only if the user is logged in when its callback fires;
                // otherwise the skip is immediate.
                if(BaseApplication.infos != null && BaseApplication.infos?.hasThematicRestrictedMenu() == true &&
                        !fr.synonia.nrj.utils.SharedUtils.getInstance(this@CardActivity).isLoggedIn) {
                    fr.synonia.auth.api.NRJAuth.login(this@CardActivity) {
                        if(fr.synonia.nrj.utils.SharedUtils.getInstance(BaseApplication.context).isLoggedIn) {
                            NRJPlayer.getInstance().skipToPrevious()
                        }
                    }
                } else {
                    NRJPlayer.getInstance().skipToPrevious()
                }
            }
            // The HD button has no effect on this screen.
            override fun onHd() {}
            // Follows the same login gate as onPrevious, but skips forward.
            override fun onNext() {
                if(BaseApplication.infos != null && BaseApplication.infos?.hasThematicRestrictedMenu() == true &&
                        !fr.synonia.nrj.utils.SharedUtils.getInstance(this@CardActivity).isLoggedIn) {
                    fr.synonia.auth.api.NRJAuth.login(this@CardActivity) {
                        if(fr.synonia.nrj.utils.SharedUtils.getInstance(BaseApplication.context).isLoggedIn) {
                            NRJPlayer.getInstance().skipToNext()
                        }
                    }
                } else {
                    NRJPlayer.getInstance().skipToNext()
                }
            }
        }
    }

    @Subscribe
    fun onMainColorChangeEvent(mainColorChangeEvent: MainColorChangeEvent) {
        // Repaints the mini player with the current shared color on the UI thread.
        runOnUiThread { updateMiniPlayerColor() }
    }

    /**
     * Finishes the activity, running its shared element return transition
     *
     * @param activity The instance of the currently used activity
     * @param sharedElementView The clicked [View]
     */
    private fun finishWithTransition(activity: CardActivity, sharedElementView: View) {
        supportFinishAfterTransition()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar back arrow reverses the shared element transition instead of finishing
            // plainly.
            android.R.id.home -> {
                supportFinishAfterTransition()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onResume() {
        Log.d("CARDACT13", "Updating color resume")
        // Re-applies the white back-arrow tint on every resume, before super.onResume.
        val icon = ContextCompat.getDrawable(this, R.drawable.ic_back_arrow)
        icon?.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
        cardToolbar.navigationIcon = icon
        super.onResume()
    }

    companion object {
        /**
         * Intent key under which the launching screen passes the Card parcelable.
         */
        const val EXTRA_CARD = "EXTRA_CARD"
    }
}
