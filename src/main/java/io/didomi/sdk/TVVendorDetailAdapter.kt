/*
 * Builds and shows the rows of a TV screen with one vendor's details, and pairs each row type with
 * a view holder. On construction it reads the selected vendor from the model and fills one item
 * list: name and privacy text, optional link rows, a settings section with consent and
 * legitimate-interest rows, optional data-processing links, and, when the cookie section applies,
 * a disclaimer followed by storage disclosures. If disclosures are not loaded yet, it tells the
 * listener, asks the model to load them, and expects setupCompletedDeviceStorageDisclosuresList
 * once loading ends. The focused row position is kept in the model, so rebinding can give focus
 * back to that row.
 */
package io.didomi.sdk

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.adapters.CheckboxItem
import io.didomi.sdk.adapters.TVRecyclerItem
import io.didomi.sdk.ui.tvviewholders.BottomSpaceFillerViewHolder
import io.didomi.sdk.ui.tvviewholders.DividerViewHolderMedium
import io.didomi.sdk.ui.tvviewholders.DividerViewHolderSmall
import io.didomi.sdk.ui.tvviewholders.SectionViewHolder
import io.didomi.sdk.ui.tvviewholders.TextViewHolderSmall
import io.didomi.sdk.utils.TextHelper
import io.didomi.sdk.vendors.DeviceStorageDisclosuresViewModel
import io.didomi.sdk.vendors.TVOnVendorDetailListener
import io.didomi.sdk.vendors.TVVendorsViewModel
import java.util.Locale

internal class TVVendorDetailAdapter(
    private val model: TVVendorsViewModel,
    private val disclosuresModel: DeviceStorageDisclosuresViewModel,
    private val vendorDetailListener: TVOnVendorDetailListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set in onAttachedToRecyclerView; while it is null the delayed scroll in the focus listener
     * does nothing.
     */
    private var recyclerView: RecyclerView? = null
    private val items = mutableListOf<TVRecyclerItem>()
    /**
     * Shared by every focusable view holder made in onCreateViewHolder.
     */
    private val focusListener = object : OnFocusRecyclerViewListener {
        override fun onFocus(view: View, position: Int) {
            // The scroll runs 100 ms later on the main thread, but the position is stored at once,
            // so a bind that happens in between already sees the new focused position.
            Handler(Looper.getMainLooper()).postDelayed({
                recyclerView?.smoothScrollToPosition(position)
            }, 100)
            model.detailFocusedPosition = position
        }
    }

    /**
     * With no selected vendor the list stays empty and getItemCount returns 0.
     */
    init {
        val selectedVendor = model.selectedVendor.value
        if (selectedVendor != null) {
            populateItems(selectedVendor)
        }
        // RecyclerView rejects a change to stable ids once observers are registered, so it is set
        // here before the adapter can be attached.
        setHasStableIds(true)
    }

    private fun addCookieDisclaimer(vendor: Vendor) {
        items.add(TVRecyclerItem.DividerItemMedium())
        items.add(TVRecyclerItem.TextItemSmall(model.getCookieDisclaimer(vendor)))
    }

    /**
     * On the loading path nothing is appended yet, so the list ends with the cookie disclaimer
     * until the owner calls setupCompletedDeviceStorageDisclosuresList.
     */
    private fun ensureDeviceStorageDisclosures(vendor: Vendor) {
        if (model.hasLoadedVendorDeviceStorageDisclosures()) {
            populateDeviceStorageDisclosures(vendor)
        } else {
            vendorDetailListener?.onDeviceStorageDisclosuresLoad()
            model.loadVendorDeviceStorageDisclosures(vendor)
        }
    }

    /**
     * When the list is not to be shown, only the filler row is added, and notifyDataSetChanged is
     * not called.
     */
    private fun populateDeviceStorageDisclosures(vendor: Vendor) {
        if (!model.shouldDisplayDeviceStorageDisclosuresList(vendor)) {
            items.add(TVRecyclerItem.BottomSpaceFillerItem())
            return
        }

        disclosuresModel.setupData(vendor.name, vendor.deviceStorageDisclosures)
        val disclosuresList = disclosuresModel.getDisclosuresList()
        // A null list adds no rows at all, not even the bottom filler.
        if (disclosuresList != null) {
            items.add(TVRecyclerItem.SectionItem(model.cookieSectionTitle.uppercase(Locale.getDefault())))
            items.addAll(disclosuresList.map { TVRecyclerItem.DisclosureArrowItem(it) })
            items.add(TVRecyclerItem.BottomSpaceFillerItem())
            // Rows are appended after the list may already be on screen, so the whole data set is
            // refreshed.
            notifyDataSetChanged()
        }
    }

    @Suppress("DEPRECATION")
    private fun populateItems(vendor: Vendor) {
        // Clearing first keeps a rebuild from showing rows twice.
        items.clear()

        // From API 24 the flags argument is required, and 0 gives the legacy parsing mode; the
        // one-argument form is deprecated, hence the suppression. toString drops all spans, and
        // the links are then stripped from the plain text.
        val privacyPolicyDisclaimer = if (Build.VERSION.SDK_INT >= 24) {
            Html.fromHtml(model.getPrivacyPolicyDisclaimer(vendor), 0).toString()
        } else {
            Html.fromHtml(model.getPrivacyPolicyDisclaimer(vendor)).toString()
        }
        val htmlWithoutLinks = TextHelper.getHtmlWithoutLinks(privacyPolicyDisclaimer)
        items.add(TVRecyclerItem.TitleDescriptionItem(vendor.name, htmlWithoutLinks))

        // A null, empty or whitespace-only URL such as "  " adds no privacy-policy row.
        if (!vendor.privacyPolicyUrl.isNullOrBlank()) {
            items.add(TVRecyclerItem.TitleArrowItem(model.getVendorPrivacyPolicyLabel(vendor)) {
                vendorDetailListener?.onPrivacyClicked()
            })
        }
        if (vendor.isIABVendor) {
            items.add(TVRecyclerItem.TitleArrowItem(model.vendorIabTitleLabel) {
                vendorDetailListener?.onIabClicked()
            })
        }

        items.add(TVRecyclerItem.DividerItemSmall())
        items.add(TVRecyclerItem.SectionItem(model.settingsTitleLabel))

        // The false value is not read when binding, because the consent and checkbox holders take
        // their state from the model in bind.
        if (model.shouldHandleConsentState(vendor)) {
            val item = CheckboxItem(
                false,
                model.consentDataProcessingTitle,
                model.vendorConsentOffLabel
            )
            // Consent uses a switch row and legitimate interest a checkbox row, so each gets its
            // own view type and holder.
            items.add(TVRecyclerItem.SwitchItem(item))
        }
        if (model.shouldHandleLegitimateInterestState(vendor)) {
            val item = CheckboxItem(
                false,
                model.legitimateInterestDataProcessingTitle,
                model.vendorLegIntOffLabel
            )
            items.add(TVRecyclerItem.CheckboxItem(item))
        }

        if (model.shouldShowAdditionalDataProcessing(vendor)) {
            items.add(
                TVRecyclerItem.TitleArrowItem(model.additionalDataProcessingTitle) {
                    vendorDetailListener?.onAdditionalDataProcessingClicked()
                }
            )
        }

        if (model.shouldShowEssentialPurposes(vendor)) {
            items.add(
                TVRecyclerItem.TitleArrowItem(model.essentialPurposesTitle) {
                    vendorDetailListener?.onRequiredDataProcessingClicked()
                }
            )
        }

        // The disclaimer is added first, so disclosures, whether added now or after loading,
        // always come below it.
        if (model.shouldDisplayCookieSection(vendor)) {
            addCookieDisclaimer(vendor)
            ensureDeviceStorageDisclosures(vendor)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The id comes from each item's id via hashCode, so items with equal ids report the same
     * stable id.
     */
    override fun getItemId(position: Int): Long {
        return items[position].id.hashCode().toLong()
    }

    /**
     * Any other item subtype yields 0, which onCreateViewHolder must match to one of its constants
     * or it throws.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is TVRecyclerItem.TitleDescriptionItem -> TVRecyclerItem.ITEM_VIEW_TYPE_TITLE_DESCRIPTION
            is TVRecyclerItem.TitleArrowItem -> TVRecyclerItem.ITEM_VIEW_TYPE_TITLE_ARROW
            is TVRecyclerItem.SectionItem -> TVRecyclerItem.ITEM_VIEW_TYPE_SECTION
            is TVRecyclerItem.SwitchItem -> TVRecyclerItem.ITEM_VIEW_TYPE_SWITCH
            is TVRecyclerItem.CheckboxItem -> TVRecyclerItem.ITEM_VIEW_TYPE_CHECKBOX
            is TVRecyclerItem.DividerItemSmall -> TVRecyclerItem.ITEM_VIEW_TYPE_DIVIDER_SMALL
            is TVRecyclerItem.DividerItemMedium -> TVRecyclerItem.ITEM_VIEW_TYPE_DIVIDER_MEDIUM
            is TVRecyclerItem.TextItemSmall -> TVRecyclerItem.ITEM_VIEW_TYPE_TEXT_SMALL
            is TVRecyclerItem.DisclosureArrowItem -> TVRecyclerItem.ITEM_VIEW_TYPE_DATA_STORAGE_DISCLOSURE
            is TVRecyclerItem.BottomSpaceFillerItem -> TVRecyclerItem.ITEM_VIEW_TYPE_BOTTOM_SPACE_FILLER
            else -> 0
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Title-arrow, consent, checkbox and disclosure rows request focus when their position
        // matches the stored focused position, so focus comes back after scrolling or a full
        // refresh.
        when (holder) {
            is VendorTitleDescriptionViewHolder -> {
                val item = items[position] as TVRecyclerItem.TitleDescriptionItem
                holder.bind(item.title, item.description)
            }

            is VendorTitleArrowViewHolder -> {
                val item = items[position] as TVRecyclerItem.TitleArrowItem
                holder.bind(item.title, item.callback)
                if (position == model.detailFocusedPosition) {
                    holder.rootView.requestFocus()
                }
            }

            is SectionViewHolder -> {
                val item = items[position] as TVRecyclerItem.SectionItem
                holder.bind(item.sectionTitle)
            }

            is VendorConsentViewHolder -> {
                holder.bind(model, vendorDetailListener)
                if (position == model.detailFocusedPosition) {
                    holder.rootView.requestFocus()
                }
            }

            is VendorCheckboxViewHolder -> {
                holder.bind(model, vendorDetailListener)
                if (position == model.detailFocusedPosition) {
                    holder.rootView.requestFocus()
                }
            }

            is TextViewHolderSmall -> {
                val item = items[position] as TVRecyclerItem.TextItemSmall
                holder.bind(item.text)
            }

            is DataStorageDisclosureViewHolder -> {
                val item = items[position] as TVRecyclerItem.DisclosureArrowItem
                // A disclosure with no identifier is neither bound nor given focus.
                val disclosureIdentifier = item.disclosure.identifier ?: return

                holder.bind(disclosureIdentifier, item.disclosure, vendorDetailListener, disclosuresModel)

                if (position == model.detailFocusedPosition) {
                    holder.rootView.requestFocus()
                }
            }

            is DividerViewHolderSmall -> {
                // Do nothing
            }
        }
    }

    /**
     * Only the title-arrow, switch, checkbox and disclosure holders get the focus listener, so
     * only they update the focused position and scroll.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TVRecyclerItem.ITEM_VIEW_TYPE_TITLE_DESCRIPTION -> VendorTitleDescriptionViewHolder.from(parent)
            TVRecyclerItem.ITEM_VIEW_TYPE_TITLE_ARROW -> VendorTitleArrowViewHolder.from(parent, focusListener)
            TVRecyclerItem.ITEM_VIEW_TYPE_SECTION -> SectionViewHolder.from(parent)
            TVRecyclerItem.ITEM_VIEW_TYPE_SWITCH -> VendorConsentViewHolder.from(parent, focusListener)
            TVRecyclerItem.ITEM_VIEW_TYPE_CHECKBOX -> VendorCheckboxViewHolder.from(parent, focusListener)
            TVRecyclerItem.ITEM_VIEW_TYPE_DIVIDER_SMALL -> DividerViewHolderSmall.from(parent)
            TVRecyclerItem.ITEM_VIEW_TYPE_DIVIDER_MEDIUM -> DividerViewHolderMedium.from(parent)
            TVRecyclerItem.ITEM_VIEW_TYPE_TEXT_SMALL -> TextViewHolderSmall.from(parent)
            TVRecyclerItem.ITEM_VIEW_TYPE_DATA_STORAGE_DISCLOSURE -> DataStorageDisclosureViewHolder.from(parent, focusListener)
            TVRecyclerItem.ITEM_VIEW_TYPE_BOTTOM_SPACE_FILLER -> BottomSpaceFillerViewHolder.from(parent)
            else -> throw ClassCastException("Unknown viewType $viewType")
        }
    }

    /**
     * Appends the disclosure rows after the existing items instead of rebuilding them, and does
     * nothing if no vendor is selected.
     */
    internal fun setupCompletedDeviceStorageDisclosuresList() {
        model.selectedVendor.value?.let {
            populateDeviceStorageDisclosures(it)
        }
    }
}
