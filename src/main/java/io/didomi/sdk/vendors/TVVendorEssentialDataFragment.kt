/*
 * Fills the shared vendor data screen for the required data processing type. The purposes text and
 * the upper-cased subtitle come from the model. The consent container is hidden, and the read-more
 * button is shifted left into the freed space.
 */
package io.didomi.sdk.vendors

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import io.didomi.sdk.R
import io.didomi.sdk.TVVendorDataFragment
import java.util.Locale

internal class TVVendorEssentialDataFragment : TVVendorDataFragment() {

    override val dataProcessingType: VendorLegalType
        get() = VendorLegalType.REQUIRED

    override fun updatePurposesList() {
        purposesTextView.text = model.essentialPurposesListText
    }

    override fun updateSubtitle() {
        descriptionTextView.text = model.getEssentialPurposesTitle().uppercase(Locale.getDefault())
    }

    override fun updateConsentButton() {
        consentContainer.visibility = View.GONE

        // Runs only while a context is attached; otherwise the button's margin is left unchanged.
        context?.let { context ->
            val params = readMoreButton.layoutParams as ConstraintLayout.LayoutParams
            params.leftMargin = context.resources.getDimensionPixelSize(R.dimen.didomi_tv_slider_text_margin_left)

            readMoreButton.layoutParams = params
        }
    }
}
