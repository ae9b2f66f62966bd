/*
 * Supplies an empty spacer row: from inflates the small filler layout into a holder that has no
 * bind method, so the row shows only what the layout itself defines.
 */
package io.didomi.sdk.ui.tvviewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.didomi.sdk.R

internal class TopSpaceFillerViewHolder (rootView: View) : RecyclerView.ViewHolder(rootView) {

    companion object {

        fun from(parent: ViewGroup): TopSpaceFillerViewHolder {

            val rootView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tv_small_space_filler, parent, false)

            return TopSpaceFillerViewHolder(rootView)
        }
    }
}
