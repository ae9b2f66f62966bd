/*
 * Wraps a single title row for a list: from inflates the title layout into a new holder, and bind
 * sets the title text.
 */
package io.didomi.sdk.ui.tvviewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.didomi.sdk.R

internal class TitleViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    /**
     * Looked up once here so bind does not search the view tree on every rebind.
     */
    private val titleView: TextView = rootView.findViewById(R.id.app_title)

    fun bind(text: String) {
        titleView.text = text
    }

    companion object {

        fun from(parent: ViewGroup): TitleViewHolder {

            val rootView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tv_purpose_title, parent, false)

            return TitleViewHolder(rootView)
        }
    }
}
