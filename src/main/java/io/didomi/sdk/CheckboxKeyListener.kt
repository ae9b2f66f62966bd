/*
 * Forwards a released D-pad right key to onLegIntClicked on the optional listener and ignores key
 * down and all other keys.
 */
package io.didomi.sdk

import android.view.KeyEvent
import android.view.View
import io.didomi.sdk.vendors.TVOnVendorDetailListener

internal class CheckboxKeyListener(private val listener: TVOnVendorDetailListener?) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_UP) {
            listener?.onLegIntClicked()
        }

        // False leaves the event unconsumed, so the view's default key handling still runs.
        return false
    }
}
