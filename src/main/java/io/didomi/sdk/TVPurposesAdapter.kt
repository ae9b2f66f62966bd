/*
 * Feeds a TV RecyclerView with the purposes screen, using a flat list of TVRecyclerItem entries
 * built from TVPurposesViewModel and mapped to view types and view holders. buildItems fills that
 * list in a fixed order: top filler, title, optional message, quick-action section with the bulk
 * toggle, purposes section, optional additional data processing block, then bottom filler. The
 * view model's focusedPosition is shared state: the focus listener writes it as focus moves
 * between focusable rows, and binding reads it to restore focus when shouldGainFocus is set. Each
 * bind hands holders the listener set at that moment. The update methods either notify single rows
 * after a toggle or rebuild the whole list from the vendor repository.
 */
package io.didomi.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.didomi.sdk.adapters.BulkItem
import io.didomi.sdk.adapters.TVRecyclerItem
import io.didomi.sdk.models.DataProcessing
import io.didomi.sdk.purpose.TVOnRecyclerItemListener
import io.didomi.sdk.purpose.TVPurposesViewModel
import io.didomi.sdk.ui.tvviewholders.BottomSpaceFillerViewHolder
import io.didomi.sdk.ui.tvviewholders.DividerViewHolderMedium
import io.didomi.sdk.ui.tvviewholders.SectionViewHolder
import io.didomi.sdk.ui.tvviewholders.TextViewHolderMedium
import io.didomi.sdk.ui.tvviewholders.TextViewHolderSmall
import io.didomi.sdk.ui.tvviewholders.TitleViewHolder
import io.didomi.sdk.ui.tvviewholders.TopSpaceFillerViewHolder
import io.didomi.sdk.utils.TextHelper

/**
 * Adapter whose rows come only from the items list, so positions, ids and view types all index
 * into that list.
 */
class TVPurposesAdapter(
    private val viewModel: TVPurposesViewModel,
    private val context: Context,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Listener that is notified when an item is clicked or a purpose is checked
     */
    private var purposeListener: TVOnRecyclerItemListener<Purpose>? = null

    /**
     * Listener that is notified when an additional data processing item is clicked
     */
    private var dataProcessingListener: TVOnRecyclerItemListener<DataProcessing>? = null
    /**
     * Captured in onAttachedToRecyclerView so the focus listener can scroll; stays null until the
     * adapter is attached, and the scroll call is then skipped.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Whether the focused item should request focus when bound
     */
    var shouldGainFocus = false
    /**
     * Rebuilt in place by buildItems; every position-based callback reads from it, so any change
     * to it must be followed by a notify call.
     */
    private val items = mutableListOf<TVRecyclerItem>()

    /**
     * Shared by the purpose, bulk and additional data processing holders created in
     * onCreateViewHolder, the only rows that report focus.
     */
    private val focusListener = object : OnFocusRecyclerViewListener {
        override fun onFocus(view: View, position: Int) {

            // The scroll is posted to the main looper and runs about 100 ms later, while
            // focusedPosition below is updated immediately.
            Handler(Looper.getMainLooper()).postDelayed({
                recyclerView?.smoothScrollToPosition(position)
            }, 100.toLong())
            // Stored on the view model so the position survives list rebuilds and can be matched
            // against positions in onBindViewHolder.
            viewModel.focusedPosition = position
        }
    }

    init {
        // The list must exist before the RecyclerView asks for getItemCount, so it is built in the
        // constructor.
        buildItems(viewModel.preparePurposesForPresentation(context))

        // Stable ids come from getItemId, so each item's id must stay the same across rebuilds for
        // RecyclerView to keep matching rows.
        setHasStableIds(true)
    }

    private fun buildItems(purposesToDisplay: List<Purpose>) {

        // Clearing first lets updatePurposes call this again without duplicating rows.
        items.clear()

        items.add(TVRecyclerItem.TopSpaceFillerItem())
        items.add(TVRecyclerItem.TitleItem(viewModel.dataUsageInfoLabel))
        // On API N and above the legacy HTML mode is passed explicitly; older releases use the
        // single-argument fromHtml. Either way the result is flattened to a plain string before
        // TextHelper removes links.
        val htmlWithoutLinks = if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
            TextHelper.getHtmlWithoutLinks(
                Html.fromHtml(
                    viewModel.purposesMessageText,
                    Html.FROM_HTML_MODE_LEGACY
                ).toString()
            )
        } else {
            TextHelper.getHtmlWithoutLinks(
                Html.fromHtml(
                    viewModel.purposesMessageText
                ).toString()
            )
        }
        // A message that is empty or only whitespace after stripping adds no text row, which
        // shifts every later position down by one.
        if (htmlWithoutLinks.isNotBlank()) {
            items.add(TVRecyclerItem.TextItem(htmlWithoutLinks))
        }
        items.add(TVRecyclerItem.SectionItem(viewModel.quickActionTitleLabel))

        // The bulk toggle starts checked only when the view model reports consent enabled for all
        // purposes; updateBulkPurposeListItem changes this same object later.
        val bulkListItem = TVRecyclerItem.BulkItem(
            BulkItem(
                viewModel.areAllPurposesConsentEnabled(),
                viewModel.quickActionTextLabel,
                viewModel.purposeOffLabel
            )
        )
        items.add(bulkListItem)
        items.add(TVRecyclerItem.SectionItem(viewModel.purposesSectionTitleLabel))
        // Purposes keep the order of purposesToDisplay, so they form one contiguous block, which
        // updateOnlyPurposes depends on.
        val purposeItems = mutableListOf<TVRecyclerItem.PurposeItem>()
        for (purpose in purposesToDisplay) {
            purposeItems.add(TVRecyclerItem.PurposeItem(purpose))
        }
        items.addAll(purposeItems)

        // The divider, subtitle, section and arrow rows are added only together, when the view
        // model asks for the additional data processing block.
        if (viewModel.shouldShowAdditionalDataProcessing()) {
            items.add(TVRecyclerItem.DividerItemMedium())
            items.add(
                TVRecyclerItem.TextItemSmall(
                    viewModel.additionalDataProcessingSubtitleLabel
                )
            )
            items.add(
                TVRecyclerItem.SectionItem(viewModel.additionalDataProcessingSectionLabel)
            )

            // Titles are looked up per data processing; entries missing from the map produce no
            // row, so the section header can appear with no rows under it.
            val translations = viewModel.getAdditionalDataProcessingTranslations()

            // A data processing without translation is skipped
            val dataProcessingItems = viewModel.additionalDataProcessingList
                .mapNotNull { dataProcessing ->
                    val title = translations[dataProcessing] ?: return@mapNotNull null
                    TVRecyclerItem.AdditionalArrowItem(title, dataProcessing)
                }
            items.addAll(dataProcessingItems)
        }
        // The bottom filler is always last, after any optional block.
        items.add(TVRecyclerItem.BottomSpaceFillerItem())

        // A focusedPosition of 0 is treated as unset and replaced with the bulk row's index. With
        // a message present the order is top filler 0, title 1, text 2, section 3, so focus goes
        // to 4; without the message it goes to 3.
        if (viewModel.focusedPosition == 0) {
            val position = items.indexOf(bulkListItem)
            if (position >= 0) {
                viewModel.focusedPosition = position
            }
        }
    }

    override fun getItemCount() = items.size

    /**
     * The id is the hash of the item's id widened to Long, so two items with equal id hashes would
     * share a stable id.
     */
    override fun getItemId(position: Int) = items[position].id.hashCode().toLong()

    /**
     * Every item type gets its own view type constant; only these constants are accepted by
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is TVRecyclerItem.PurposeItem -> TVRecyclerItem.ITEM_VIEW_TYPE_PURPOSE
        is TVRecyclerItem.BulkItem -> TVRecyclerItem.ITEM_VIEW_TYPE_BULK
        is TVRecyclerItem.TextItem -> TVRecyclerItem.ITEM_VIEW_TYPE_TEXT
        is TVRecyclerItem.TextItemSmall -> TVRecyclerItem.ITEM_VIEW_TYPE_TEXT_SMALL
        is TVRecyclerItem.TitleItem -> TVRecyclerItem.ITEM_VIEW_TYPE_TITLE
        is TVRecyclerItem.SectionItem -> TVRecyclerItem.ITEM_VIEW_TYPE_SECTION
        is TVRecyclerItem.DividerItemMedium -> TVRecyclerItem.ITEM_VIEW_TYPE_DIVIDER_MEDIUM
        is TVRecyclerItem.AdditionalArrowItem -> TVRecyclerItem.ITEM_VIEW_TYPE_ADDITIONAL_DATA_PROCESSING
        is TVRecyclerItem.BottomSpaceFillerItem -> TVRecyclerItem.ITEM_VIEW_TYPE_BOTTOM_SPACE_FILLER
        is TVRecyclerItem.TopSpaceFillerItem -> TVRecyclerItem.ITEM_VIEW_TYPE_TOP_SPACE_FILLER
        else -> 0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Casts rely on getItemViewType and onCreateViewHolder agreeing, so each holder type only ever
     * meets its own item type at a position.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        when (holder) {

            is PurposeViewHolder -> {
                (items[position] as TVRecyclerItem.PurposeItem).let { purposeItem ->
                    val purpose = purposeItem.purpose
                    val isSwitchChecked = viewModel.isPurposeSwitchChecked(purpose)

                    holder.bind(
                        purpose,
                        isSwitchChecked,
                        purposeListener,
                        viewModel
                    )

                    // Focus is requested only when the flag is on and this row is the remembered
                    // one, so rebinding other rows never steals focus.
                    if (position == viewModel.focusedPosition && shouldGainFocus) {
                        holder.rootView.requestFocus()
                    }
                }
            }

            is PurposeBulkViewHolder -> {
                (items[position] as TVRecyclerItem.BulkItem).let {
                    holder.bind(it.bulkItem, viewModel, purposeListener)
                    if (position == viewModel.focusedPosition && shouldGainFocus) {
                        holder.rootView.requestFocus()
                    }
                }
            }

            is TextViewHolderMedium -> {
                (items[position] as TVRecyclerItem.TextItem).let {
                    // Divider and filler holders have no branch here because they show nothing
                    // that depends on an item.
                    holder.bind(it.text)
                }
            }

            is TextViewHolderSmall -> {
                (items[position] as TVRecyclerItem.TextItemSmall).let {
                    holder.bind(it.text)
                }
            }

            is AdditionalDataProcessingViewHolder -> {
                (items[position] as TVRecyclerItem.AdditionalArrowItem).let {
                    // The holder receives the translated title from buildItems, not a value looked
                    // up again at bind time.
                    holder.bind(
                        it.title,
                        viewModel,
                        it.dataProcessing,
                        dataProcessingListener
                    )
                    if (position == viewModel.focusedPosition && shouldGainFocus) {
                        holder.rootView.requestFocus()
                    }
                }
            }

            is TitleViewHolder -> (items[position] as TVRecyclerItem.TitleItem).let {
                holder.bind(it.title)
            }

            is SectionViewHolder -> (items[position] as TVRecyclerItem.SectionItem)
                .let {
                    holder.bind(it.sectionTitle)
                }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = when (viewType) {

        TVRecyclerItem.ITEM_VIEW_TYPE_PURPOSE -> {
            PurposeViewHolder.from(parent, focusListener)
        }

        TVRecyclerItem.ITEM_VIEW_TYPE_BULK -> {
            PurposeBulkViewHolder.from(parent, focusListener)
        }

        TVRecyclerItem.ITEM_VIEW_TYPE_TEXT -> {
            TextViewHolderMedium.from(parent)
        }

        TVRecyclerItem.ITEM_VIEW_TYPE_TEXT_SMALL -> {
            TextViewHolderSmall.from(parent)
        }

        TVRecyclerItem.ITEM_VIEW_TYPE_TITLE -> {
            TitleViewHolder.from(parent)
        }

        TVRecyclerItem.ITEM_VIEW_TYPE_SECTION -> {
            SectionViewHolder.from(parent)
        }

        TVRecyclerItem.ITEM_VIEW_TYPE_DIVIDER_MEDIUM -> {
            DividerViewHolderMedium.from(parent)
        }

        TVRecyclerItem.ITEM_VIEW_TYPE_ADDITIONAL_DATA_PROCESSING -> {
            AdditionalDataProcessingViewHolder.from(parent, focusListener)
        }

        TVRecyclerItem.ITEM_VIEW_TYPE_BOTTOM_SPACE_FILLER -> {
            BottomSpaceFillerViewHolder.from(parent)
        }

        TVRecyclerItem.ITEM_VIEW_TYPE_TOP_SPACE_FILLER -> {
            TopSpaceFillerViewHolder.from(parent)
        }

        else -> throw ClassCastException("Unknown viewType $viewType")
    }

    /**
     * Stored only; rows already bound keep the listener they were given until they are bound
     * again.
     */
    fun setOnDataProcessingToggleListener(listener: TVOnRecyclerItemListener<DataProcessing>?) {
        dataProcessingListener = listener
    }

    fun setOnPurposeToggleListener(listener: TVOnRecyclerItemListener<Purpose>?) {
        purposeListener = listener
    }

    /**
     * Updates bulkPurposeToggle status according to whether a purpose toggle status has changed
     *
     * @param isChecked if true bulkToggle will be checked, unchecked otherwise
     */
    fun updateBulkPurposeListItem(isChecked: Boolean) {
        // buildItems always adds exactly one bulk item, so first() finds it once the constructor
        // has run.
        val listItem = items.filterIsInstance<TVRecyclerItem.BulkItem>()

        val itemToUpdate = listItem.first()

        // Skipping the notify when the state is unchanged avoids a needless rebind of the bulk
        // row.
        if (itemToUpdate.bulkItem.isChecked != isChecked) {
            itemToUpdate.bulkItem.isChecked = isChecked
            this@TVPurposesAdapter.items.indexOf(itemToUpdate)
                .let { itemPosition ->
                    if (itemPosition >= 0) {
                        this@TVPurposesAdapter.notifyItemChanged(itemPosition)
                    }
                }
        }
    }

    /**
     * Refreshes the range of all the Purpose listItems
     */
    fun updateOnlyPurposes() {
        // Expects at least one purpose row, since first() throws NoSuchElementException on an
        // empty list.
        val listItems =
            this@TVPurposesAdapter.items.filterIsInstance<TVRecyclerItem.PurposeItem>()

        // The range starts at the first purpose row and spans the purpose count. This covers every
        // purpose because they are added as one contiguous block; for example, with the bulk row
        // at 4 and the purposes section at 5, three purposes give range 6 to 8.
        this@TVPurposesAdapter.notifyItemRangeChanged(
            items.indexOf(listItems.filterIsInstance<TVRecyclerItem.PurposeItem>().first()),
            listItems.size
        )
    }

    /**
     * Updates a single Purpose listItem according to its ID
     *
     * @param newPurposeState from where we read updated purpose
     */
    fun updatePurposeListItem(newPurposeState: Purpose?) {
        // first with a predicate throws NoSuchElementException if no purpose row has the given id.
        val listItem =
            this@TVPurposesAdapter.items.filterIsInstance<TVRecyclerItem.PurposeItem>()
                .first { it.id == newPurposeState?.id }

        this@TVPurposesAdapter.items.indexOf(listItem)
            .let { itemPosition ->
                if (itemPosition >= 0) {
                    // The purpose is sent as a payload, but only the two-argument onBindViewHolder
                    // is overridden, so RecyclerView's default rebinds the whole row from the view
                    // model.
                    this@TVPurposesAdapter.notifyItemChanged(
                        itemPosition,
                        newPurposeState
                    )
                }
            }
    }

    /**
     * Updates all the purposes by reading them from Vendor Repository and updates the related
     * Views.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updatePurposes() {
        // Purposes are reread from the Didomi singleton's vendor repository, not from the view
        // model's earlier list.
        val newPurposes = Didomi.getInstance()
            .vendorRepository.getRequiredPurposes()

        // focusedPosition is kept through the rebuild unless it is 0, so it may point to a
        // different row if the number of rows above it changed.
        buildItems(viewModel.preparePurposesForPresentation(context, newPurposes))
        // The row count and order can change, so the whole data set is invalidated, not single
        // rows.
        notifyDataSetChanged()
    }
}
