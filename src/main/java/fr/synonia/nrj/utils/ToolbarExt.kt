/*
 * Finds the first direct child of a Toolbar that is a TextView, returning null when there is none.
 */
package fr.synonia.nrj.utils

import android.widget.TextView
import androidx.appcompat.widget.Toolbar

fun Toolbar.getTitleAsTextView(): TextView? {
    for (position in 0..this.childCount) {
        val child = this.getChildAt(position)
        if (child is TextView) {
            return child
        }
    }
    return null
}
