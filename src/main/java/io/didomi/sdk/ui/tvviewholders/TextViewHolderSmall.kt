/*
 * Wraps a small text row for a list: from inflates the row layout into a new holder, and bind sets
 * its message text.
 */
package io.didomi.sdk.ui.tvviewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.didomi.sdk.R

internal class TextViewHolderSmall(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val messageView: TextView = rootView.findViewById(R.id.purposes_message)

    fun bind(text: String) {
        messageView.text = text
    }

    companion object {

        fun from(parent: ViewGroup): TextViewHolderSmall {

            // attachToRoot is false because RecyclerView adds the row itself; the parent only
            // supplies layout params.
            val rootView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tv_text_small, parent, false)

            return TextViewHolderSmall(rootView)
        }
    }
}
