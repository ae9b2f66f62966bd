/*
 * Shows favorites from the list passed in and keeps that list by reference, so its owner must call
 * a notify method after changing it. Each bind attaches fresh click and long-click handlers that
 * pass on the favorite at that position.
 */
package fr.synonia.nrj.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.synonia.nrj.R
import fr.synonia.nrj.models.Favorite
import fr.synonia.nrj.models.holders.FavoriteViewHolder

class FavoritesAdapter(private val items: ArrayList<Favorite>, val clickListener:(Favorite) -> Unit, val longClickListener:(Favorite)->Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private fun bindFavorite(holder: FavoriteViewHolder, position: Int) {
        val favorite = items[position]
        holder.itemView.setOnClickListener{clickListener.invoke(favorite)}
        // Returning true consumes the long press, so it does not also fire the plain click.
        holder.itemView.setOnLongClickListener{longClickListener.invoke(favorite);true}
        holder.bind(favorite)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        when(holder) {
            is FavoriteViewHolder -> {
                bindFavorite(holder, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FavoriteViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_favorites,parent,false))
    }
}
