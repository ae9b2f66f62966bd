/*
 * Binds a Podcast to a row that shows an unread-episode count and a picture. The count is the
 * items count minus the read-episode count, and the badge is hidden when that count is null. The
 * picture is loaded with Picasso, resized to 500 by 500 and center-cropped.
 */
package fr.synonia.nrj.models.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import fr.synonia.nrj.R
import fr.synonia.nrj.models.Podcast
import fr.synonia.nrj.utils.PicassoUtils

import kotlinx.android.extensions.LayoutContainer

class PodcastViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun bind(podcast: Podcast) {
        val total = podcast.getItems_count()
        // Hidden with INVISIBLE, so the badge still takes up its space in the layout.
        if (total == null) {
            containerView.findViewById<TextView>(R.id.podcastsNumUnreadTextView).visibility = View.INVISIBLE
        } else {
            containerView.findViewById<TextView>(R.id.podcastsNumUnreadTextView).visibility = View.VISIBLE
            // For example, 20 items with 3 read episodes shows "17".
            containerView.findViewById<TextView>(R.id.podcastsNumUnreadTextView).text =
                (total!! - podcast.getReadedEpisodes()).toString()
        }
        // Resizing to 500 by 500 and then center-cropping fills the square and trims whatever goes
        // past the edges.
        PicassoUtils.with(itemView.context)
            .load(podcast.getPicture()).resize(500, 500).centerCrop().into(containerView.findViewById<ImageView>(R.id.podcastsImageView))
    }

}
