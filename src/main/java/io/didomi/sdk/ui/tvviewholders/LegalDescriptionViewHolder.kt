/*
 * Holds a text row in a TV RecyclerView. from inflates item_tv_legal_text, and bind writes the
 * given string into its legal_description TextView.
 */
package io.didomi.sdk.ui.tvviewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.R

internal class LegalDescriptionViewHolder constructor(rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val textView: TextView = rootView.findViewById(R.id.legal_description)

    fun bind(text: String) {
        // Holders are reused, so bind must run for every position to replace text left from a
        // previous item.
        textView.text = text
    }

    companion object {
        fun from(parent: ViewGroup): LegalDescriptionViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_tv_legal_text,
                parent,
                false
            )
            return LegalDescriptionViewHolder(view)
        }
    }
}
