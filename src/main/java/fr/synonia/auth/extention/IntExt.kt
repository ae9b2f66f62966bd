package fr.synonia.auth.extention

import android.content.res.Resources

/**
 * Converts this many dp into pixels of the screen.
 */
internal fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
