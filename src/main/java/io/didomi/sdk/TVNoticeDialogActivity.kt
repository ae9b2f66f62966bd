/*
 * Shows the TV consent notice as a full-screen activity with a transparent window, and slides a
 * privacy policy fragment in over it. onCreate puts the notice fragment in its container without a
 * back-stack entry. A privacy click adds the privacy fragment on the back stack. Each back-stack
 * change fires a listener that counts the attached fragments, fades a coloured backdrop in or out,
 * blocks focus on every view but the newest fragment, and then focuses that fragment. Back is
 * ignored while only the notice remains, so the activity closes only through onNoticeDismissed.
 */
package io.didomi.sdk

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import io.didomi.sdk.qrcode.TVNoticePrivacyFragment

/**
 * Notice dialog for Didomi TV SDK.
 */
internal class TVNoticeDialogActivity :
    AppCompatActivity(),
    TVNoticeFragmentListener {

    /**
     * Assigned in onCreate before any fragment is shown, since updateFocusability toggles its
     * focus state on every back-stack change.
     */
    private lateinit var rootView: ViewGroup

    /**
     * replace swaps out any notice already in the container instead of stacking a second one, and
     * commitAllowingStateLoss does not throw if the activity state was already saved.
     */
    fun showNotice() {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.notice_fragment_container,
                TVConsentNoticeFragment(),
                "io.didomi.dialog.CONSENT_POPUP"
            )
            .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // This counts attached fragments, not back-stack entries, so while only the notice is
        // attached a back press does nothing.
        if (supportFragmentManager.fragments.size == 1) {
            // last fragment in the backstack cannot be removed
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d("Create Notice Activity")

        supportActionBar?.hide()

        // A transparent window background lets whatever is behind the activity show around the
        // dialog layout.
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        val insetDrawable = InsetDrawable(colorDrawable, 0, 0, 0, 0)
        window.setBackgroundDrawable(insetDrawable)
        setContentView(R.layout.activity_tv_notice_dialog)

        rootView = findViewById(R.id.root_fragment_container)

        // The notice is never added to the back stack, so only adding or popping the privacy
        // fragment triggers this listener.
        supportFragmentManager.addOnBackStackChangedListener {
            updateColoredBackground()
            updateFocusability()
        }

        showNotice()
    }

    private fun updateColoredBackground() {
        val view = findViewById<View>(R.id.view_colored_background)
        val fragments = supportFragmentManager.fragments
        when {
            // Two fragments (notice plus slider) fade the backdrop in, and fewer than two fade it
            // out. More than two leaves it unchanged.
            fragments.size == 2 -> showColoredBackground(view)
            fragments.size < 2 -> fadeOutColoredBackground(view)
        }
    }

    /**
     * The fade runs from 0 up to the alpha read from resources, over the same time as the fragment
     * slide. setListener(null) clears the GONE listener a previous fade-out left on the view's
     * animator, which would otherwise hide the view when this fade-in ends.
     */
    private fun showColoredBackground(view: View) {
        view.alpha = 0.0f
        view.visibility = View.VISIBLE
        val resourceValue = TypedValue()
        // resolveRefs is true, and the dimen is read as a raw float through TypedValue so it can
        // serve directly as an alpha value.
        resources.getValue(
            R.dimen.colored_background_alpha,
            resourceValue,
            true
        )
        val alpha = resourceValue.float
        view.animate()
            .alpha(alpha)
            .setDuration(
                resources.getInteger(R.integer.fragment_slide_animation_time).toLong()
            )
            .setListener(null)
    }

    private fun updateFocusability(){
        val fragments = supportFragmentManager.fragments
        // With a slider open, the root and every fragment view, the newest included, are blocked
        // from focus. requestFocusOnLastFragment then reopens only the last one so D-pad focus
        // cannot reach the notice underneath.
        if(fragments.size > 1){
            rootView.isFocusable = false
            rootView.isFocusableInTouchMode = false
            rootView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            rootView.clearFocus()

            for (position in fragments.indices) {
                val fragment = fragments[position]

                val fragmentViewGroup = fragment.view as ViewGroup
                fragmentViewGroup.isFocusable = false
                fragmentViewGroup.isFocusableInTouchMode = false
                fragmentViewGroup.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }
        } else {
            // Back to the notice alone, the root takes focus again and lets its descendants
            // receive it.
            rootView.isFocusable = true
            rootView.isFocusableInTouchMode = true
            rootView.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        }
        requestFocusOnLastFragment()
    }

    /**
     * The view is set back to the resource alpha and faded to 0, and it is made GONE only once the
     * animation ends.
     */
    private fun fadeOutColoredBackground(view: View) {
        val resourceValue = TypedValue()
        resources.getValue(
            R.dimen.colored_background_alpha,
            resourceValue,
            true
        )
        view.alpha = resourceValue.float
        view.animate()
            .alpha(0.0f)
            .setDuration(
                resources.getInteger(R.integer.fragment_slide_animation_time).toLong()
            )
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    view.visibility = View.GONE
                }
            })
    }

    private fun requestFocusOnLastFragment() {
        val fragments = supportFragmentManager.fragments
        // lastOrNull makes an empty fragment list a no-op. Resetting descendantFocusability undoes
        // the block set in updateFocusability for this fragment only.
        fragments.lastOrNull()?.let { fragment ->
            (fragment.view as? ViewGroup)?.descendantFocusability =
                ViewGroup.FOCUS_BEFORE_DESCENDANTS
            fragment.view?.requestFocus()
        }
    }

    override fun onPrivacyPolicyClicked() {
        showPrivacyPolicyFragment()
    }

    private fun showPrivacyPolicyFragment() {
        // The four animations cover the add (enter, exit) and the back-stack pop (popEnter,
        // popExit). add keeps the notice underneath, and addToBackStack lets back pop this
        // fragment, which fires the listener.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.exit_to_right
            )
            .add(
                R.id.slider_fragment_container,
                TVNoticePrivacyFragment(),
                "io.didomi.dialog.QR_CODE"
            )
            .addToBackStack("io.didomi.dialog.QR_CODE")
            .commitAllowingStateLoss()
    }

    /**
     * The window attributes are set to match parent in both dimensions before super.onResume runs.
     */
    override fun onResume() {
        val window = this.window
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        super.onResume()
    }

    override fun onNoticeDismissed() {
        // This is the only path that closes the activity, since onBackPressed never pops the
        // notice.
        finish()
    }
}
