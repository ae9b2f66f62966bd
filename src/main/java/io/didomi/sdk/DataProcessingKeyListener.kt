/*
 * Turns D-pad keys on a data processing row into navigation. Left on key down reports
 * onItemLeftClicked, and right on key up opens the item's details through onItemClicked. The view
 * model's canGoToDetails flag gates the right press: a left press clears it, and releasing up,
 * down or a blocked right press sets it again.
 */
package io.didomi.sdk

import android.view.KeyEvent
import android.view.View
import io.didomi.sdk.models.DataProcessing
import io.didomi.sdk.purpose.TVOnRecyclerItemListener
import io.didomi.sdk.purpose.TVPurposesViewModel

internal class DataProcessingKeyListener(
    private val model: TVPurposesViewModel,
    private val listener: TVOnRecyclerItemListener<DataProcessing>?,
    private val dataProcessing: DataProcessing
) : View.OnKeyListener {

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (event.action == KeyEvent.ACTION_UP) {
                model.canGoToDetails = true
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.action == KeyEvent.ACTION_UP) {
                model.canGoToDetails = true
            }
        }

        // This runs on key down only, so onItemLeftClicked fires once per press, and
        // it disarms the next right press.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) {
            model.canGoToDetails = false
            listener?.onItemLeftClicked()
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.action == KeyEvent.ACTION_UP) {
                if (model.canGoToDetails) {
                    listener?.onItemClicked(dataProcessing)
                    // The event is consumed only when details open; every other path returns
                    // false.
                    return true
                } else {
                    // A blocked right release re-arms the flag, so only one right press is
                    // swallowed after a left press.
                    model.canGoToDetails = true
                }
            }
        }
        return false
    }
}
