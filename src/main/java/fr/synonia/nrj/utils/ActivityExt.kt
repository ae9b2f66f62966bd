/*
 * Reads the platform status bar height in pixels, or 0 when the system dimension is not found.
 */
package fr.synonia.nrj.utils

import android.app.Activity

val Activity.statusBarHeight: Int get() {
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        resources.getDimensionPixelSize(resourceId)
    } else {
        0
    }
}
