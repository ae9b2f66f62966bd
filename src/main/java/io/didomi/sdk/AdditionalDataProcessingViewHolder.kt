/*
 * View holder for a TV list row that shows a title with an arrow for one data processing entry.
 * The factory inflates the shared title-arrow layout. bind sets the title through the parent class
 * and attaches a key listener that turns D-pad presses into callbacks on the given model and
 * listener.
 */
package io.didomi.sdk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.didomi.sdk.models.DataProcessing
import io.didomi.sdk.purpose.TVOnRecyclerItemListener
import io.didomi.sdk.purpose.TVPurposesViewModel
import io.didomi.sdk.ui.tvviewholders.TitleArrowViewHolder

class AdditionalDataProcessingViewHolder(
    rootView: View,
    focusListener: OnFocusRecyclerViewListener
) : TitleArrowViewHolder(rootView, focusListener) {

    val rootView: View = rootView

    fun bind(
        title: String,
        model: TVPurposesViewModel,
        dataProcessing: DataProcessing,
        dataProcessingListener: TVOnRecyclerItemListener<DataProcessing>?
    ) {
        super.bind(title)

        // The key listener is replaced on every bind, so a recycled row always reports the data
        // processing it was last bound to.
        rootView.setOnKeyListener(
            DataProcessingKeyListener(
                model,
                dataProcessingListener,
                dataProcessing
            )
        )
    }

    companion object {
        fun from(parent: ViewGroup, focusListener: OnFocusRecyclerViewListener): AdditionalDataProcessingViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_tv_title_arrow, parent, false)
            return AdditionalDataProcessingViewHolder(view, focusListener)
        }
    }
}
