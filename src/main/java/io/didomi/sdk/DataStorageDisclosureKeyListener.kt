/*
 * On a right D-pad release, records the disclosure's position in the view model's list, tells the
 * listener to open the disclosures screen and consumes the event. Every other key passes through.
 */
package io.didomi.sdk

import android.view.KeyEvent
import android.view.View
import io.didomi.sdk.models.DeviceStorageDisclosure
import io.didomi.sdk.vendors.DeviceStorageDisclosuresViewModel
import io.didomi.sdk.vendors.TVOnVendorDetailListener

internal class DataStorageDisclosureKeyListener(
    private val model: DeviceStorageDisclosuresViewModel,
    private val disclosure: DeviceStorageDisclosure,
    private val listener: TVOnVendorDetailListener?
) : View.OnKeyListener {

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.action == KeyEvent.ACTION_UP) {
                // Remember the selected position
                model.getDisclosuresList()?.indexOf(disclosure)?.let {
                    model.setSelectedIndex(it)
                }

                listener?.onDeviceStorageDisclosuresClicked()
                return true
            }
        }
        return false
    }
}
