/*
 * Holds a section title row in a TV RecyclerView. from inflates item_tv_purpose_section_title, and
 * bind puts the given string into purposes_section_title.
 */
package io.didomi.sdk.ui.tvviewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.R

internal class SectionViewHolder constructor(rootView: View) : RecyclerView.ViewHolder(rootView) {
    private val titleView: TextView = rootView.findViewById(R.id.purposes_section_title)

    fun bind(text: String) {
        // Because RecyclerView recycles holders, bind has to be called on each bind pass, or the
        // row keeps an earlier title.
        titleView.text = text
    }
    companion object {
        fun from(parent: ViewGroup): SectionViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_tv_purpose_section_title,
                parent,
                false
            )
            return SectionViewHolder(view)
        }
    }
}
