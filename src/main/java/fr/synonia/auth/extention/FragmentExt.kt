package fr.synonia.auth.extention

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * The activity the fragment is attached to, null once it is detached.
 */
internal val Fragment.lifecycleActivity: FragmentActivity?
    get() = activity

/**
 * Hides the soft keyboard shown for the window of view.
 */
internal fun Fragment.hideKeyboardFrom(view: View) {
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
}
