/*
 * Handles a next-song click: it tags the click for analytics under the radio's name and current
 * track, then tells the shared player to advance.
 */
package fr.synonia.nrj.fragments

import android.view.View
import fr.synonia.nrj.R
import fr.synonia.nrj.analytics.Tag
import fr.synonia.nrj.models.WebRadios
import fr.synonia.nrj.player.NRJPlayer

internal class NextSongClickListener(private val radios: WebRadios) : View.OnClickListener {
    override fun onClick(view: View) {
        val currentMetaData = NRJPlayer.getInstance().currentMetaData
        Tag.create().setLevel2(R.integer.NRJLevelWall).setChapter(R.string.NRJClickActionNextSong)
            .setSubChapter(radios.name)
            .sendClick(if (currentMetaData != null) currentMetaData.title else "unknown")
        NRJPlayer.getInstance().next()
    }

}
