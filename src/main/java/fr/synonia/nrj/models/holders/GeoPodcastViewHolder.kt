/*
 * Binds a Podcast to a row that shows an unread-episode count and the podcast banner. The count is
 * the items count minus the read-episode count. When the items count is null, the badge is hidden.
 * The banner is loaded with Picasso.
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

class GeoPodcastViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun bind(podcast: Podcast) {
        val total = podcast.getItems_count()
        if (total == null) {
            // INVISIBLE rather than GONE keeps the badge's layout space, so the row does not
            // shift.
            containerView.findViewById<TextView>(R.id.podcastsNumUnreadTextView).visibility = View.INVISIBLE
        } else {
            containerView.findViewById<TextView>(R.id.podcastsNumUnreadTextView).visibility = View.VISIBLE
            // For example, 12 items with 5 read episodes shows "7".
            containerView.findViewById<TextView>(R.id.podcastsNumUnreadTextView).text =
                (total!! - podcast.getReadedEpisodes()).toString()
        }
        PicassoUtils.with(itemView.context).load(podcast.getBanner())
            .into(containerView.findViewById<ImageView>(R.id.podcastsImageView))
    }

}
