/*
 * Lists media items with artist, title and an optional album image. updateList diffs the old list
 * against the new one with ListeningCallback, swaps the reference and then dispatches the changes.
 */
package fr.synonia.nrj.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import fr.synonia.nrj.R
import fr.synonia.nrj.models.MediaItem
import fr.synonia.nrj.utils.PicassoUtils

import kotlinx.android.synthetic.main.listitem_listening.view.*

class ListeningAdapter(private var items: ArrayList<MediaItem>) : RecyclerView.Adapter<ListeningAdapter.ViewHolder>() {

    override fun getItemCount() = items.size

    fun updateList(newMedias:ArrayList<MediaItem>){
        val result = DiffUtil.calculateDiff(ListeningCallback(items,newMedias))
        // The swap happens before dispatch, so the positions the dispatch reports and the binds
        // that follow refer to the new list.
        items = newMedias
        result.dispatchUpdatesTo(this@ListeningAdapter)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_listening,parent,false))
    }

    class ViewHolder(itemV:View): RecyclerView.ViewHolder(itemV){

        fun bind(item:MediaItem) = with(itemView){

            // An empty URL hides the image view; a non-empty one shows it again, undoing a hide
            // left over from a recycled row.
            if(item.albumImageUrl.isNotEmpty()){
                listeningMusicImageView.visibility = View.VISIBLE
                PicassoUtils.with(context).load(item.albumImageUrl).fit().centerInside().noFade().into(listeningMusicImageView)
            }else{
                listeningMusicImageView.visibility = View.GONE
            }

            listeningArtistTextView.text = item.artist
            listeningTitleTextView.text = item.title
        }
    }
}
