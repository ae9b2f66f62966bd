/*
 * Shows a vertical list of videos, each row with genre, title, an age-rating badge and a
 * thumbnail, and reports taps by row index. onCreateViewHolder inflates one row layout and
 * ViewHolderOthers looks up its views once per inflated row; onBindViewHolder then fills them from
 * the Video at that position.
 */
package fr.synonia.nrj.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import fr.synonia.nrj.R
import fr.synonia.nrj.models.Video
import fr.synonia.nrj.utils.PicassoUtils

class VideosAdapter(myDataset: ArrayList<Video>, val listener: (Int) -> Unit) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * This is the same list object the caller passed in; it is not copied.
     */
    private var videos: ArrayList<Video> = myDataset

    override fun getItemCount(): Int {
        return videos.size
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val othersVH = holder as ViewHolderOthers
        // The listener receives the position captured at bind time, not the Video itself.
        othersVH.itemView.setOnClickListener {
            listener.invoke(position)
        }
        othersVH.videoType.text = videos[position].genre
        othersVH.videoContent.text = videos[position].title
        // Reset to visible first because a recycled row may still be hidden from an earlier video
        // whose csa was 0.
        othersVH.videoCsa.visibility = View.VISIBLE
        // Only these five csa values are handled; any other value leaves the badge visible with
        // whatever drawable the row already shows.
        when (videos[position].csa) {
            0 -> {
                othersVH.videoCsa.visibility = View.GONE
            }
            10 -> othersVH.videoCsa.setImageDrawable(ContextCompat.getDrawable(othersVH.itemView.context, R.drawable.ic_csa10))
            12 -> othersVH.videoCsa.setImageDrawable(ContextCompat.getDrawable(othersVH.itemView.context, R.drawable.ic_csa12))
            16 -> othersVH.videoCsa.setImageDrawable(ContextCompat.getDrawable(othersVH.itemView.context, R.drawable.ic_csa16))
            18 -> othersVH.videoCsa.setImageDrawable(ContextCompat.getDrawable(othersVH.itemView.context, R.drawable.ic_csa18))
        }
        PicassoUtils.with(othersVH.itemView.context).load(videos[position].thumbnail).into(othersVH.videoThumbnail)

    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.listitem_video_small_vertical, parent, false)
        return ViewHolderOthers(view)
    }

    class ViewHolderOthers(itemV: android.view.View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemV) {
        val videoType = itemV.findViewById<TextView>(R.id.video_type)
        val videoContent = itemV.findViewById<TextView>(R.id.video_content)
        val videoCsa = itemV.findViewById<ImageView>(R.id.csa_video)
        val videoThumbnail = itemV.findViewById<ImageView>(R.id.videoThumbnail)
    }
}
