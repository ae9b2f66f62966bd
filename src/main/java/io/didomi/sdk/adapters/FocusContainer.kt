/*
 * A FrameLayout that keeps focus on the focused view when navigating down or up, and defers to the
 * default focus search for other directions or when nothing is focused.
 */
package io.didomi.sdk.adapters

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

internal class FocusContainer(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    override fun focusSearch(focused: View?, direction: Int): View? {
        return when {
            // Returning the focused view itself cancels the move down.
            direction == View.FOCUS_DOWN && focused != null -> {
                focused
            }
            direction == View.FOCUS_UP && focused != null -> {
                // Keep the focus on the current view instead of moving it up
                focused
            }
            else -> super.focusSearch(focused, direction)
        }
    }
}
