package io.didomi.sdk.ui.viewholders

import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.Didomi
import io.didomi.sdk.PurposesAdapter
import io.didomi.sdk.R
import io.didomi.sdk.adapters.DisplayItem.PurposeDisplayItem
import io.didomi.sdk.adapters.DisplayItem.PurposeItemType
import io.didomi.sdk.purpose.OnPurposeToggleListener
import io.didomi.sdk.purpose.PurposesViewModel
import io.didomi.sdk.switchlibrary.RMTristateSwitch

/**
 * Stand-in for the consent SDK's row of a purpose or category in the preferences: its icon, its
 * name, its three-state switch (a label for an essential purpose), and a tap opens its details.
 */
internal class PurposeItemViewHolder(
    itemView: View,
    private val callbacks: PurposesAdapter.PurposesCallback
) : RecyclerView.ViewHolder(itemView) {
    private val iconView: ImageView = itemView.findViewById(R.id.purpose_item_icon)
    private val titleView: TextView = itemView.findViewById(R.id.purpose_item_title)
    private val switchView: RMTristateSwitch = itemView.findViewById(R.id.purpose_item_switch)
    private val essentialView: TextView = itemView.findViewById(R.id.purpose_item_essential)

    fun bind(
        position: Int,
        item: PurposeDisplayItem,
        idPositions: SparseIntArray,
        toggleListener: OnPurposeToggleListener?,
        shouldAddRoomForIcon: Boolean,
        viewModel: PurposesViewModel
    ) {
        idPositions.put(item.id.hashCode(), position)
        val iconId = Didomi.getInstance().contextHelper.getImageResourceId(itemView.context, item.iconName)
        iconView.visibility = if (iconId != 0) View.VISIBLE else if (shouldAddRoomForIcon) View.INVISIBLE else View.GONE
        if (iconId != 0) {
            iconView.setImageResource(iconId)
        }
        titleView.text = item.text

        switchView.removeSwitchObservers()
        switchView.visibility = if (item.isEssential) View.GONE else View.VISIBLE
        essentialView.visibility = if (item.isEssential) View.VISIBLE else View.GONE
        essentialView.text = viewModel.essentialPurposeText
        switchView.setAnimationDuration(0)
        switchView.state = item.status
        switchView.setAnimationDuration(150)
        switchView.addSwitchObserver { _, state ->
            if (item.type == PurposeItemType.Purpose) {
                toggleListener?.onPurposeToggled(viewModel.getPurposeById(item.id), state)
            } else {
                toggleListener?.onCategoryToggled(viewModel.getCategoryById(item.id), state)
            }
        }

        itemView.setOnClickListener {
            if (item.type == PurposeItemType.Purpose) {
                val purpose = viewModel.getPurposeById(item.id)
                viewModel.setSelectedPurpose(purpose)
                viewModel.initializeSelectedPurposeStates(purpose)
                callbacks.showDetails()
            } else {
                val category = viewModel.getCategoryById(item.id)
                viewModel.setSelectedCategory(category)
                viewModel.initializeSelectedCategoryState(category)
                callbacks.showCategoryDetails()
            }
        }
    }
}
