/*
 * After login, opens the intent for a result and stops the player, only when settings show a
 * logged-in user and the video has a title.
 */
package fr.synonia.nrj.fragments

import android.content.Intent
import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.models.Video
import fr.synonia.nrj.player.NRJPlayer
import fr.synonia.nrj.utils.SharedUtils

class PlayAfterLoginCallback(private val video: Video, private val fragment: HomeFragment, private val intent: Intent) : (Boolean?) -> Unit {

    override fun invoke(isLoggedIn: Boolean?) {
        if (SharedUtils.getInstance(BaseApplication.context).isLoggedIn && video.title != null) {
            // The result returns to the fragment tagged with request code 787.
            fragment.startActivityForResult(intent, 787)
            NRJPlayer.getInstance().stop()
        }
    }
}
