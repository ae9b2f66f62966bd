/*
 * Switch observer for a vendor row. It reports each state change to the optional list listener and
 * then notifies the model. With no listener, neither call happens.
 */
package io.didomi.sdk

import io.didomi.sdk.purpose.TVOnRecyclerItemListener
import io.didomi.sdk.switchlibrary.RMSwitch
import io.didomi.sdk.vendors.TVVendorsViewModel

internal class VendorSwitchObserver(
    private val listener: TVOnRecyclerItemListener<Vendor>?,
    private val vendor: Vendor,
    private val model: TVVendorsViewModel
) : RMSwitch.RMSwitchObserver {
    override fun onCheckStateChange(rmSwitch: RMSwitch?, isChecked: Boolean) {
        listener?.run {
            onItemToggled(vendor, isChecked)
            model.onVendorSwitchWasToggled()
        }
    }
}
