/*
 * Reports D-pad left key-down presses on the bulk vendor row to the optional listener and never
 * consumes the event, so default focus handling still runs.
 */
package io.didomi.sdk

import android.view.KeyEvent
import android.view.View
import io.didomi.sdk.purpose.TVOnRecyclerItemListener

internal class BulkVendorKeyListener(
    private val listener: TVOnRecyclerItemListener<Vendor>?
) : View.OnKeyListener {

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) {
            listener?.onItemLeftClicked()
        }
        return false
    }
}
