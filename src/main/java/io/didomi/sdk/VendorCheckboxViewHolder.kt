/*
 * Binds the legitimate interest checkbox row of the TV vendor detail screen. The checkbox starts
 * from the selected vendor's state in the view model, each click goes back to the model, and the
 * status label follows the checkbox.
 */
package io.didomi.sdk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.didomi.sdk.ui.tvviewholders.CheckboxViewHolder
import io.didomi.sdk.vendors.TVOnVendorDetailListener
import io.didomi.sdk.vendors.TVVendorsViewModel

class VendorCheckboxViewHolder(
    rootView: View,
    focusListener: OnFocusRecyclerViewListener
) : CheckboxViewHolder(rootView, focusListener) {

    fun bind(model: TVVendorsViewModel, vendorDetailListener: TVOnVendorDetailListener?) {

        val legIntValue = model.selectedVendorLegIntState.value
        // When the state is null, the checkbox keeps whatever checked value the reused view
        // already had.
        if (legIntValue != null) {
            // State 2 means the legitimate interest is disabled
            legIntCheckbox.isChecked = legIntValue != 2
        }

        legIntCheckbox.setOnClickListener {
            // The handler flips the checkbox itself, then reports the new value to the model and
            // switches the status label to match.
            legIntCheckbox.isChecked = !legIntCheckbox.isChecked
            model.onLegIntSwitchToggled(legIntCheckbox.isChecked)
            statusTextView.text = if (legIntCheckbox.isChecked) {
                model.vendorLegIntOnLabel
            } else {
                model.vendorLegIntOffLabel
            }
        }
        titleView.text = model.legitimateInterestDataProcessingTitle
        // The first label reflects the checkbox after the state above is applied. For example,
        // state 2 gives an unchecked box and vendorLegIntOffLabel.
        statusTextView.text = if (legIntCheckbox.isChecked) {
            model.vendorLegIntOnLabel
        } else {
            model.vendorLegIntOffLabel
        }

        rootView.setOnKeyListener(CheckboxKeyListener(vendorDetailListener))
    }

    companion object {
        fun from(parent: ViewGroup, focusListener: OnFocusRecyclerViewListener): VendorCheckboxViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tv_checkbox, parent, false)

            return VendorCheckboxViewHolder(view, focusListener)
        }
    }
}
