/*
 * RecyclerView row that shows a menu item's label and reports taps on the whole row together with
 * that item.
 */
package fr.synonia.auth.ui.profile.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.synonia.auth.R
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.ui.profile.ProfileMenuItem

class MenuItemViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.nrjauth_viewholder_profile_menu_item, parent, false)
    ), AuthKoinComponent {

    fun bind(
        menuItem: ProfileMenuItem,
        function: ((ProfileMenuItem) -> Unit)?
    ) {
        itemView.findViewById<TextView>(R.id.txtProfileMenuItem).text = menuItem.label
        // The listener captures this item, so after recycling, the next bind must replace it so
        // that the right item is reported.
        itemView.setOnClickListener(MenuItemClickListener(function, menuItem))
    }
}
