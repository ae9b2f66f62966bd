/*
 * Feeds a RecyclerView grid of podcasts, optionally headed by one geolocated podcast with its own
 * layout. updateItems builds the backing list and records that podcast, getItemViewType picks the
 * layout from the record, and the create and bind overrides inflate and fill the matching holder.
 * Every row sends a tap to clickListener with its Podcast.
 */
package fr.synonia.nrj.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import fr.synonia.nrj.R
import fr.synonia.nrj.models.Podcast
import fr.synonia.nrj.models.holders.GeoPodcastViewHolder
import fr.synonia.nrj.models.holders.PodcastViewHolder

class PodcastsAdapter(val clickListener: (Podcast) -> Unit) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * Null until the first updateItems call; getItemCount reports 0 until then, so neither bind
     * method, which both use !! on it, runs before it is set.
     */
    private var items: ArrayList<Podcast>? = null
    /**
     * Non-null only when the last updateItems got a geolocated podcast with a title; that podcast
     * is then also the first element of items.
     */
    private var geoPodcast: Podcast? = null

    // View type of the geolocated podcast shown at position 0
    val GEOPODCAST_VIEWHOLDER = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return if (viewType == GEOPODCAST_VIEWHOLDER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.griditem_geopodcasts, parent, false)
            GeoPodcastViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.griditem_podcasts, parent, false)
            PodcastViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with a titled geolocated podcast and three others, position 0 yields -1 and
        // positions 1 to 3 yield 1; without one, every position yields 1.
        return if (geoPodcast != null && position == 0) {
            GEOPODCAST_VIEWHOLDER
        } else {
            1
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == GEOPODCAST_VIEWHOLDER) {
            bindGeoPodcastViewHolder(holder as GeoPodcastViewHolder, position)
        } else {
            bindPodcastViewHolder(holder as PodcastViewHolder, position)
        }
    }

    private fun bindPodcastViewHolder(holder: PodcastViewHolder, position: Int) {
        val podcast = items!![position]
        holder.itemView.setOnClickListener {
            clickListener.invoke(podcast)
        }
        holder.bind(podcast)
    }

    private fun bindGeoPodcastViewHolder(holder: GeoPodcastViewHolder, position: Int) {
        // Only reached for position 0, which is where updateItems placed the geolocated podcast.
        val podcast = items!![position]
        holder.itemView.setOnClickListener {
            clickListener.invoke(podcast)
        }
        holder.bind(podcast)
    }

    fun updateItems(podcasts: ArrayList<Podcast>, geoPodcast: Podcast?) {
        // Clearing geoPodcast here means an update without one drops the header row.
        items = ArrayList()
        this.geoPodcast = null
        // A geolocated podcast with a null title is ignored. Otherwise it is inserted at the front
        // of the caller's own podcasts list, which this call changes, before that list is copied
        // into items.
        geoPodcast?.title?.let {
            this.geoPodcast = geoPodcast
            podcasts.add(0, geoPodcast)
        }
        items?.addAll(podcasts)
        notifyDataSetChanged()
    }
}
