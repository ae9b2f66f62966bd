/*
 * Models the rows of a TV read-more list as a sealed set of three items (a title with a
 * description, a plain text, or a header), each carrying a string id that defaults to a fresh
 * random UUID.
 */
package io.didomi.sdk.adapters

import java.util.UUID

sealed class TVReadMoreRecyclerItem {

    /**
     * Each subclass overrides id in its constructor, so id takes part in data-class equals and
     * hashCode; two items with the same text but default ids are not equal.
     */
    internal open var id: String = UUID.randomUUID().toString()

    data class TitleDescriptionItem(
        val title: String,
        val description: String,
        internal override var id: String = UUID.randomUUID().toString()
    ) : TVReadMoreRecyclerItem()

    data class TextItem(
        val text: String,
        internal override var id: String = UUID.randomUUID().toString()
    ) : TVReadMoreRecyclerItem()

    data class HeaderItem(
        internal override var id: String = UUID.randomUUID().toString()
    ) : TVReadMoreRecyclerItem()

    companion object {
        // Three distinct negative view-type values, named after the three item subclasses.
        val ITEM_VIEW_TYPE_TITLE_DESCRIPTION = -1
        val ITEM_VIEW_TYPE_TEXT = -2
        val ITEM_VIEW_TYPE_HEADER = -3
    }
}
