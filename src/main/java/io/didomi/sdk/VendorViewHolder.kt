/*
 * Binds one vendor row of the TV vendor list. The row shows the vendor name, a consent switch only
 * when the model handles the vendor's state, a status label taken from the switch, and a key
 * listener for navigation and opening details.
 */
package io.didomi.sdk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.didomi.sdk.purpose.TVOnRecyclerItemListener
import io.didomi.sdk.ui.tvviewholders.SwitchViewHolder
import io.didomi.sdk.vendors.TVVendorsViewModel

class VendorViewHolder(
    rootView: View,
    focusListener: OnFocusRecyclerViewListener
) : SwitchViewHolder(rootView, focusListener) {

    val rootView: View = rootView

    // region Methods

    /**
     * Binds the data to the views.
     */
    fun bind(
        vendor: Vendor,
        isSwitchChecked: Boolean,
        vendorListener: TVOnRecyclerItemListener<Vendor>?,
        model: TVVendorsViewModel
    ) {
        // Set title
        titleView.text = vendor.name

        // Clearing observers before isSwitchChecked is applied stops a recycled holder's earlier
        // VendorSwitchObserver from reporting for this vendor.
        switchViewConsent.removeSwitchObservers()
        if (model.shouldHandleState(vendor)) {
            statusTextView.visibility = View.VISIBLE
            switchViewConsent.visibility = View.VISIBLE
            switchViewConsent.isChecked = isSwitchChecked
            switchViewConsent.addSwitchObserver(
                VendorSwitchObserver(vendorListener, vendor, model)
            )
        } else {
            // INVISIBLE keeps the switch's layout space, while GONE removes the status text, and
            // no observer is attached in this branch.
            switchViewConsent.visibility = View.INVISIBLE
            statusTextView.visibility = View.GONE
        }

        // This line runs in both branches, so a hidden switch still yields a label from its last
        // checked value, even though that label is GONE.
        statusTextView.text = VendorsAdapterUtils.textConsentFromSwitchState(switchViewConsent.isChecked, model)

        this.rootView.setOnKeyListener(
            VendorKeyListener(model, vendorListener, vendor)
        )
    }

    // endRegion

    companion object {

        // region Methods

        fun from(parent: ViewGroup, focusListener: OnFocusRecyclerViewListener): VendorViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tv_purpose, parent, false)

            return VendorViewHolder(view, focusListener)
        }

        // endRegion
    }
}
