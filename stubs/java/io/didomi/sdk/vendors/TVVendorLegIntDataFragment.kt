package io.didomi.sdk.vendors

import android.view.View
import io.didomi.sdk.TVVendorDataFragment
import java.util.Locale

/**
 * Stand-in for the consent SDK's TV screen of a vendor's legitimate interest: a checkbox objects
 * to it.
 */
internal class TVVendorLegIntDataFragment : TVVendorDataFragment() {
    override val dataProcessingType: VendorLegalType
        get() = VendorLegalType.LEGINT

    override fun updatePurposesList() {
        purposesTextView.text = model.legIntDataPurposesListText
    }

    override fun updateSubtitle() {
        descriptionTextView.text = model.legitimateInterestDataProcessingTitle.uppercase(Locale.getDefault())
    }

    override fun updateConsentButton() {
        consentSwitchView.visibility = View.GONE
        consentTitleTextView.text = model.vendorLegIntLabel
        legIntCheckbox.isChecked = model.selectedVendorLegIntState.value == 0
        consentStatusTextView.text = if (legIntCheckbox.isChecked) model.vendorLegIntOnLabel else model.vendorLegIntOffLabel
        consentContainer.setOnClickListener {
            legIntCheckbox.isChecked = !legIntCheckbox.isChecked
            model.onLegIntSwitchToggled(legIntCheckbox.isChecked)
            consentStatusTextView.text = if (legIntCheckbox.isChecked) model.vendorLegIntOnLabel else model.vendorLegIntOffLabel
        }
    }
}
