/*
 * Handles D-pad keys on a vendor list row. Releasing up or down sets canGoToDetails, pressing left
 * calls onItemLeftClicked, and releasing right opens the vendor's details only if canGoToDetails
 * is already set.
 */
package io.didomi.sdk

import android.view.KeyEvent
import android.view.View
import io.didomi.sdk.purpose.TVOnRecyclerItemListener
import io.didomi.sdk.vendors.TVVendorsViewModel

internal class VendorKeyListener(
    private val model: TVVendorsViewModel,
    private val listener: TVOnRecyclerItemListener<Vendor>?,
    private val vendor: Vendor
) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        if ((
                keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                    keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                ) &&
            event.action == KeyEvent.ACTION_UP
        ) {
            model.canGoToDetails = true
        }

        // This fires on key down only.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) {
            listener?.onItemLeftClicked()
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_UP) {
            // When the flag is set, the vendor is selected and its states are initialized before
            // onItemClicked, and the key is consumed. Otherwise the flag is only set, so the next
            // right release opens the details.
            return if (model.canGoToDetails) {
                model.setSelectedVendor(vendor)
                model.initializeSelectedVendorStates(vendor)
                listener?.onItemClicked(vendor)
                true
            } else {
                model.canGoToDetails = true
                false
            }
        }

        return false
    }
}
