/*
 * Holds a header row for a TV RecyclerView, inflated from item_tv_read_more_header with no data
 * binding, so a reused holder needs no reset.
 */
package io.didomi.sdk.ui.tvviewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.R

internal class HeaderViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
    companion object {
        fun from(parent: ViewGroup): HeaderViewHolder {
            // attachToRoot is false because RecyclerView adds the view when the holder is laid
            // out.
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_tv_read_more_header,
                parent,
                false
            )
            return HeaderViewHolder(view)
        }
    }
}
