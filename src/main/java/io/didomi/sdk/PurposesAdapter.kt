/*
 * Feeds a RecyclerView of purposes and purpose categories from a list of display items whose
 * status comes from the view model. updateRecyclerItems supplies the list and recomputes every
 * status, and updatePurposeListItem refreshes one entry and redraws it with its id as payload.
 * Each row is bound with the shared toggle listener, the idPositions map and the view model; the
 * callbacks go to every created holder.
 */
package io.didomi.sdk

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.adapters.DisplayItem.PurposeDisplayItem
import io.didomi.sdk.adapters.DisplayItem.PurposeItemType
import io.didomi.sdk.purpose.OnPurposeToggleListener
import io.didomi.sdk.purpose.PurposesViewModel
import io.didomi.sdk.ui.viewholders.PurposeItemViewHolder

internal class PurposesAdapter(
    private val viewModel: PurposesViewModel,
    private val callbacks: PurposesCallback
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var toggleListener: OnPurposeToggleListener? = null

    /**
     * Must be set through updateRecyclerItems before the RecyclerView asks for the count or a
     * binding, or access throws.
     */
    private lateinit var displayItems: List<PurposeDisplayItem>
    /**
     * One map shared by every bound holder, handed to each bind call.
     */
    private val idPositions = SparseIntArray()

    init {
        // Stable ids come from getItemId, which hashes each item's string id.
        setHasStableIds(true)
    }

    private fun refreshAllStatuses() {
        displayItems.forEach {
            updateItemStatus(it)
        }
    }

    private fun updateItemStatus(item: PurposeDisplayItem) {
        // Any type other than Purpose is looked up as a category.
        if (item.type == PurposeItemType.Purpose) {
            item.status = viewModel.getPurposeSwitchStatus(item.id)
        } else {
            item.status = viewModel.getCategorySwitchStatus(item.id)
        }
    }

    override fun getItemCount(): Int {
        return displayItems.size
    }

    override fun getItemId(position: Int): Long {
        return displayItems[position].id.hashCode().toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = displayItems[position]

        (holder as? PurposeItemViewHolder)?.bind(
            position,
            item,
            idPositions,
            toggleListener,
            viewModel.shouldAddRoomForIcon,
            viewModel
        )
    }

    /**
     * viewType is ignored: every row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_purpose, parent, false)
        return PurposeItemViewHolder(view, callbacks)
    }

    fun setOnPurposeToggleListener(listener: OnPurposeToggleListener?) {
        this.toggleListener = listener
    }

    /**
     * Only the first item with the given id is refreshed. An unknown id does nothing.
     */
    fun updatePurposeListItem(id: String) {

        val item = displayItems.firstOrNull { it.id == id }
        item?.let {
            updateItemStatus(item)
            val itemPosition = displayItems.indexOf(item)
            if (itemPosition >= 0) {
                notifyItemChanged(itemPosition, id)
            }
        }
    }

    /**
     * Replaces the list and recomputes statuses, but sends no change notification itself, so the
     * caller must refresh the RecyclerView.
     */
    fun updateRecyclerItems(recyclerItems: List<PurposeDisplayItem>) {
        this.displayItems = recyclerItems
        refreshAllStatuses()
    }

    interface PurposesCallback {
        fun showDetails()
        fun showCategoryDetails()
    }
}
