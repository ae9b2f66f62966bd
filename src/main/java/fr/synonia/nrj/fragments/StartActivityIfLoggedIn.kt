/*
 * Callback that starts the intent for a result from the home fragment and then stops playback, but
 * only once stored settings show a logged-in user and the video has a title.
 */
package fr.synonia.nrj.fragments

import android.content.Intent
import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.models.Video
import fr.synonia.nrj.player.NRJPlayer
import fr.synonia.nrj.utils.SharedUtils

internal class StartActivityIfLoggedIn(private val video: Video, private val intent: Intent, private val fragment: HomeFragment) : (Boolean?) -> Unit {
    override fun invoke(isLogged: Boolean?) {
        val sharedUtils: SharedUtils = SharedUtils.getInstance(BaseApplication.context)
        if (sharedUtils.isLoggedIn && null != video.title) {
            fragment.startActivityForResult(intent, 787)
            NRJPlayer.getInstance().stop()
        }
    }
}
