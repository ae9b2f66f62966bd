/*
 * Passes its fixed menu item to an optional callback on each click; with a null callback, clicks
 * do nothing.
 */
package fr.synonia.auth.ui.profile.viewholder

import android.view.View
import fr.synonia.auth.ui.profile.ProfileMenuItem

internal class MenuItemClickListener(
    private val function: ((ProfileMenuItem) -> Unit)?,
    private val item: ProfileMenuItem
) :
    View.OnClickListener {

    override fun onClick(view: View) {
        function?.invoke(item)
    }
}
