package io.didomi.sdk.purpose

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.adapters.TVReadMoreRecyclerItem
import io.didomi.sdk.ui.tvviewholders.HeaderViewHolder
import io.didomi.sdk.ui.tvviewholders.LegalDescriptionViewHolder
import io.didomi.sdk.ui.tvviewholders.TitleDescriptionViewHolder

/**
 * Stand-in for the consent SDK's TV "read more" list of the selected purpose: a header, the
 * purpose name with the legal title, then its legal description.
 */
internal class TVPurposesAdditionalInfoAdapter(private val model: TVPurposesViewModel) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val recyclerItems: MutableList<TVReadMoreRecyclerItem> = mutableListOf()

    init {
        updateRecyclerItems()
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = recyclerItems.size

    override fun getItemId(position: Int): Long = recyclerItems[position].id.hashCode().toLong()

    override fun getItemViewType(position: Int): Int = when (recyclerItems[position]) {
        is TVReadMoreRecyclerItem.TitleDescriptionItem -> TVReadMoreRecyclerItem.ITEM_VIEW_TYPE_TITLE_DESCRIPTION
        is TVReadMoreRecyclerItem.TextItem -> TVReadMoreRecyclerItem.ITEM_VIEW_TYPE_TEXT
        is TVReadMoreRecyclerItem.HeaderItem -> TVReadMoreRecyclerItem.ITEM_VIEW_TYPE_HEADER
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = recyclerItems[position]
        if (holder is LegalDescriptionViewHolder && item is TVReadMoreRecyclerItem.TextItem) {
            holder.bind(item.text)
        } else if (holder is TitleDescriptionViewHolder && item is TVReadMoreRecyclerItem.TitleDescriptionItem) {
            holder.bind(item.title, item.description)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TVReadMoreRecyclerItem.ITEM_VIEW_TYPE_TITLE_DESCRIPTION -> TitleDescriptionViewHolder.from(parent)
        TVReadMoreRecyclerItem.ITEM_VIEW_TYPE_TEXT -> LegalDescriptionViewHolder.from(parent)
        else -> HeaderViewHolder.from(parent)
    }

    fun updateRecyclerItems() {
        recyclerItems.clear()
        recyclerItems.add(TVReadMoreRecyclerItem.HeaderItem())
        recyclerItems.add(
            TVReadMoreRecyclerItem.TitleDescriptionItem(
                model.getPurposeName(model.selectedPurpose.value),
                model.purposeLegalDescriptionLabel
            )
        )
        recyclerItems.add(TVReadMoreRecyclerItem.TextItem(model.purposeDescriptionLegal))
        notifyDataSetChanged()
    }
}
