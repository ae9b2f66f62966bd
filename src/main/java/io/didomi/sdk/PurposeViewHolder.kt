/*
 * Binds a TV row for one purpose to its switch state, status text and remote-key handling. bind
 * sets the title and checked state, attaches a toggle observer, then applies the essential or
 * non-essential rules and installs a key listener. The key listener and the view model's
 * canGoToDetails flag decide together whether a right press opens the purpose details. Both
 * listeners call the view model to record the selected purpose before notifying the optional
 * listener.
 */
package io.didomi.sdk

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.didomi.sdk.purpose.TVOnRecyclerItemListener
import io.didomi.sdk.purpose.TVPurposesViewModel
import io.didomi.sdk.switchlibrary.RMSwitch
import io.didomi.sdk.ui.tvviewholders.SwitchViewHolder
import io.didomi.sdk.utils.TVUtils

internal class PurposeViewHolder (val rootView: View, focusListener: OnFocusRecyclerViewListener): SwitchViewHolder(rootView, focusListener) {

    companion object {
        fun from(parent: ViewGroup, focusListener: OnFocusRecyclerViewListener): PurposeViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(R.layout.item_tv_purpose, parent, false)
            return PurposeViewHolder(view, focusListener)
        }
    }

    /**
     * Essential purposes show the essential text and stay locked on. Other purposes take their
     * label from the checked state that bind has just set, and are re-enabled because a recycled
     * row may have been locked before.
     */
    private fun bindConsentState(model: TVPurposesViewModel, purpose: Purpose) {

        if (purpose.isEssential) {
            statusTextView.text = model.essentialPurposeText
            TVUtils.disableSwitch(switchViewConsent)
            switchViewConsent.isChecked = true
        } else {
            statusTextView.text = PurposesAdapterUtils.textConsentFromSwitchState(switchViewConsent.isChecked, model)
            TVUtils.enableSwitch(switchViewConsent)
        }
    }

    fun bind(purpose: Purpose, isSwitchChecked: Boolean, purposeListener: TVOnRecyclerItemListener<Purpose>?, model: TVPurposesViewModel) {
        titleView.text = model.getPurposeName(purpose)
        // Observers from a previous bind are removed first, so setting isChecked below cannot
        // reach a stale observer.
        switchViewConsent.removeSwitchObservers()
        switchViewConsent.isChecked = isSwitchChecked
        switchViewConsent.addSwitchObserver(
            PurposeToggleObserver(
                purposeListener,
                model,
                purpose
            )
        )
        bindConsentState(model, purpose)
        rootView.setOnKeyListener(
            PurposeKeyListener(
                model,
                purposeListener,
                purpose
            )
        )
    }

    private class PurposeToggleObserver(private val listener: TVOnRecyclerItemListener<Purpose>?, private val model: TVPurposesViewModel, private val purpose: Purpose) : RMSwitch.RMSwitchObserver {
        /**
         * With no listener, nothing happens: the selected purpose is not recorded either.
         */
        override fun onCheckStateChange(rmSwitch: RMSwitch?, isChecked: Boolean) {
            if (listener != null) {
                model.setSelectedPurpose(purpose)
                listener.onItemToggled(purpose, isChecked)
            }
        }
    }

    private class PurposeKeyListener(private val model: TVPurposesViewModel, private val listener: TVOnRecyclerItemListener<Purpose>?, private val purpose: Purpose) : View.OnKeyListener {
        /**
         * Up and down releases re-arm canGoToDetails. A right release then opens details and
         * consumes the event only when the flag is set. If the flag is false, the first right
         * release only sets it and returns false, so a second release opens details.
         */
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if(event.action == KeyEvent.ACTION_UP) {
                    model.canGoToDetails = true
                }
            }
            if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if(event.action == KeyEvent.ACTION_UP) {
                    model.canGoToDetails = true
                }
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if(event.action == KeyEvent.ACTION_DOWN) {
                    // Left acts on key down, unlike the other keys, which act on release.
                    listener?.onItemLeftClicked()
                }
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if(event.action == KeyEvent.ACTION_UP) {
                    return if(model.canGoToDetails) {
                        model.setSelectedPurpose(purpose)
                        model.initializeSelectedPurposeStates(purpose)
                        // The selected purpose and its states are set in the model before the
                        // listener is told to open details.
                        listener?.onItemClicked(purpose)
                        true
                    } else {
                        model.canGoToDetails = true
                        false
                    }

                }
            }
            return false
        }
    }
}
