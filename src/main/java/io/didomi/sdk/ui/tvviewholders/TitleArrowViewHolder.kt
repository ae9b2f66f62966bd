/*
 * Renders a title row whose look follows focus: gaining focus reports the row's adapter position
 * to the optional listener, switches the title color and shows the detail arrow; losing focus
 * restores the color and hides the arrow.
 */
package io.didomi.sdk.ui.tvviewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import io.didomi.sdk.OnFocusRecyclerViewListener
import io.didomi.sdk.R

open class TitleArrowViewHolder(
    rootView: View,
    private val focusListener: OnFocusRecyclerViewListener? = null
) : RecyclerView.ViewHolder(rootView) {

    private val titleView: TextView = rootView.findViewById(R.id.item_title)
    private val detailButton = rootView.findViewById<ImageView>(R.id.purpose_item_detail_button)

    init {
        rootView.setOnFocusChangeListener { _, hasFocus ->

            if (hasFocus) {
                focusListener?.onFocus(rootView, adapterPosition)
                titleView.setTextColor(ContextCompat.getColor(rootView.context, R.color.didomi_tv_background_a))
                detailButton.visibility = View.VISIBLE
            } else {
                titleView.setTextColor(ContextCompat.getColor(rootView.context, R.color.didomi_tv_button_text))
                // INVISIBLE rather than GONE keeps the arrow's space, so the row does not change
                // width as focus moves.
                detailButton.visibility = View.INVISIBLE
            }
        }
    }

    fun bind(text: String) {
        titleView.text = text
    }
}
