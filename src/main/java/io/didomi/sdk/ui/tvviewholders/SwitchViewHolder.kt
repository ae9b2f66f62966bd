/*
 * Drives one TV list row with a title, a status text, an RMSwitch and a detail icon. The init
 * block passes the switch to TVUtils.enableSwitch. On focus, the row reports its adapter position
 * to the OnFocusRecyclerViewListener, gives both texts didomi_tv_background_a and shows the icon.
 * Losing focus restores didomi_tv_button_text and hides the icon. A click on the row is forwarded
 * to the switch's click listener, and binding data is left to subclasses through the protected
 * views.
 */
package io.didomi.sdk.ui.tvviewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.OnFocusRecyclerViewListener
import io.didomi.sdk.R
import io.didomi.sdk.switchlibrary.RMSwitch
import io.didomi.sdk.utils.TVUtils

open class SwitchViewHolder(rootView: View, private val focusListener: OnFocusRecyclerViewListener) : RecyclerView.ViewHolder(rootView) {

    private val detailButton: ImageView = rootView.findViewById(R.id.purpose_item_detail_button)
    protected val titleView: TextView = rootView.findViewById(R.id.purpose_item_title)
    protected val switchViewConsent: RMSwitch = rootView.findViewById(R.id.purpose_item_switch)
    protected val statusTextView: TextView = rootView.findViewById(R.id.purpose_consent_status)

    init {
        switchViewConsent.setAnimationDuration(0)
        TVUtils.enableSwitch(switchViewConsent)
        rootView.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // adapterPosition is read when focus arrives, so it follows rebinding and may
                    // be RecyclerView.NO_POSITION after removal.
                    focusListener.onFocus(rootView, adapterPosition)
                    titleView.setTextColor(
                        ContextCompat.getColor(
                            rootView.context,
                            R.color.didomi_tv_background_a
                        )
                    )
                    statusTextView.setTextColor(
                        ContextCompat.getColor(
                            rootView.context,
                            R.color.didomi_tv_background_a
                        )
                    )
                    detailButton.visibility = View.VISIBLE
                } else {
                    titleView.setTextColor(
                        ContextCompat.getColor(
                            rootView.context,
                            R.color.didomi_tv_button_text
                        )
                    )
                    statusTextView.setTextColor(
                        ContextCompat.getColor(
                            rootView.context,
                            R.color.didomi_tv_button_text
                        )
                    )
                    // INVISIBLE keeps the icon's space, so the row contents stay put while focus
                    // moves.
                    detailButton.visibility = View.INVISIBLE
                }
            }
        }
        // A click on the row toggles the switch
        rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // callOnClick runs only the switch's OnClickListener, without a click sound or
                // accessibility event.
                switchViewConsent.callOnClick()
            }
        })
    }
}
