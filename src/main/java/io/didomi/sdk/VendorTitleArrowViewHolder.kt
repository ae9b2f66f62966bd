/*
 * Binds a title row with an arrow. The base class sets the text, and a key listener runs the
 * callback when D-pad right is released.
 */
package io.didomi.sdk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.didomi.sdk.ui.tvviewholders.TitleArrowViewHolder

class VendorTitleArrowViewHolder(
    rootView: View,
    focusListener: OnFocusRecyclerViewListener
) : TitleArrowViewHolder(rootView, focusListener) {

    val rootView: View = rootView

    fun bind(text: String, callback: () -> Unit) {
        super.bind(text)

        // A new key listener replaces the one from a previous bind, so a reused holder runs only
        // the latest callback.
        rootView.setOnKeyListener(TitleArrowKeyListener(callback))
    }

    companion object {
        fun from(parent: ViewGroup, focusListener: OnFocusRecyclerViewListener): VendorTitleArrowViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tv_title_arrow, parent, false)

            return VendorTitleArrowViewHolder(view, focusListener)
        }
    }
}
