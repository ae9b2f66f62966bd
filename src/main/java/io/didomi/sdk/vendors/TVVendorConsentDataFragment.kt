/*
 * Fills the shared vendor data screen for the consent type and wires its consent switch to the
 * model. The switch's starting state and the on/off label are read from the selected vendor's
 * consent state. Each toggle is pushed back through onDetailVendorSwitchToggled, and the
 * surrounding container handles focus colours and clicks for TV navigation.
 */
package io.didomi.sdk.vendors

import android.view.View
import androidx.core.content.ContextCompat
import io.didomi.sdk.R
import io.didomi.sdk.TVVendorDataFragment
import io.didomi.sdk.switchlibrary.RMSwitch
import io.didomi.sdk.utils.TVUtils
import java.util.Locale

internal class TVVendorConsentDataFragment : TVVendorDataFragment() {

    override val dataProcessingType: VendorLegalType
        get() = VendorLegalType.CONSENT

    override fun updatePurposesList() {
        purposesTextView.text = model.consentDataPurposesListText
    }

    override fun updateSubtitle() {
        descriptionTextView.text = model.getConsentDataProcessingTitle().uppercase(Locale.getDefault())
    }

    override fun updateConsentButton() {
        legIntCheckbox.visibility = View.GONE

        TVUtils.enableSwitch(consentSwitchView)
        // The switch starts checked only when the consent state value equals 2; any other value,
        // including null, leaves it off.
        consentSwitchView.isChecked = (model.getSelectedVendorConsentState().value == 2)
        consentStatusTextView.text = if (consentSwitchView.isChecked) model.vendorOnLabel else model.vendorOffLabel

        // On each toggle the model is updated first, then the status label is redrawn to match the
        // new checked state.
        consentSwitchView.addSwitchObserver(object : RMSwitch.RMSwitchObserver {
            override fun onCheckStateChange(rms: RMSwitch, checked: Boolean) {
                model.onDetailVendorSwitchToggled(checked)
                consentStatusTextView.text = if (checked) model.vendorOnLabel else model.vendorOffLabel
            }
        })

        consentTitleTextView.text = model.vendorConsentLabel

        consentContainer.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                // While the container is focused, both texts take the background colour; on focus
                // loss they return to the button text colour.
                if (hasFocus) {
                    consentTitleTextView.setTextColor(ContextCompat.getColor(rootView.context, R.color.didomi_tv_background_a))
                    consentStatusTextView.setTextColor(ContextCompat.getColor(rootView.context, R.color.didomi_tv_background_a))
                } else {
                    consentTitleTextView.setTextColor(ContextCompat.getColor(rootView.context, R.color.didomi_tv_button_text))
                    consentStatusTextView.setTextColor(ContextCompat.getColor(rootView.context, R.color.didomi_tv_button_text))
                }
            }
        }

        consentContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Selecting the container forwards the click to the switch, so the switch's own
                // click handling runs.
                consentSwitchView.callOnClick()
            }
        })
    }
}
