/*
 * Binds the TV row that toggles all purposes at once to a bulk item and the purposes view model.
 * The companion inflates the row, and bind fills title, switch and status text, then attaches a
 * toggle observer and a key listener that report to the optional purpose listener. The observer
 * also writes the new state back into the bulk item, so a later rebind shows it.
 */
package io.didomi.sdk

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.didomi.sdk.adapters.BulkItem
import io.didomi.sdk.purpose.TVOnRecyclerItemListener
import io.didomi.sdk.purpose.TVPurposesViewModel
import io.didomi.sdk.switchlibrary.RMSwitch
import io.didomi.sdk.ui.tvviewholders.BulkViewHolder
import io.didomi.sdk.utils.TVUtils

internal class PurposeBulkViewHolder(val rootView: View, focusListener: OnFocusRecyclerViewListener) :
    BulkViewHolder(rootView, focusListener) {

    companion object {
        fun from(parent: ViewGroup, focusListener: OnFocusRecyclerViewListener): PurposeBulkViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(R.layout.item_tv_bulk_purpose, parent, false)
            return PurposeBulkViewHolder(view, focusListener)
        }
    }

    fun bind(bulkItem: BulkItem, model: TVPurposesViewModel, purposeListener: TVOnRecyclerItemListener<Purpose>?) {
        titleView.text = bulkItem.title
        // Observers are dropped before the checked state is set, so the programmatic set cannot
        // reach an observer left from an earlier bind of this recycled row.
        switchViewConsent.removeSwitchObservers()
        switchViewConsent.isChecked = bulkItem.isChecked
        // Uses the plain on/off labels, not the consent labels that single purpose rows use.
        statusTextView.text = PurposesAdapterUtils.textFromSwitchState(switchViewConsent.isChecked, model)
        // Cleared again just before adding, so the row ends up with exactly one observer.
        switchViewConsent.removeSwitchObservers()
        switchViewConsent.addSwitchObserver(
            BulkToggleObserver(
                purposeListener,
                bulkItem
            )
        )
        rootView.setOnKeyListener(
            BulkKeyListener(
                purposeListener
            )
        )
        TVUtils.enableSwitch(switchViewConsent)
    }

    private class BulkToggleObserver(
        private val listener: TVOnRecyclerItemListener<Purpose>?,
        private val item: BulkItem
    ) :
        RMSwitch.RMSwitchObserver {
        override fun onCheckStateChange(rmSwitch: RMSwitch, isChecked: Boolean) {
            // The listener hears the toggle before the bulk item is updated, so it still sees the
            // old isChecked on the item.
            listener?.onBulkToggled(isChecked)
            item.isChecked = isChecked
        }
    }

    private class BulkKeyListener(private val listener: TVOnRecyclerItemListener<Purpose>?) :
        View.OnKeyListener {
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) {
                listener?.onItemLeftClicked()
            }
            // Always returns false, so left presses still reach default focus handling after the
            // listener runs.
            return false
        }
    }
}
