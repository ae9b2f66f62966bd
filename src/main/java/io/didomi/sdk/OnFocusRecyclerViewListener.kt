package io.didomi.sdk

import android.view.View

/**
 * Listener interface used for getting notified when something is focused.
 */
interface OnFocusRecyclerViewListener {
    /**
     * Receives the focused view together with its position in the list.
     */
    fun onFocus(view: View, position: Int)
}
