/*
 * Holds a single-message row in a TV RecyclerView. from inflates item_tv_text_medium with the
 * parent for layout params but without attaching, and bind sets the message on purposes_message.
 */
package io.didomi.sdk.ui.tvviewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.R

internal class TextViewHolderMedium constructor(rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val rootView = rootView
    private val messageView: TextView = rootView.findViewById(R.id.purposes_message)

    fun bind(text: String) {
        // Holders are recycled, so each bind must set the text or the row shows the previous
        // item's message.
        messageView.text = text
    }

    companion object {
        fun from(parent: ViewGroup): TextViewHolderMedium {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_tv_text_medium,
                parent,
                false
            )
            return TextViewHolderMedium(view)
        }
    }
}
