/*
 * Drives one TV list row with a title, a status text, an AppCompatCheckBox and a detail icon. On
 * focus, the row reports its adapter position to the OnFocusRecyclerViewListener, tints the
 * checkbox and both texts with didomi_tv_background_a, and shows the icon. Losing focus switches
 * the checkbox to didomi_tv_checkbox, the texts to didomi_tv_button_text, and hides the icon. A
 * click anywhere on the row is forwarded to the checkbox's click listener. rootView is public and
 * the other views are protected, leaving data binding to callers or subclasses.
 */
package io.didomi.sdk.ui.tvviewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.OnFocusRecyclerViewListener
import io.didomi.sdk.R

open class CheckboxViewHolder(val rootView: View, private val focusListener: OnFocusRecyclerViewListener) : RecyclerView.ViewHolder(rootView) {

    private val detailButton: ImageView = rootView.findViewById(R.id.checkbox_item_detail_button)
    protected val titleView: TextView = rootView.findViewById(R.id.checkbox_item_title)
    protected val legIntCheckbox: AppCompatCheckBox = rootView.findViewById(R.id.purpose_item_leg_int_switch)
    protected val statusTextView: TextView = rootView.findViewById(R.id.checkbox_consent_status)

    init {
        rootView.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // Read at focus time, adapterPosition tracks the current binding but can be
                    // RecyclerView.NO_POSITION once the item is removed.
                    focusListener.onFocus(rootView, adapterPosition)
                    // The tint goes through CompoundButtonCompat so it also applies on API levels
                    // where CompoundButton itself lacks setButtonTintList.
                    CompoundButtonCompat.setButtonTintList(
                        legIntCheckbox,
                        ContextCompat.getColorStateList(
                            legIntCheckbox.context,
                            R.color.didomi_tv_background_a
                        )
                    )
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
                    CompoundButtonCompat.setButtonTintList(
                        legIntCheckbox,
                        ContextCompat.getColorStateList(
                            legIntCheckbox.context,
                            R.color.didomi_tv_checkbox
                        )
                    )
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
                    // INVISIBLE rather than GONE keeps the icon's space, so the row layout does
                    // not shift as focus moves between rows.
                    detailButton.visibility = View.INVISIBLE
                }
            }
        }
        // A click on the row toggles the checkbox
        rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // callOnClick invokes only the checkbox's OnClickListener and skips performClick,
                // so the checked state changes only if that listener changes it.
                legIntCheckbox.callOnClick()
            }
        })
    }
}
