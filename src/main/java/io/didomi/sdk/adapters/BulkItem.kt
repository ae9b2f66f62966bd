/*
 * Holds a checkable row's state and two optional texts, all shown by toString.
 */
package io.didomi.sdk.adapters

data class BulkItem(
    var isChecked: Boolean,
    val title: String?,
    val subTitle: String?
) {
    override fun toString(): String {
        return "BulkItem(isChecked=$isChecked, title=$title, subTitle=$subTitle)"
    }
}
