/*
 * Compares listening lists for DiffUtil: items match by title, and a matched item counts as
 * unchanged only when it equals its new version.
 */
package fr.synonia.nrj.adapters

import androidx.recyclerview.widget.DiffUtil

import fr.synonia.nrj.models.MediaItem

class ListeningCallback(val medias:ArrayList<MediaItem>, val newMedias:ArrayList<MediaItem>) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = medias[oldItemPosition].title == newMedias[newItemPosition].title

    override fun getNewListSize() = newMedias.size

    override fun getOldListSize() = medias.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = medias[oldItemPosition] == newMedias[newItemPosition]
}
