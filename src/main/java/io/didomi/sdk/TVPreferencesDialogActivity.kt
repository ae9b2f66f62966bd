/*
 * Hosts the TV consent preferences screen. Focusing the data-usage tab or the partners tab swaps a
 * purposes or vendors fragment into the right container, and the three buttons pass their clicks
 * to the purposes view model. A back-stack listener re-runs background dimming and focus rules
 * each time the fragment set changes, so that only the last fragment can take focus when several
 * are attached. onCreate must build both view models before setting up the tabs and buttons,
 * because that setup reads their labels. If Didomi is not ready, onCreate returns early with the
 * layout shown but nothing wired.
 */
package io.didomi.sdk

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import io.didomi.sdk.common.ViewModelsFactory
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.didomi.sdk.purpose.OnPurposesListener
import io.didomi.sdk.purpose.TVPurposesViewModel
import io.didomi.sdk.vendors.OnVendorsListener
import io.didomi.sdk.vendors.TVVendorsViewModel

/**
 * Didomi consent preferences dialog for TV
 */
class TVPreferencesDialogActivity : AppCompatActivity(),
    OnPurposesListener,
    OnVendorsListener {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. It is
     * used only for the delayed background reveal, and its callbacks are cleared before each post
     * or hide, so at most one reveal is pending.
     */
    private val handler = Handler()
    private lateinit var rootView: ViewGroup
    private lateinit var partnersTab: AppCompatButton
    private lateinit var dataUsageInfoTab: AppCompatButton

    /**
     * Both models are assigned only inside the try block in onCreate. After a
     * DidomiNotReadyException they stay uninitialized, and the tab and button setup that reads
     * them is skipped.
     */
    private lateinit var purposesModel: TVPurposesViewModel
    private lateinit var vendorsModel: TVVendorsViewModel

    /**
     * With more than one fragment, the root stops taking focus, every fragment blocks its
     * descendants, and then only the last fragment in the manager's list is unblocked and asked
     * for focus. With two fragments, for example, the first stays unreachable by D-pad. With zero
     * or one fragment, the root takes focus again.
     */
    private fun updateFocus() {
        val fragmentCount = supportFragmentManager.fragments.size

        if (fragmentCount > 1) {
            // Disable focusability of root container because child fragments will handle focus
            rootView.apply {
                isFocusable = false
                isFocusableInTouchMode = false
                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                // Releases whatever view inside the root held focus, so it does not keep focus
                // after descendants are blocked.
                clearFocus()
            }

            // Initially disable focus in all fragments
            for (i in 0 until fragmentCount) {
                val fragment = supportFragmentManager.fragments[i]
                (fragment.view as ViewGroup).descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }

            restrictFocusToLastFragment()

            (supportFragmentManager.fragments.lastOrNull())?.view?.requestFocus()
        } else { // at most one fragment
            // re-enable focusability of root container
            rootView.apply {
                isFocusable = true
                isFocusableInTouchMode = true
                descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
            }
            // A single fragment may still be blocked from an earlier multi-fragment pass, so it is
            // unblocked here as well.
            restrictFocusToLastFragment()
        }
    }

    /**
     * "Last" follows the order of supportFragmentManager.fragments. When that list is empty,
     * nothing happens.
     */
    private fun restrictFocusToLastFragment() {
        // Re-enable focus in the last fragment only
        supportFragmentManager.fragments.apply {
            lastOrNull()?.let {
                (it.view as ViewGroup).descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
            }
        }
    }

    /**
     * With exactly two fragments and the plain background hidden, it fades in the colored overlay
     * and shows the plain background after one slide duration. With fewer than two, it hides both.
     * Three or more fragments, or two with the background already visible, change nothing.
     */
    private fun updateBackgroundVisibility() {
        val backgroundView = findViewById<View>(R.id.view_background)
        val coloredBackgroundView = findViewById<View>(R.id.view_colored_background)

        val fragmentCount = supportFragmentManager.fragments.size

        if (fragmentCount == 2 && backgroundView.visibility == View.GONE) {
            // Delay the color animation to sync with the fragments transition
            handler.removeCallbacksAndMessages(null)
            val runnable = ShowBackgroundRunnable(backgroundView)
            handler.postDelayed(runnable, resources.getInteger(R.integer.fragment_slide_animation_time).toLong())

            coloredBackgroundView.fadeInView()
        } else if (fragmentCount < 2) {
            // Cancels a reveal that may still be pending, so a background scheduled just before
            // the count dropped does not appear after this hide.
            handler.removeCallbacksAndMessages(null)
            backgroundView.visibility = View.GONE

            coloredBackgroundView.fadeOutView()
        }
    }

    /**
     * Reads the boolean extra OPEN_VENDORS and gives false when the intent or its extras are
     * absent. onCreate uses it only to pick which tab gets focus first.
     */
    private fun shouldOpenVendors() = intent?.extras?.getBoolean("OPEN_VENDORS") ?: false

    /**
     * Each lookup uses a safe cast, so whichever of the purposes and vendors fragments is not
     * attached under its tag is simply skipped.
     */
    private fun focusVisibleFragments() {
        // Give focus back to the remaining fragment when only one is left
        if (supportFragmentManager.fragments.size == 1) {
            (supportFragmentManager.findFragmentByTag("io.didomi.dialog.PURPOSES") as? TVPurposesFragment)?.focusIfNeeded()
            (supportFragmentManager.findFragmentByTag("io.didomi.dialog.VENDORS") as? TVVendorsFragment)?.focusIfNeeded()
        }
    }

    /**
     * Called when the tab loses focus to something other than the partners tab, so it stays
     * highlighted while the user is inside the purposes list. The model is told which tab is
     * current.
     */
    private fun selectDataUsageTab() {
        dataUsageInfoTab.isSelected = true
        purposesModel.onDataUsageInfoTabSelected()
    }

    /**
     * Mirror of selectDataUsageTab for the partners tab, triggered when it loses focus to
     * something other than the data-usage tab.
     */
    private fun selectPartnersTab() {
        partnersTab.isSelected = true
        purposesModel.onPartnersTabSelected()
    }

    private fun deselectTabs() {
        dataUsageInfoTab.isSelected = false
        partnersTab.isSelected = false
    }

    /**
     * Runs after the default back handling, so the activity closes once the last fragment has been
     * popped or removed.
     */
    private fun finishIfNoFragments() {
        if (supportFragmentManager.fragments.isEmpty()) {
            finish()
        }
    }

    /**
     * Starts from the alpha stored in the colored_background_alpha dimen, read as a float. It then
     * animates to 0 over the slide duration and sets the view to GONE when the animation ends.
     */
    private fun View.fadeOutView() {
        val outValue = TypedValue()
        resources.getValue(R.dimen.colored_background_alpha, outValue, true)
        alpha = outValue.float
        animate()
            .alpha(0f)
            .setDuration(resources.getInteger(R.integer.fragment_slide_animation_time).toLong())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    visibility = View.GONE
                }
            })
    }

    /**
     * The ViewPropertyAnimator keeps its listener between animations. setListener(null) clears the
     * fade-out listener, which would otherwise set GONE at the end of this fade-in.
     */
    private fun View.fadeInView() {
        alpha = 0f
        visibility = View.VISIBLE

        val outValue = TypedValue()
        resources.getValue(R.dimen.colored_background_alpha, outValue, true)
        val targetAlpha = outValue.float

        animate()
            .alpha(targetAlpha)
            .setDuration(resources.getInteger(R.integer.fragment_slide_animation_time).toLong())
            .setListener(null)
    }

    /**
     * Returns when the vendors fragment is already visible, so a repeated focus does not rebuild
     * it. The replace is not added to the back stack. commitAllowingStateLoss lets a focus change
     * arrive after state is saved without throwing.
     */
    private fun showVendorsFragment() {
        if (supportFragmentManager.findFragmentByTag("io.didomi.dialog.VENDORS")?.isVisible == true) {
            return
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.right_container, TVVendorsFragment(), "io.didomi.dialog.VENDORS")
            .commitAllowingStateLoss()
    }

    /**
     * Same as showVendorsFragment, for the purposes fragment under its own tag.
     */
    private fun showPurposesFragment() {
        if (supportFragmentManager.findFragmentByTag("io.didomi.dialog.PURPOSES")?.isVisible == true) {
            return
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.right_container, TVPurposesFragment(), "io.didomi.dialog.PURPOSES")
            .commitAllowingStateLoss()
    }

    //
    // Save button
    //
    private val saveClickListener = View.OnClickListener { purposesModel.onSaveButtonClicked() }

    //
    // Agree to all button
    //
    private val agreeClickListener = View.OnClickListener { purposesModel.onAgreeAllButtonClicked() }

    //
    // Disagree to all button
    //
    private val disagreeClickListener = View.OnClickListener { purposesModel.onDisagreeAllButtonClicked() }

    /**
     * Sets the window's layout attributes to match the parent in both width and height each time
     * the activity starts.
     */
    override fun onStart() {
        super.onStart()

        window.attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * The default back handling pops a back-stack entry or finishes. The fragment check then
     * covers a pop that left no fragment.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishIfNoFragments()
    }

    /**
     * The order of steps matters. The layout comes first, then the back-stack listener, then both
     * models, then the tabs and buttons that read the model labels. Last comes the initial focus,
     * whose tab focus listener shows the first fragment.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hide the action bar
        supportActionBar?.hide()

        // Remove default drawable background
        window.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 0, 0, 0, 0))

        setContentView(R.layout.activity_tv_preferences_dialog)

        rootView = findViewById(R.id.root_fragment_container)

        // Runs on every back-stack change. Background visibility is updated first, then focus is
        // confined to the last fragment, then a lone remaining fragment focuses itself.
        supportFragmentManager.addOnBackStackChangedListener {
            updateBackgroundVisibility()
            updateFocus()
            focusVisibleFragments()
        }

        // If a DidomiNotReadyException is thrown while the models are built, the activity returns
        // without wiring tabs or buttons.
        try {
            Didomi.getInstance().let { didomiInstance ->
                //
                // Purposes fragment
                // Retrieve purposes ViewModel
                purposesModel = ViewModelsFactory.createTVPurposesViewModelFactory(
                    didomiInstance.configurationRepository,
                    didomiInstance.eventsRepository,
                    didomiInstance.getVendorRepository(),
                    didomiInstance.languagesHelper,
                    didomiInstance.consentRepository,
                    didomiInstance.contextHelper
                ).getModel(this) as TVPurposesViewModel

                // The purposes-shown API event is triggered only when the model's
                // showWhenConsentIsMissing is false.
                if (!purposesModel.showWhenConsentIsMissing) {
                    didomiInstance.apiEventsRepository.triggerUIActionShownPurposesEvent()
                }

                //
                // Vendors fragment
                // Retrieve vendors ViewModel
                vendorsModel = ViewModelsFactory.createTVVendorsViewModelFactory(
                    didomiInstance.configurationRepository,
                    didomiInstance.eventsRepository,
                    didomiInstance.getVendorRepository(),
                    didomiInstance.languagesHelper,
                    didomiInstance.consentRepository,
                    didomiInstance.contextHelper
                ).getModel(this) as TVVendorsViewModel
            }
        } catch (e: DidomiNotReadyException) {
            return
        }

        // Setup Tabs layout and UI
        setupDataUsageTab()
        setupPartnersTab()

        // Setup agree to all button
        setupAgreeButton()

        // Setup save button
        setupSaveButton()

        // Setup disagree button
        setupDisagreeButton()

        // Requesting focus fires that tab's focus listener, which shows the matching fragment, so
        // this choice also decides the initial fragment.
        if (shouldOpenVendors()) {
            partnersTab.requestFocus()
        } else {
            dataUsageInfoTab.requestFocus()
        }
    }

    /**
     * A click goes to the purposes model. The key listener consumes DPAD_RIGHT, and other keys
     * keep their default handling.
     */
    private fun setupAgreeButton() {
        (findViewById<AppCompatButton>(R.id.button_agree)).apply {
            setOnClickListener(agreeClickListener)
            text = purposesModel.agreeButtonLabel
            setOnKeyListener(AgreeButtonKeyListener)
        }
    }

    private fun setupSaveButton() {
        (findViewById<AppCompatButton>(R.id.button_save)).apply {
            setOnClickListener(saveClickListener)
            text = purposesModel.saveButtonLabel
            setOnKeyListener(SaveButtonKeyListener)
        }
    }

    private fun setupDisagreeButton() {
        (findViewById<AppCompatButton>(R.id.button_disagree)).apply {
            setOnClickListener(disagreeClickListener)
            text = purposesModel.disagreeButtonLabel
            setOnKeyListener(DisagreeButtonKeyListener)
        }
    }

    /**
     * On focus gain, both tabs are deselected and the purposes fragment is shown. On focus loss to
     * anywhere but the partners tab, this tab is marked selected. On loss to the partners tab,
     * that tab's focus-gain handler clears the selection instead.
     */
    private fun setupDataUsageTab() {
        dataUsageInfoTab = findViewById(R.id.tab_use_data)
        // Textual content
        dataUsageInfoTab.text = purposesModel.dataUsageInfoLabel

        // Disable animator on SDK >= 21
        if (Build.VERSION.SDK_INT >= 21) {
            // Setting stateListAnimator to null removes the elevation animation that otherwise
            // plays on state changes. It exists only from API 21, hence the version check.
            @Suppress("NewApi")
            dataUsageInfoTab.stateListAnimator = null
        }

        // Focus change listener
        dataUsageInfoTab.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    deselectTabs()
                    showPurposesFragment()
                } else if (!partnersTab.isFocused) {
                    selectDataUsageTab()
                    partnersTab.isSelected = false
                }
            }
        }

        // Key listener
        dataUsageInfoTab.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // The action is not checked, so both the down and the up event of a press run this
                // block. Returning true stops the default focus search, and the purposes fragment
                // moves focus itself with details disabled.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Moving right only focuses the purposes list, it does not open details
                    purposesModel.canGoToDetails = false
                    (supportFragmentManager.findFragmentByTag("io.didomi.dialog.PURPOSES") as? TVPurposesFragment)?.focusIfNeeded()
                    return true
                }

                // Other keys, such as DPAD_DOWN toward the partners tab, keep their default
                // handling.
                return false
            }
        })
    }

    /**
     * Reads its label from vendorsModel, so vendorsModel must be assigned first. The focus and key
     * rules mirror setupDataUsageTab, but with the vendors fragment and model.
     */
    private fun setupPartnersTab() {
        partnersTab = findViewById(R.id.tab_partners)
        // Textual content
        partnersTab.text = vendorsModel.vendorsTitleLabel

        // Disable animator on SDK >= 21
        if (Build.VERSION.SDK_INT >= 21) {
            @Suppress("NewApi")
            partnersTab.stateListAnimator = null
        }

        // Focus change listener
        partnersTab.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    deselectTabs()
                    showVendorsFragment()
                } else if (!dataUsageInfoTab.isFocused) {
                    selectPartnersTab()
                    dataUsageInfoTab.isSelected = false
                }
            }
        }

        // Key listener
        partnersTab.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Moving right only focuses the vendors list, it does not open details
                    vendorsModel.canGoToDetails = false
                    (supportFragmentManager.findFragmentByTag("io.didomi.dialog.VENDORS") as? TVVendorsFragment)?.focusIfNeeded()
                    return true
                }

                return false
            }
        })
    }

    /**
     * Dismissing the purposes view finishes the whole activity, not only its fragment.
     */
    override fun onPurposesDismissed() {
        finish()
    }

    /**
     * The user moved left out of the purposes list, so focus returns to its tab. That tab's focus
     * listener then shows the purposes fragment if it is not already visible.
     */
    override fun onPurposeLeftClicked() {
        // Focus on purpose info tab
        dataUsageInfoTab.requestFocus()
    }

    /**
     * Dismissing the vendors view likewise finishes the whole activity.
     */
    override fun onVendorsDismissed() {
        finish()
    }

    override fun onVendorLeftClicked() {
        // Focus on partners tab
        partnersTab.requestFocus()
    }

    /**
     * This stateless listener consumes DPAD_RIGHT, so focus cannot leave the button to the right.
     * Other keys return false and keep their default handling.
     */
    private object SaveButtonKeyListener : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        }
    }

    private object DisagreeButtonKeyListener : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        }
    }

    private object AgreeButtonKeyListener : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        }
    }

    /**
     * Holds the background view and makes it visible when the handler runs it after the slide
     * delay.
     */
    private class ShowBackgroundRunnable(private val view: View) : Runnable {
        override fun run() {
            view.visibility = View.VISIBLE
        }
    }
}
