/*
 * Holds the vendor detail title and description row. from inflates the layout, the two TextViews
 * are looked up once at construction, and bind only sets their text.
 */
package io.didomi.sdk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class VendorTitleDescriptionViewHolder(
    rootView: View
) : RecyclerView.ViewHolder(rootView) {

    /**
     * Both ids must exist in the inflated layout, because a missing view fails when it is assigned
     * to these non-null fields.
     */
    private val titleView: TextView = rootView.findViewById(R.id.text_view_title)
    private val descriptionView: TextView = rootView.findViewById(R.id.text_view_description)

    fun bind(title: String, description: String) {
        titleView.text = title
        descriptionView.text = description
    }

    companion object {
        fun from(parent: ViewGroup): VendorTitleDescriptionViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tv_vendor_detail_title_description, parent, false)

            return VendorTitleDescriptionViewHolder(view)
        }
    }
}
