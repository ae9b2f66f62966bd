/*
 * Holds a checkable item's state, optional title and description, all shown by toString.
 */
package io.didomi.sdk.adapters

internal data class CheckboxItem(
    var isChecked: Boolean,
    val title: String?,
    val description: String?
) {
    override fun toString(): String {
        return "CheckboxItem(isChecked=$isChecked, title=$title, description=$description)"
    }
}
