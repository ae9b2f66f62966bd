/*
 * Forwards each bulk switch toggle to the optional listener, then stores the new state on the
 * BulkItem so a later bind restores it.
 */
package io.didomi.sdk

import io.didomi.sdk.adapters.BulkItem
import io.didomi.sdk.purpose.TVOnRecyclerItemListener
import io.didomi.sdk.switchlibrary.RMSwitch

internal class BulkVendorSwitchObserver(
    private val listener: TVOnRecyclerItemListener<Vendor>?,
    private val bulkItem: BulkItem
) : RMSwitch.RMSwitchObserver {
    override fun onCheckStateChange(rms: RMSwitch, checked: Boolean) {
        listener?.onBulkToggled(checked)
        bulkItem.isChecked = checked
    }
}
