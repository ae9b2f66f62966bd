/*
 * Runs an optional callback on each click; with a null callback, clicks do nothing.
 */
package fr.synonia.auth.ui.profile.viewholder

import android.view.View

internal class DeleteAccountClickListener(
    private val function: (() -> Unit)?
) :
    View.OnClickListener {

    override fun onClick(view: View) {
        function?.invoke()
    }
}
