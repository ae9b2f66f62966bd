/*
 * View holder for the TV bulk vendor row, inflated from the bulk purpose layout. bind copies the
 * item's title and checked state into the switch and derives the status text from that state. It
 * then attaches a switch observer and a key listener that report toggles and left presses back to
 * the vendor listener.
 */
package io.didomi.sdk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.didomi.sdk.adapters.BulkItem
import io.didomi.sdk.purpose.TVOnRecyclerItemListener
import io.didomi.sdk.ui.tvviewholders.BulkViewHolder
import io.didomi.sdk.utils.TVUtils
import io.didomi.sdk.vendors.TVVendorsViewModel

class BulkVendorViewHolder(
    rootView: View,
    focusListener: OnFocusRecyclerViewListener
) : BulkViewHolder(rootView, focusListener) {

    val rootView: View = rootView

    fun bind(bulkItem: BulkItem, model: TVVendorsViewModel, vendorListener: TVOnRecyclerItemListener<Vendor>?) {
        titleView.text = bulkItem.title
        // Removes observers first, so no observer left by an earlier bind is attached while the
        // restored state is applied.
        switchViewConsent.removeSwitchObservers()
        switchViewConsent.isChecked = bulkItem.isChecked

        statusTextView.text = VendorsAdapterUtils.textFromSwitchState(switchViewConsent.isChecked, model)
        switchViewConsent.removeSwitchObservers()
        // The observer is added only after the state is set, and it writes toggles back into
        // bulkItem.
        switchViewConsent.addSwitchObserver(BulkVendorSwitchObserver(vendorListener, bulkItem))
        rootView.setOnKeyListener(BulkVendorKeyListener(vendorListener))

        TVUtils.enableSwitch(switchViewConsent)
    }

    companion object {
        fun from(parent: ViewGroup, focusListener: OnFocusRecyclerViewListener): BulkVendorViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_tv_bulk_purpose, parent, false)
            return BulkVendorViewHolder(view, focusListener)
        }
    }
}
