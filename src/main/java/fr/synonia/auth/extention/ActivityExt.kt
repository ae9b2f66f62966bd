/*
 * Sizes an activity window like a dialog and locks non-tablets to portrait. The width is 480
 * passed through toPx, and the height is a fraction of the screen height.
 */
package fr.synonia.auth.extention

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import fr.synonia.auth.R

internal fun Activity.setDialogView() {
    val displayMetrics = resources.displayMetrics

    var width  = (480).toPx()
    var height = (displayMetrics.heightPixels * 0.9).toInt()

    // Only the height changes with orientation: 90% in landscape and 60% in portrait, so a 2000 px
    // tall screen gives 1200 in portrait.
    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        width  = (480).toPx()
        height = (displayMetrics.heightPixels * 0.6).toInt()
    }

    window.setLayout(width, height)
}

internal fun Activity.setupOrientation() {
    if (!resources.getBoolean(R.bool.is_tablet)) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
