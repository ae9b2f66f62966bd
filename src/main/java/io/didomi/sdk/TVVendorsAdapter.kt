/*
 * Feeds a TV RecyclerView with a flat list of typed rows built from a TVVendorsViewModel: top
 * filler, title, optional text, a quick-action section with a bulk switch, a vendors section, one
 * row per vendor and a bottom filler. buildItems creates that list, and the update methods redraw
 * only the affected rows without changing the list. Focus is tracked through
 * viewModel.focusedPosition, which the focus listener writes and onBindViewHolder reads. The
 * RecyclerView captured on attach is used to scroll toward the focused row.
 */
package io.didomi.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.adapters.BulkItem
import io.didomi.sdk.adapters.TVRecyclerItem
import io.didomi.sdk.purpose.TVOnRecyclerItemListener
import io.didomi.sdk.ui.tvviewholders.BottomSpaceFillerViewHolder
import io.didomi.sdk.ui.tvviewholders.SectionViewHolder
import io.didomi.sdk.ui.tvviewholders.TextViewHolderMedium
import io.didomi.sdk.ui.tvviewholders.TitleViewHolder
import io.didomi.sdk.ui.tvviewholders.TopSpaceFillerViewHolder
import io.didomi.sdk.utils.TextHelper
import io.didomi.sdk.vendors.TVVendorsViewModel

internal class TVVendorsAdapter(
    private val viewModel: TVVendorsViewModel,
    context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rebuilt in place by buildItems; positions in this list are the adapter positions used by
     * focusedPosition and by every notify call.
     */
    private var items: MutableList<TVRecyclerItem> = mutableListOf()

    /**
     * While false, binding never requests focus, so rows can be rebound without moving TV focus.
     */
    var shouldGainFocus = false
    private var vendorListener: TVOnRecyclerItemListener<Vendor>? = null
    /**
     * Stays null until onAttachedToRecyclerView runs; until then the focus listener's scroll does
     * nothing.
     */
    private var recyclerView: RecyclerView? = null

    init {
        buildItems(viewModel.allRequiredVendors)
        // Ids come from getItemId, so RecyclerView can match rows across notifyDataSetChanged.
        setHasStableIds(true)
    }

    private fun buildItems(list: List<Vendor>) {
        items.clear()
        items.add(TVRecyclerItem.TopSpaceFillerItem())
        items.add(TVRecyclerItem.TitleItem(viewModel.vendorsTitleLabel))

        // Links are stripped from the view model's HTML text; the text row is added only when
        // something non-blank remains, so every later row shifts by one when it is absent.
        val text = TextHelper.getHtmlWithoutLinks(viewModel.text.toString())
        if (text.isNotBlank())
            items.add(TVRecyclerItem.TextItem(text))

        items.add(TVRecyclerItem.SectionItem(viewModel.quickActionTitleLabel))
        val bulkItem = TVRecyclerItem.BulkItem(
            BulkItem(
                viewModel.allVendorsEnabled(),
                viewModel.quickActionTextLabel,
                viewModel.vendorOffLabel
            )
        )
        items.add(bulkItem)
        items.add(TVRecyclerItem.SectionItem(viewModel.vendorsSectionTitleLabel))
        items.addAll(list.map { TVRecyclerItem.VendorItem(it) })
        items.add(TVRecyclerItem.BottomSpaceFillerItem())

        // Position 0 is always the top filler, so a focusedPosition of 0 is moved to the bulk row:
        // position 4 when the text row exists, or 3 when it does not.
        if (viewModel.focusedPosition == 0) {
            val bulkItemPos = items.indexOf(bulkItem)

            if (bulkItemPos >= 0) {
                viewModel.focusedPosition = bulkItemPos
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // The item's id hash code is widened to Long.
        return items[position].id.hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is TVRecyclerItem.VendorItem -> TVRecyclerItem.ITEM_VIEW_TYPE_VENDOR
            is TVRecyclerItem.BulkItem -> TVRecyclerItem.ITEM_VIEW_TYPE_BULK
            is TVRecyclerItem.TextItem -> TVRecyclerItem.ITEM_VIEW_TYPE_TEXT
            is TVRecyclerItem.TitleItem -> TVRecyclerItem.ITEM_VIEW_TYPE_TITLE
            is TVRecyclerItem.SectionItem -> TVRecyclerItem.ITEM_VIEW_TYPE_SECTION
            is TVRecyclerItem.BottomSpaceFillerItem -> TVRecyclerItem.ITEM_VIEW_TYPE_BOTTOM_SPACE_FILLER
            is TVRecyclerItem.TopSpaceFillerItem -> TVRecyclerItem.ITEM_VIEW_TYPE_TOP_SPACE_FILLER
            else -> 0
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is VendorViewHolder -> {
                val item = items[position] as TVRecyclerItem.VendorItem
                val vendor = item.vendor
                val checked = viewModel.isVendorSwitchChecked(vendor)

                holder.bind(vendor, checked, vendorListener, viewModel)

                // Focus goes only to the row at the remembered position, and only while
                // shouldGainFocus is set, so a rebind can restore focus to the last focused
                // vendor.
                if (position == viewModel.focusedPosition && shouldGainFocus) {
                    holder.rootView.requestFocus()
                }
            }
            is BulkVendorViewHolder -> {
                val item = items[position] as TVRecyclerItem.BulkItem
                holder.bind(item.bulkItem, viewModel, vendorListener)

                if (position == viewModel.focusedPosition && shouldGainFocus) {
                    holder.rootView.requestFocus()
                }
            }
            is TextViewHolderMedium -> {
                val item = items[position] as TVRecyclerItem.TextItem
                holder.bind(item.text)
            }
            is TitleViewHolder -> {
                val item = items[position] as TVRecyclerItem.TitleItem
                holder.bind(item.title)
            }
            is SectionViewHolder -> {
                val item = items[position] as TVRecyclerItem.SectionItem
                holder.bind(item.sectionTitle)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TVRecyclerItem.ITEM_VIEW_TYPE_VENDOR -> {
                // Only vendor and bulk rows receive the focus listener, so only they update
                // focusedPosition and trigger scrolling.
                VendorViewHolder.from(parent, focusListener)
            }
            TVRecyclerItem.ITEM_VIEW_TYPE_BULK -> {
                BulkVendorViewHolder.from(parent, focusListener)
            }
            TVRecyclerItem.ITEM_VIEW_TYPE_TEXT -> {
                TextViewHolderMedium.from(parent)
            }
            TVRecyclerItem.ITEM_VIEW_TYPE_TITLE -> {
                TitleViewHolder.from(parent)
            }
            TVRecyclerItem.ITEM_VIEW_TYPE_SECTION -> {
                SectionViewHolder.from(parent)
            }
            TVRecyclerItem.ITEM_VIEW_TYPE_BOTTOM_SPACE_FILLER -> {
                BottomSpaceFillerViewHolder.from(parent)
            }
            TVRecyclerItem.ITEM_VIEW_TYPE_TOP_SPACE_FILLER -> {
                TopSpaceFillerViewHolder.from(parent)
            }
            else -> {
                throw ClassCastException("Unknown viewType $viewType")
            }
        }
    }

    fun setOnVendorListener(listener: TVOnRecyclerItemListener<Vendor>?) {
        vendorListener = listener
    }

    fun updateBulkVendorListItem(isChecked: Boolean) {
        // first() throws if there is no bulk row; buildItems always adds one, so this holds after
        // construction.
        val bulkItem = items.filterIsInstance<TVRecyclerItem.BulkItem>().first()

        // The row is changed and redrawn only when its state actually differs.
        if (bulkItem.bulkItem.isChecked != isChecked) {
            bulkItem.bulkItem.isChecked = isChecked

            val bulkItemPos = items.indexOf(bulkItem)

            if (bulkItemPos >= 0) {
                notifyItemChanged(bulkItemPos)
            }
        }
    }

    fun updateOnlyVendors() {
        // Vendor rows are contiguous, so the range starts at the first vendor and spans their
        // count. For example, with a text row and 3 vendors, positions 6 to 8 are notified.
        // first() throws if there are no vendors.
        val vendorsToUpdate = items.filterIsInstance<TVRecyclerItem.VendorItem>().size
        val firstVendorItem = items.filterIsInstance<TVRecyclerItem.VendorItem>().first()
        notifyItemRangeChanged(items.indexOf(firstVendorItem), vendorsToUpdate)
    }

    fun updateVendorListItem(vendor: Vendor?) {
        // first with a predicate throws when no vendor row's id equals vendor?.id.
        val vendorItem = items
            .filterIsInstance<TVRecyclerItem.VendorItem>()
            .first { it.id == vendor?.id }

        val vendorItemPos = items.indexOf(vendorItem)

        if (vendorItemPos >= 0) {
            // The vendor is passed as the change payload.
            notifyItemChanged(vendorItemPos, vendor)
        }
    }

    fun updateVendors() {
        buildItems(viewModel.allRequiredVendors)
        // A full rebuild, because rows may have been added or removed; focusedPosition is moved
        // only when it was 0.
        notifyDataSetChanged()
    }

    private val focusListener = object : OnFocusRecyclerViewListener {

        override fun onFocus(v: View, position: Int) {
            // The scroll is posted to the main looper with a 100 ms delay, while focusedPosition
            // is updated at once so later binds refocus this row.
            Handler(Looper.getMainLooper()).postDelayed({
                recyclerView?.smoothScrollToPosition(position)
            }, 100)

            viewModel.focusedPosition = position
        }
    }
}
