/*
 * View holder for one device storage disclosure row on TV, built by from() with the shared
 * title-arrow layout. bind sets the title through TitleArrowViewHolder and replaces the row's key
 * listener, so a right press records this disclosure's index and opens the disclosures screen
 * through the listener.
 */
package io.didomi.sdk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.didomi.sdk.models.DeviceStorageDisclosure
import io.didomi.sdk.ui.tvviewholders.TitleArrowViewHolder
import io.didomi.sdk.vendors.DeviceStorageDisclosuresViewModel
import io.didomi.sdk.vendors.TVOnVendorDetailListener

class DataStorageDisclosureViewHolder(
    rootView: View,
    focusListener: OnFocusRecyclerViewListener
) : TitleArrowViewHolder(rootView, focusListener) {

    /**
     * Exposed as a property because bind attaches the key listener to this root view.
     */
    internal val rootView: View = rootView

    fun bind(
        title: String,
        disclosure: DeviceStorageDisclosure,
        disclosureListener: TVOnVendorDetailListener?,
        model: DeviceStorageDisclosuresViewModel
    ) {
        super.bind(title)

        rootView.setOnKeyListener(DataStorageDisclosureKeyListener(model, disclosure, disclosureListener))
    }

    companion object {
        fun from(parent: ViewGroup, focusListener: OnFocusRecyclerViewListener): DataStorageDisclosureViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_tv_title_arrow, parent, false)
            return DataStorageDisclosureViewHolder(view, focusListener)
        }
    }
}
