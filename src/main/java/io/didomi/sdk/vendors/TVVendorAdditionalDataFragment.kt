/*
 * Fills the shared vendor data screen for the additional data processing type. The purposes text
 * and the upper-cased subtitle come from the model. The consent container is hidden, and the
 * read-more button is moved left into the freed space.
 */
package io.didomi.sdk.vendors

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import io.didomi.sdk.R
import io.didomi.sdk.TVVendorDataFragment
import java.util.Locale

internal class TVVendorAdditionalDataFragment : TVVendorDataFragment() {

    override val dataProcessingType: VendorLegalType
        get() = VendorLegalType.ADDITIONAL

    override fun updatePurposesList() {
        purposesTextView.text = model.additionalDataProcessingListText
    }

    override fun updateSubtitle() {
        descriptionTextView.text = model.getAdditionalDataProcessingTitle().uppercase(Locale.getDefault())
    }

    override fun updateConsentButton() {
        consentContainer.visibility = View.GONE

        // The margin change runs only while a context is attached; when context is null the button
        // keeps its current margin.
        context?.let { context ->
            val params = readMoreButton.layoutParams as ConstraintLayout.LayoutParams
            params.leftMargin = context.resources.getDimensionPixelSize(R.dimen.didomi_tv_slider_text_margin_left)

            readMoreButton.layoutParams = params
        }
    }
}
