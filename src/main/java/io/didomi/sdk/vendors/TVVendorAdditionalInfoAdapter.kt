/*
 * Feeds a RecyclerView with a fixed three-row detail page for one legal type of the selected
 * vendor: a header, a title/description row and a legal text row. updateRecyclerItems rebuilds the
 * backing list from the model. Each row's view type is derived from its item class, and
 * onCreateViewHolder and onBindViewHolder rely on that type to create and fill the matching
 * holder.
 */
package io.didomi.sdk.vendors

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.adapters.TVReadMoreRecyclerItem
import io.didomi.sdk.ui.tvviewholders.HeaderViewHolder
import io.didomi.sdk.ui.tvviewholders.LegalDescriptionViewHolder
import io.didomi.sdk.ui.tvviewholders.TitleDescriptionViewHolder

internal class TVVendorAdditionalInfoAdapter(
    private val model: TVVendorsViewModel,
    private val legalType: VendorLegalType
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter owns this list and rebuilds it in place, so every position lookup reads the
     * current contents.
     */
    private val recyclerItems: MutableList<TVReadMoreRecyclerItem> = mutableListOf()

    init {
        // Running in init makes the adapter report its three items from construction on.
        updateRecyclerItems()

        // Specify that all views will have a unique (given) ID.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = recyclerItems.size

    override fun getItemId(position: Int): Long {
        // The stable ID is the hash of the item's id, so two items whose ids hash alike would
        // share an ID.
        return recyclerItems[position].id.hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return when (recyclerItems[position]) {
            is TVReadMoreRecyclerItem.TitleDescriptionItem -> TVReadMoreRecyclerItem.ITEM_VIEW_TYPE_TITLE_DESCRIPTION
            is TVReadMoreRecyclerItem.TextItem -> TVReadMoreRecyclerItem.ITEM_VIEW_TYPE_TEXT
            is TVReadMoreRecyclerItem.HeaderItem -> TVReadMoreRecyclerItem.ITEM_VIEW_TYPE_HEADER
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder type follows from getItemViewType, so a LegalDescriptionViewHolder only ever
        // sits at a TextItem position and the cast holds; header holders receive no bind call.
        if (holder is LegalDescriptionViewHolder) {
            val item = recyclerItems[position] as TVReadMoreRecyclerItem.TextItem
            holder.bind(item.text)
        } else if (holder is TitleDescriptionViewHolder) {
            val item = recyclerItems[position] as TVReadMoreRecyclerItem.TitleDescriptionItem
            holder.bind(item.title, item.description)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TVReadMoreRecyclerItem.ITEM_VIEW_TYPE_TITLE_DESCRIPTION -> {
                TitleDescriptionViewHolder.from(parent)
            }
            TVReadMoreRecyclerItem.ITEM_VIEW_TYPE_TEXT -> {
                LegalDescriptionViewHolder.from(parent)
            }
            TVReadMoreRecyclerItem.ITEM_VIEW_TYPE_HEADER -> {
                HeaderViewHolder.from(parent)
            }
            else -> {
                throw ClassCastException("Unknown viewType $viewType")
            }
        }
    }

    fun updateRecyclerItems() {
        recyclerItems.clear()
        recyclerItems.add(TVReadMoreRecyclerItem.HeaderItem())
        recyclerItems.add(
            TVReadMoreRecyclerItem.TitleDescriptionItem(
                model.selectedVendor?.value?.name ?: "",
                model.getLegalSubtitleText(legalType)
            )
        )
        recyclerItems.add(
            TVReadMoreRecyclerItem.TextItem(
                model.getLegalDescriptionText(legalType)
            )
        )
    }
}
