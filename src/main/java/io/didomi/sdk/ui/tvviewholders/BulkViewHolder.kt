/*
 * Drives one TV list row made of a title, a status text and an RMSwitch. The init block wires two
 * listeners on the row view. Gaining focus reports the holder's adapter position to the shared
 * OnFocusRecyclerViewListener and gives both texts didomi_tv_background_a, and losing focus
 * restores didomi_tv_button_text. A click on the row is forwarded to the switch. The views are
 * protected so subclasses can bind data to them, since this class sets no text or switch state
 * itself.
 */
package io.didomi.sdk.ui.tvviewholders

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.OnFocusRecyclerViewListener
import io.didomi.sdk.R
import io.didomi.sdk.switchlibrary.RMSwitch

open class BulkViewHolder(private val rootView: View, private val focusListener: OnFocusRecyclerViewListener) : RecyclerView.ViewHolder(rootView) {

    protected val titleView: TextView = rootView.findViewById(R.id.purpose_item_title)
    protected val switchViewConsent: RMSwitch = rootView.findViewById(R.id.purpose_item_switch)
    protected val statusTextView: TextView = rootView.findViewById(R.id.purpose_consent_status)

    init {
        switchViewConsent.setAnimationDuration(0)
        rootView.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // adapterPosition is read at focus time, so it follows the current binding and
                    // can be RecyclerView.NO_POSITION if the item was removed.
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
                }
            }
        }
        // A click on the row toggles the switch
        rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // callOnClick runs only the switch's OnClickListener, with no click sound or
                // accessibility event, and does nothing if no listener is set.
                switchViewConsent.callOnClick()
            }
        })
    }
}
