/*
 * Shows a marketing notice dialog over the home fragment once login completes, but only when
 * stored settings report a logged-in user; the Boolean passed to invoke is not read. Any exception
 * from showing the dialog is swallowed.
 */
package fr.synonia.nrj.fragments

import com.afollestad.materialdialogs.MaterialDialog
import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.R
import fr.synonia.nrj.utils.SharedUtils

class MarketingDialogCallback(private val fragment: HomeFragment) : (Boolean?) -> Unit {

    override fun invoke(isLoggedIn: Boolean?) {
        if (SharedUtils.getInstance(BaseApplication.context).isLoggedIn) {
            val builder = MaterialDialog.Builder(fragment.requireContext())
            // Game mode, read from the activity's settings, picks the game-specific message text.
            val messageResId = if (SharedUtils.getInstance(fragment.activity).isGame)
                R.string.error_marketing_content_game
            else
                R.string.error_marketing_content
            builder.title(R.string.error_marketing_title)
                    .content(messageResId)
                    .positiveText(android.R.string.ok)
            try {
                builder.show()
            } catch (e: Exception) {
                // failures to show the dialog are ignored
            }
        }
    }
}
