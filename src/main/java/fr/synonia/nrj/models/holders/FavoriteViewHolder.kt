/*
 * Binds a Favorite web radio to a RecyclerView row. It compares the radio with NRJPlayer's current
 * media and playing state to decide whether to show an animated, tinted equalizer. It loads the
 * radio logo with Picasso and shows a claim text. It fills the artist and title from the playlist
 * metadata that MetadatasWorker holds for that radio id. The equalizer drawable is created once
 * per holder and reused on every bind, so each bind must explicitly start or stop it.
 */
package fr.synonia.nrj.models.holders

import android.graphics.PorterDuff
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.R
import fr.synonia.nrj.models.Favorite
import fr.synonia.nrj.models.WebRadios
import fr.synonia.nrj.player.NRJPlayer
import fr.synonia.nrj.services.player.MetadatasWorker
import fr.synonia.nrj.utils.DrawableUtils
import fr.synonia.nrj.utils.PicassoUtils

import kotlinx.android.extensions.LayoutContainer

class FavoriteViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Each holder has its own drawable instance, so starting or tinting it for one row does not
     * affect the other rows.
     */
    private val equalizerAnimationDrawable: AnimationDrawable =
        DrawableUtils.getEqualizeAnimationDrawable()

    /**
     * The drawable is attached to the view only once, here, and bind only toggles its animation
     * and visibility.
     */
    init {
        containerView.findViewById<ImageView>(R.id.favoriteEqualizer).setImageDrawable(equalizerAnimationDrawable)
    }

    fun bind(fav: Favorite) {
        val nrjPlayer = NRJPlayer.getInstance()
        val mediaPlayed = nrjPlayer.currentMedia
        val webRadio = fav.webradio
        // The equalizer shows only when three things are true: the current media is a WebRadios,
        // its radioId matches this favorite, and playingState equals 3.
        if (mediaPlayed is WebRadios && (mediaPlayed).radioId == webRadio.radioId && NRJPlayer.getInstance().playingState == 3) {
            // A color of -1 is treated as unset, so the tint falls back to
            // BaseApplication.defaultColor.
            if (webRadio.color != -1) {
                equalizerAnimationDrawable.setColorFilter(webRadio.color, PorterDuff.Mode.SRC_ATOP)
            } else {
                equalizerAnimationDrawable.setColorFilter(BaseApplication.defaultColor, PorterDuff.Mode.SRC_ATOP)
            }
            equalizerAnimationDrawable.start()
            containerView.findViewById<ImageView>(R.id.favoriteEqualizer).visibility = View.VISIBLE
        } else {
            // Recycled holders keep their drawable, so the animation is stopped whenever this row
            // is not the one playing.
            equalizerAnimationDrawable.stop()
            containerView.findViewById<ImageView>(R.id.favoriteEqualizer).visibility = View.GONE
        }

        val radioUrl: String = BaseApplication.getRadioPicsurl(webRadio.logo)

        PicassoUtils.with(BaseApplication.context).load(radioUrl)
            .into(containerView.findViewById<ImageView>(R.id.favoriteRadioImageView))
        // A null or empty geoClaim falls back to claim.
        containerView.findViewById<TextView>(R.id.favoriteClaim).text =
            if (webRadio.geoClaim != null && !webRadio.geoClaim.isEmpty()) webRadio.geoClaim else webRadio.claim

        val metaList = MetadatasWorker.getPlaylistForRadioId(webRadio.radioId)

        val mediaMetaData = metaList?.currentMetadata
        // Artist and title are written only when the playlist and its currentMetadata both exist.
        mediaMetaData?.let {
            containerView.findViewById<TextView>(R.id.favoriteArtist).text = mediaMetaData.artistName
            containerView.findViewById<TextView>(R.id.favoriteTitle).text = mediaMetaData.title
        }

    }
}
