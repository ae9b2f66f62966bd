/*
 * Models each row of a list as one sealed subtype that carries its own payload and an id, with the
 * companion holding a distinct negative number per row kind. The id starts as a fresh random UUID
 * per instance. Purpose, vendor and data-processing rows replace it with their model's id, so
 * rebuilding them gives the same ids.
 */
package io.didomi.sdk.adapters

import io.didomi.sdk.Purpose
import io.didomi.sdk.Vendor
import io.didomi.sdk.models.DataProcessing
import io.didomi.sdk.models.DeviceStorageDisclosure
import java.util.UUID

internal sealed class TVRecyclerItem {
    /**
     * Assigned per instance, so two subtypes that do not override it never share an id, even when
     * their payloads are equal.
     */
    internal open var id: String = UUID.randomUUID().toString()
    data class PurposeItem(val purpose: Purpose) : TVRecyclerItem() {
        // Declared in the class body, so data-class equals, hashCode and copy ignore it and
        // compare only the purpose.
        override var id = purpose.id
    }

    data class VendorItem(val vendor: Vendor) : TVRecyclerItem() {
        override var id = vendor.id
    }

    data class BulkItem(val bulkItem: io.didomi.sdk.adapters.BulkItem) : TVRecyclerItem()
    data class SectionItem(val sectionTitle: String) : TVRecyclerItem()
    data class TitleItem(val title: String) : TVRecyclerItem()
    data class TextItem(val text: String) : TVRecyclerItem()

    /**
     * Lambdas compare by identity, so two rows with equal titles but separately created callbacks
     * are not equal.
     */
    data class TitleArrowItem(
        val title: String,
        val callback: () -> Unit
    ) : TVRecyclerItem()

    data class TitleDescriptionItem(
        val title: String,
        val description: String
    ) : TVRecyclerItem()

    data class CheckboxItem(val checkboxItem: io.didomi.sdk.adapters.CheckboxItem) : TVRecyclerItem()
    data class SwitchItem(val checkboxItem: io.didomi.sdk.adapters.CheckboxItem) : TVRecyclerItem()
    /**
     * Being a constructor property, the id is part of equality. Two rows built with the default id
     * therefore differ unless the same id is passed.
     */
    data class DividerItemSmall(override var id: String = UUID.randomUUID().toString()) : TVRecyclerItem()
    data class DividerItemMedium(override var id: String = UUID.randomUUID().toString()) : TVRecyclerItem()
    data class TextItemSmall(val text: String) : TVRecyclerItem()

    data class AdditionalArrowItem(
        val title: String,
        val dataProcessing: DataProcessing
    ) : TVRecyclerItem() {
        override var id = dataProcessing.id
    }

    data class DisclosureArrowItem(val disclosure: DeviceStorageDisclosure) : TVRecyclerItem()

    data class BottomSpaceFillerItem(override var id: String = UUID.randomUUID().toString()) : TVRecyclerItem()
    data class TopSpaceFillerItem(override var id: String = UUID.randomUUID().toString()) : TVRecyclerItem()

    /**
     * Seventeen values from -1 to -17, each used once.
     */
    companion object {
        val ITEM_VIEW_TYPE_PURPOSE = -1
        val ITEM_VIEW_TYPE_BULK = -2
        val ITEM_VIEW_TYPE_TITLE = -3
        val ITEM_VIEW_TYPE_SECTION = -4
        val ITEM_VIEW_TYPE_TEXT = -5
        val ITEM_VIEW_TYPE_VENDOR = -6
        val ITEM_VIEW_TYPE_TITLE_DESCRIPTION = -7
        val ITEM_VIEW_TYPE_TITLE_ARROW = -8
        val ITEM_VIEW_TYPE_CHECKBOX = -9
        val ITEM_VIEW_TYPE_DIVIDER_SMALL = -10
        val ITEM_VIEW_TYPE_SWITCH = -11
        val ITEM_VIEW_TYPE_BOTTOM_SPACE_FILLER = -12
        val ITEM_VIEW_TYPE_TOP_SPACE_FILLER = -13
        val ITEM_VIEW_TYPE_DIVIDER_MEDIUM = -14
        val ITEM_VIEW_TYPE_TEXT_SMALL = -15
        val ITEM_VIEW_TYPE_ADDITIONAL_DATA_PROCESSING = -16
        val ITEM_VIEW_TYPE_DATA_STORAGE_DISCLOSURE = -17
    }
}
