/*
 * RecyclerView row whose delete text forwards taps to the callback passed in at bind time.
 */
package fr.synonia.auth.ui.profile.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.synonia.auth.R
import fr.synonia.auth.di.AuthKoinComponent

class DeleteAccountViewHolder (parent: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.nrjauth_viewholder_profile_delete, parent, false)
    ), AuthKoinComponent {

    fun bind(
        function: (() -> Unit)?
    ) {
        // Each bind sets a new listener, which replaces the previous one when RecyclerView reuses
        // the holder.
        itemView.findViewById<TextView>(R.id.txtProfileDelete)
            .setOnClickListener(DeleteAccountClickListener(function))
    }
}
