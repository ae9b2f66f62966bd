/*
 * Binds the consent switch row of the TV vendor detail screen. The switch starts from the selected
 * vendor's consent state, and each toggle is sent to the model and refreshes the status text. A
 * released D-pad right key is routed to the detail listener.
 */
package io.didomi.sdk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.didomi.sdk.switchlibrary.RMSwitch
import io.didomi.sdk.ui.tvviewholders.SwitchViewHolder
import io.didomi.sdk.vendors.TVOnVendorDetailListener
import io.didomi.sdk.vendors.TVVendorsViewModel

class VendorConsentViewHolder(
    rootView: View,
    focusListener: OnFocusRecyclerViewListener
) : SwitchViewHolder(rootView, focusListener) {

    val rootView: View = rootView

    fun bind(
        model: TVVendorsViewModel,
        vendorDetailListener: TVOnVendorDetailListener?
    ) {
        titleView.text = model.consentDataProcessingTitle
        val consentState = model.selectedVendorConsentState.value
        // Observers are removed before the initial state is set and the new one is added after it.
        // Setting isChecked here therefore reaches no observer, including one left from an earlier
        // bind.
        switchViewConsent.removeSwitchObservers()
        // State 2 means the consent is enabled
        switchViewConsent.isChecked = consentState == 2

        switchViewConsent.addSwitchObserver(
            object : RMSwitch.RMSwitchObserver {
                override fun onCheckStateChange(rmSwitch: RMSwitch?, isChecked: Boolean) {
                    model.onDetailVendorSwitchToggled(isChecked)
                    statusTextView.text = VendorsAdapterUtils.textConsentFromSwitchState(isChecked, model)
                }
            }
        )

        statusTextView.text = VendorsAdapterUtils.textConsentFromSwitchState(switchViewConsent.isChecked, model)

        rootView.setOnKeyListener(ConsentKeyListener(vendorDetailListener))
    }

    companion object {
        fun from(parent: ViewGroup, focusListener: OnFocusRecyclerViewListener): VendorConsentViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tv_purpose, parent, false)

            return VendorConsentViewHolder(view, focusListener)
        }
    }
}
