/*
 * Holds a filler row for a TV RecyclerView; it binds no data, so a reused holder needs no reset.
 */
package io.didomi.sdk.ui.tvviewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.R

internal class BottomSpaceFillerViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
    companion object {
        fun from(parent: ViewGroup): BottomSpaceFillerViewHolder {
            // The parent is passed only so the root's layout params resolve against it, and
            // attachToRoot is false because RecyclerView attaches the view itself.
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_tv_big_space_filler,
                parent,
                false
            )
            return BottomSpaceFillerViewHolder(view)
        }
    }
}
