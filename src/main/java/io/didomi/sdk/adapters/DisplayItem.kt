/*
 * Models display rows as a sealed hierarchy whose one variant carries a purpose or category row
 * with its icon, text, mutable status and essential flag.
 */
package io.didomi.sdk.adapters

import java.util.UUID

internal sealed class DisplayItem {

    companion object {
        val ITEM_VIEW_TYPE_PURPOSE = -1
    }

    /**
     * Each instance gets a fresh random UUID unless a subclass supplies its own id.
     */
    open var id: String = UUID.randomUUID().toString()

    data class PurposeDisplayItem(
        override var id: String = UUID.randomUUID().toString(),
        val iconName: String,
        val text: String,
        var status: Int,
        val type: PurposeItemType,
        val isEssential: Boolean
    ) : DisplayItem()

    enum class PurposeItemType {
        Purpose,
        Category
    }
}
