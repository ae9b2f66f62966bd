/*
 * Shares what the shared player is playing, choosing the share routine by the media's runtime
 * type; any type other than these three does nothing.
 */
package fr.synonia.nrj.fragments

import android.view.View
import fr.synonia.nrj.models.Mixtape
import fr.synonia.nrj.models.PodcastEpisode
import fr.synonia.nrj.models.WebRadios
import fr.synonia.nrj.player.NRJPlayer
import fr.synonia.nrj.services.player.MetadatasWorker
import fr.synonia.nrj.utils.ShareUtils

internal object ShareCurrentMediaListener : View.OnClickListener {

    override fun onClick(view: View) {
        val player = NRJPlayer.getInstance()
        val currentRadio = player.currentMedia
        if (currentRadio is Mixtape) {
            ShareUtils.shareMixtape(currentRadio)
        } else if (currentRadio is PodcastEpisode) {
            ShareUtils.sharePodcast(currentRadio)
        } else if (currentRadio is WebRadios) {
            val radiosId = currentRadio.radioId
            // A web radio is shared with the track its playlist reports as current, and that
            // playlist is looked up by radio id and the player's current slot.
            val playlist = MetadatasWorker.getPlaylistForRadioId(radiosId, NRJPlayer.getInstance().currentSlot)
            // Without a playlist, nothing is shared.
            if (playlist != null) {
                val currentMetadatas = playlist.currentMetadata
                ShareUtils.shareRadio(currentRadio, currentMetadatas)
            }
        }
    }
}
