/*
 * Runs the given callback when D-pad right is released and always returns false, so the event is
 * never consumed.
 */
package io.didomi.sdk

import android.view.KeyEvent
import android.view.View

internal class TitleArrowKeyListener(private val callback: () -> Unit) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_UP) {
            callback()
        }

        return false
    }
}
