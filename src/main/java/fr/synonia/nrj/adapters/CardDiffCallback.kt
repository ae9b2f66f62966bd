/*
 * Tells DiffUtil how card lists changed: two cards are the same item when their titles match, and
 * unchanged when they are equal, so an edited card with the same title is updated in place.
 */
package fr.synonia.nrj.adapters

import androidx.recyclerview.widget.DiffUtil

import fr.synonia.nrj.models.Card

class CardDiffCallback(val items:ArrayList<Card>,val cards:ArrayList<Card>) : DiffUtil.Callback() {
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int)
            = items[oldItemPosition] == cards[newItemPosition]

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int)
            = items[oldItemPosition].title == cards[newItemPosition].title

    override fun getNewListSize()
            = cards.size

    override fun getOldListSize()
            = items.size
}
