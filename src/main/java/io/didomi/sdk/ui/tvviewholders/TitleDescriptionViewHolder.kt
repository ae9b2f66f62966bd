/*
 * Wraps a row with a title and a description for a list: from inflates the row layout without
 * attaching it, and bind fills both text views in one call.
 */
package io.didomi.sdk.ui.tvviewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.didomi.sdk.R

internal class TitleDescriptionViewHolder (rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val titleView: TextView = rootView.findViewById(R.id.read_more_title)
    private val descriptionView: TextView = rootView.findViewById(R.id.read_more_description)

    /**
     * Both texts are set together, so a recycled row never keeps the previous item's description.
     */
    fun bind(title: String, description: String) {
        titleView.text = title
        descriptionView.text = description
    }

    companion object {

        fun from(parent: ViewGroup): TitleDescriptionViewHolder {

            val rootView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tv_title_description, parent, false)

            return TitleDescriptionViewHolder(rootView)
        }
    }
}
