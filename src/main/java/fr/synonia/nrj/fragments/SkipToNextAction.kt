/*
 * Callback that skips the player to the next item only if stored settings report a logged-in user;
 * its Boolean argument is ignored.
 */
package fr.synonia.nrj.fragments

import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.player.NRJPlayer
import fr.synonia.nrj.utils.SharedUtils

internal object SkipToNextAction : (Boolean?) -> Unit {
    override fun invoke(isLogged: Boolean?) {
        val sharedUtils: SharedUtils = SharedUtils.getInstance(BaseApplication.context)
        if (sharedUtils.isLoggedIn) {
            NRJPlayer.getInstance().skipToNext()
        }
    }
}
