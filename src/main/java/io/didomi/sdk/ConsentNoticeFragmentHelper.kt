/*
 * Fills the consent notice layout from the view model and routes each button and link click to the
 * Callback. The constructor looks up the views once, and setupView must then be called to set the
 * logo, the agree button, the disagree and learn-more controls chosen by disagreeButtonType, and
 * the content text. Each show helper makes its own control visible and hides its counterpart, so
 * at most one disagree control and one learn-more control are visible at a time.
 */
package io.didomi.sdk

import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import io.didomi.sdk.notice.ConsentNoticeViewModel
import io.didomi.sdk.utils.CatchableLinkMovementMethod
import io.didomi.sdk.utils.TextHelper

/**
 * Helper that sets up the consent notice views
 */
class ConsentNoticeFragmentHelper(
    view: View,
    model: ConsentNoticeViewModel,
    callback: Callback
) {

    private val viewModel = model

    private val callback: Callback
    /**
     * All views are looked up once here, so the given view must contain every one of these ids.
     */
    private val logoView = view.findViewById<ImageView>(R.id.app_logo)
    private val contentTextView = view.findViewById<TextView>(R.id.text_view_content)
    private val vendorsLinkView = view.findViewById<TextView>(R.id.button_vendors_link)
    private val agreeButton = view.findViewById<Button>(R.id.button_agree)
    private val disagreeButton = view.findViewById<Button>(R.id.button_disagree)
    private val disagreeLinkView = view.findViewById<TextView>(R.id.button_disagree_link)
    private val learnMoreLinkView = view.findViewById<TextView>(R.id.button_learn_more_link)
    private val learnMoreButton = view.findViewById<Button>(R.id.button_learn_more)


    init {
        this.callback = callback
    }

    private fun showDisagreeLink() {
        disagreeButton.visibility = View.GONE

        // The flag is true here and false in showDisagreeButton, so the view model can supply a
        // different label for the link and the button forms.
        disagreeLinkView.text = viewModel.getDisagreeButtonLabel(true)
        disagreeLinkView.setOnClickListener { callback.onDisagree() }
        disagreeLinkView.visibility = View.VISIBLE
    }

    private fun showDisagreeButton(highlight: Boolean) {
        disagreeLinkView.visibility = View.GONE

        disagreeButton.text = viewModel.getDisagreeButtonLabel(false)
        disagreeButton.setOnClickListener { callback.onDisagree() }
        // Highlighted styling matches the agree button, giving disagree equal prominence for type
        // 2; type 1 uses the regular style.
        if (highlight) {
            disagreeButton.background = viewModel.highlightBackground
            disagreeButton.setTextColor(viewModel.highlightTextColor)
        } else {
            disagreeButton.background = viewModel.regularBackground
            disagreeButton.setTextColor(viewModel.regularTextColor)
        }
        disagreeButton.visibility = View.VISIBLE
    }

    private fun showLearnMoreButton() {
        learnMoreLinkView.visibility = View.GONE

        learnMoreButton.setOnClickListener { callback.onLearnMore() }
        learnMoreButton.text = viewModel.getLearnMoreButtonLabel(false)
        learnMoreButton.background = viewModel.regularBackground
        learnMoreButton.setTextColor(viewModel.regularTextColor)
        learnMoreButton.visibility = View.VISIBLE
    }

    private fun showLearnMoreLink() {
        learnMoreButton.visibility = View.GONE

        learnMoreLinkView.setOnClickListener { callback.onLearnMore() }
        learnMoreLinkView.text = viewModel.getLearnMoreButtonLabel(true)
        learnMoreLinkView.visibility = View.VISIBLE
    }

    private fun hideDisagreeViews() {
        // We are not showing any disagree view, hide both of them.
        disagreeButton.visibility = View.GONE
        disagreeLinkView.visibility = View.GONE
    }

    private fun setupPopupText() {
        val text: String = viewModel.getPopupContentText()
        val movementMethod: MovementMethod

        // If the notice text contains the vendors link, clicks on it are intercepted to open the
        // vendors screen and the separate vendors link view is hidden. Otherwise links use the
        // standard movement method and the separate vendors link view is shown in its place.
        if (viewModel.hasVendorLink(text)) {
            movementMethod = CatchableLinkMovementMethod(object : CatchableLinkMovementMethod.OnLinkClickedListener {
                // Only URLs that the view model recognises as the vendor link are handled here;
                // every other URL returns false.
                override fun onLinkClicked(url: String): Boolean {
                    return if (viewModel.hasVendorLink(url)) {
                        callback.onGoToVendors()
                        true
                    } else {
                        false
                    }
                }
            })
            vendorsLinkView.visibility = View.GONE
        } else {
            movementMethod = LinkMovementMethod.getInstance()
            vendorsLinkView.visibility = View.VISIBLE
            vendorsLinkView.text = viewModel.vendorsViewLabel
            vendorsLinkView.setOnClickListener { callback.onGoToVendors() }
        }

        contentTextView.movementMethod = movementMethod
        // Html.fromHtml with a flags argument exists only from API 24, so older versions use the
        // single-argument form. The parsed result goes through TextHelper before it is displayed.
        contentTextView.text = TextHelper.noTrailingWhiteLines(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(text, 0) else Html.fromHtml(text))
        // The link colour is overridden only when one is configured; otherwise the TextView keeps
        // its default link colour.
        if (viewModel.getIsLinkColorSet()) {
            contentTextView.setLinkTextColor(viewModel.linkColor)
        }
    }

    private fun setupDisagreeOptions() {
        // 0 hides both disagree views and shows the learn-more button. 1 shows a regular disagree
        // button with a learn-more link, and 2 does the same with a highlighted button. 3 shows a
        // disagree link with the learn-more button. Any other value matches no branch and leaves
        // these views unchanged.
        when (viewModel.disagreeButtonType) {
            0 -> {
                hideDisagreeViews()
                showLearnMoreButton()
            }
            2 -> {
                showDisagreeButton(highlight = true)
                showLearnMoreLink()
            }
            1 -> {
                showDisagreeButton(highlight = false)
                showLearnMoreLink()
            }
            3 -> {
                showDisagreeLink()
                showLearnMoreButton()
            }
        }
    }

    /**
     * Get the SDK App logo view
     * @return the logo [ImageView]
     */
    val logo: ImageView
        get() = logoView


    /**
     * Setup the view
     */
    fun setupView() {
        // Setup logo
        val logoResourceId: Int = Didomi.getInstance().getLogoResourceId()
        // A resource id of 0 means no logo is set, so the image view is hidden instead of being
        // given an invalid resource.
        if (logoResourceId == 0) {
            logoView.visibility = View.GONE
        } else {
            logoView.setImageResource(logoResourceId)
        }

        // Setup Agree button
        agreeButton.text = viewModel.agreeButtonLabel
        agreeButton.setOnClickListener { callback.onAgree() }
        // The agree button always uses the highlighted style, whatever the disagree type.
        agreeButton.background = viewModel.highlightBackground
        agreeButton.setTextColor(viewModel.highlightTextColor)

        setupDisagreeOptions()
        setupPopupText()
    }

    /**
     * Implemented by the hosting screen; each method is called from a click listener set in
     * setupView or in its helpers.
     */
    interface Callback {
        fun onAgree()
        fun onDisagree()
        fun onLearnMore()
        fun onGoToVendors()
    }
}
