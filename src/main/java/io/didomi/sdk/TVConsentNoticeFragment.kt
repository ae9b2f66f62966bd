/*
 * Shows the TV consent notice as a non-cancelable dialog whose labels, content text and logo come
 * from a view model built in onCreate from the SDK instance's repositories. onCreateView inflates
 * the layout and wires each button, and every click is reported to the model first. Some clicks
 * then open the preferences screen or notify the hosting activity. Once the root view is laid out
 * at least as tall as the screen, a one-shot layout listener fits the content text to its space.
 * While resumed, a collected notice-state flow dismisses the dialog when the state turns false.
 */
package io.didomi.sdk

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.TextViewCompat

import io.didomi.sdk.common.ViewModelsFactory
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.didomi.sdk.notice.TVConsentNoticeViewModel
import io.didomi.sdk.utils.TextHelper
import io.didomi.sdk.utils.extension.registerStateFlow

import kotlinx.coroutines.Job

class TVConsentNoticeFragment : AppCompatDialogFragment() {

    /**
     * Left unset when the SDK is not ready in onCreate, which is why dismiss, onCreateView and
     * onDestroyView check isInitialized before touching it.
     */
    private lateinit var model: TVConsentNoticeViewModel
    private lateinit var logoImageView: ImageView
    private lateinit var rootView: View
    private lateinit var contentTextView: TextView
    private lateinit var agreeButton: AppCompatButton
    /**
     * Holds the notice-state collection started in onResume, so onPause can cancel it and each
     * resume starts a fresh one.
     */
    private var noticeStateJob: Job? = null

    /**
     * Global layout fires on every pass. The listener waits until the root view is at least screen
     * height, so the content view has its final bounds, then sizes the text once. It stays
     * registered until that happens, and onDestroyView removes it if it never did.
     */
    private val layoutObserver: ViewTreeObserver.OnGlobalLayoutListener =
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (rootView.height < screenHeight) {
                    return
                }

                updateContentHeight()

                // Setting layoutParams in updateContentHeight triggers another layout pass, so
                // without this removal the sizing would run again on every pass.
                contentTextView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }

    private val agreeClickListener = View.OnClickListener {
        model.onAgreeButtonClicked()
    }

    private val disagreeClickListener = View.OnClickListener {
        model.onDisagreeButtonClicked()
    }

    private val learnMoreClickListener = View.OnClickListener {
        model.onLearnMoreButtonClicked()
        // If the SDK is not ready, the exception is printed and no preferences screen opens, but
        // the click was already reported to the model.
        try {
            Didomi.getInstance().showPreferences(activity)
        } catch (exception: DidomiNotReadyException) {
            exception.printStackTrace()
        }
    }

    private val privacyClickListener = View.OnClickListener {
        model.onPrivacyPolicyButtonClicked()
        // Only a host activity that implements TVNoticeFragmentListener is told. With any other
        // host, only the model hears the click.
        val listener = activity as? TVNoticeFragmentListener
        listener?.onPrivacyPolicyClicked()
    }

    private val partnersClickListener = View.OnClickListener {
        model.onPartnersButtonClicked()
        try {
            // Same handling as learn more, but with "vendors" passed as the second argument to
            // showPreferences.
            Didomi.getInstance().showPreferences(activity, "vendors")
        } catch (exception: DidomiNotReadyException) {
            exception.printStackTrace()
        }
    }

    /**
     * Measures at an exact width with unspecified height on a throwaway TextView, so the real
     * view's layout is untouched. The style, 14sp size and no font padding have to match
     * setupContentText, or the measured height won't match what is drawn.
     */
    private fun measureTextHeight(width: Int, text: CharSequence): Int {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val tmpTextView = TextView(ContextThemeWrapper(context, R.style.DidomiTVTextLarge))
        tmpTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
        tmpTextView.includeFontPadding = false
        tmpTextView.text = text
        tmpTextView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        return tmpTextView.measuredHeight
    }

    /**
     * The current laid-out height acts as a ceiling. With a height of 300px: text measuring 450px
     * keeps the view at 300 and turns on auto-size so the text shrinks to fit, while text
     * measuring 200px shrinks the view to 200 to drop the empty space below.
     */
    private fun updateContentHeight() {
        val mostRestrictiveContentWidth = contentTextView.width
        val maxContentHeight = contentTextView.height

        // Ensure the content respects bounds
        val measuredHeight = measureTextHeight(mostRestrictiveContentWidth, contentTextView.text)
        val layoutParams = contentTextView.layoutParams
        if (measuredHeight > maxContentHeight) {
            layoutParams.height = maxContentHeight
            applyUniformAutoSize(contentTextView)
        } else {
            layoutParams.height = measuredHeight
        }
        // Resize
        contentTextView.layoutParams = layoutParams
    }

    private fun setLogoResource(noticeLogo: Int) {
        logoImageView.setImageResource(noticeLogo)
    }

    private fun onLogoBitmapLiveData(bitmap: Bitmap?) {
        if (bitmap == null) {
            logoImageView.visibility = View.GONE
        } else {
            logoImageView.setImageBitmap(bitmap)
            logoImageView.visibility = View.VISIBLE
        }
    }

    private fun applyUniformAutoSize(view: TextView) {
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            view,
            MIN_TEXT_SIZE,
            MAX_TEXT_SIZE,
            AUTO_SIZE_STEP, TypedValue.COMPLEX_UNIT_SP
        )
    }

    /**
     * Display height in pixels. With no activity, the Point stays at 0, so the check in
     * onGlobalLayout passes on the first pass.
     */
    private val screenHeight: Int
        get() {
            val display = Point()
            activity?.windowManager?.defaultDisplay?.getSize(display)
            return display.y
        }

    private fun setupAgreeButton() {
        agreeButton = rootView.findViewById(R.id.button_agree)
        agreeButton.text = model.agreeButtonLabel
        agreeButton.setOnClickListener(agreeClickListener)
    }

    private fun setupDisagreeButton() {
        val disagreeButton = rootView.findViewById<AppCompatButton>(R.id.button_disagree)
        // A type of 0 hides the disagree button, and any other value shows it with a click
        // listener.
        if (model.disagreeButtonType != 0) {
            disagreeButton.visibility = View.VISIBLE
            disagreeButton.setOnClickListener(disagreeClickListener)
            disagreeButton.text = model.getDisagreeButtonLabel(false)
        } else {
            disagreeButton.visibility = View.GONE
        }
    }

    private fun setupLearnMoreButton() {
        val learnMoreButton = rootView.findViewById<AppCompatButton>(R.id.button_learn_more)
        learnMoreButton.setOnClickListener(learnMoreClickListener)
        learnMoreButton.text = model.getLearnMoreButtonLabel(false)
    }

    private fun setupPartnersButton() {
        val partnersButton = rootView.findViewById<AppCompatButton>(R.id.button_partners)
        partnersButton.setOnClickListener(partnersClickListener)
        partnersButton.text = model.partnersButtonLabel
    }

    private fun setupPrivacyButton() {
        val privacyButton = rootView.findViewById<AppCompatButton>(R.id.button_privacy)
        privacyButton.setOnClickListener(privacyClickListener)
        privacyButton.text = model.privacyButtonLabel
    }

    private fun setupContentText() {
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)

        // API 24 and up uses the flagged fromHtml, while older versions use the deprecated
        // single-argument form. Trailing blank lines are stripped so they don't add to the
        // measured height.
        val htmlContent = if (Build.VERSION.SDK_INT >= 24) {
            TextHelper.noTrailingWhiteLines(
                Html.fromHtml(model.popupContentText, Html.FROM_HTML_MODE_LEGACY)
            )
                .toString()
        } else {
            @Suppress("DEPRECATION")
            TextHelper.noTrailingWhiteLines(Html.fromHtml(model.popupContentText))
                .toString()
        }

        contentTextView.text = TextHelper.getHtmlWithoutLinks(htmlContent)
    }

    /**
     * The activity and the model are notified before the dialog closes. The model is notified only
     * if it exists, because onCreate also calls dismiss when the SDK is not ready.
     */
    override fun dismiss() {
        val listener = activity as? TVNoticeFragmentListener
        listener?.onNoticeDismissed()
        if (::model.isInitialized) model.onNoticeDismissed()

        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            val didomi = Didomi.getInstance()
            model = ViewModelsFactory.createTVConsentNoticeViewModelFactory(
                didomi.configurationRepository,
                didomi.eventsRepository,
                didomi.languagesHelper,
                didomi.uiStateRepository
            ).getModel(activity) as TVConsentNoticeViewModel
        } catch (exception: DidomiNotReadyException) {
            Log.w("Trying to create fragment when SDK is not ready; abort.")
            // The model stays unset here, so onCreateView returns null and no view is built.
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.Theme_Didomi_TVDialog)
        // Back presses and outside touches can't close the notice, so it closes only through
        // dismiss.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // A transparent background with zero insets replaces the default window background, so
        // only the inflated layout is drawn.
        dialog.window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 0, 0, 0, 0))

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // No model means the notice is already being dismissed, so no view is built
        if (!::model.isInitialized) return null

        rootView = inflater.inflate(R.layout.fragment_tv_consent_notice, parent, false)
        contentTextView = rootView.findViewById(R.id.text_view_content)
        logoImageView = rootView.findViewById(R.id.app_logo)

        // This runs before onViewCreated attaches the logo observers. LiveData hands its latest
        // value to a new observer, so the result is still shown.
        model.updateLogo()

        setupDisagreeButton()
        setupAgreeButton()
        setupLearnMoreButton()
        setupContentText()
        setupPrivacyButton()
        setupPartnersButton()

        return rootView
    }

    override fun onDestroyView() {
        if (!::model.isInitialized) return super.onDestroyView()
        contentTextView.viewTreeObserver.removeOnGlobalLayoutListener(layoutObserver)
        model.logoBitmapLiveData.removeObservers(viewLifecycleOwner)
        model.logoResourceLiveData.removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }

    override fun onPause() {
        noticeStateJob?.cancel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Gives D-pad navigation a starting point on the agree button.
        agreeButton.requestFocus()

        val didomi = Didomi.getInstance()

        // Dismiss the notice once its state turns off.
        noticeStateJob = this.registerStateFlow(
            didomi.noticeStateProvider.getNoticeState(),
            {
                if (!it) {
                    dismiss()
                }
            }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        model.logoBitmapLiveData.observe(viewLifecycleOwner, ::onLogoBitmapLiveData)

        // A null resource is ignored and the current logo stays, whereas a null bitmap hides the
        // logo view.
        model.logoResourceLiveData.observe(viewLifecycleOwner, {
            if (it != null) {
                setLogoResource(it)
            }
        })

        contentTextView.viewTreeObserver.addOnGlobalLayoutListener(layoutObserver)
    }

    companion object {
        const val TAG = "io.didomi.dialog.CONSENT_POPUP"

        /**
         * Auto-size bounds are in sp. The maximum equals the 14sp default, so auto-size can only
         * shrink the text, down to 3sp in 1sp steps.
         */
        private const val MAX_TEXT_SIZE = 14
        private const val MIN_TEXT_SIZE = 3
        private const val AUTO_SIZE_STEP = 1
    }
}
