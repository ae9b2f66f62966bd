/*
 * Skips to the next track once login completes, only if stored settings show a logged-in user; the
 * Boolean argument is ignored.
 */
package fr.synonia.nrj.fragments

import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.player.NRJPlayer
import fr.synonia.nrj.utils.SharedUtils

object NextTrackCallback : (Boolean?) -> Unit {

    override fun invoke(isLoggedIn: Boolean?) {
        if (SharedUtils.getInstance(BaseApplication.context).isLoggedIn) {
            NRJPlayer.getInstance().skipToNext()
        }
    }
}
