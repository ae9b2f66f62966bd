/*
 * RecyclerView row holding a disconnect button whose clicks go to the callback passed in at bind
 * time.
 */
package fr.synonia.auth.ui.profile.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import fr.synonia.auth.R
import fr.synonia.auth.di.AuthKoinComponent

class DisconnectViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.nrjauth_viewholder_profile_disconnect, parent, false)
    ), AuthKoinComponent {

    fun bind(
        function: (() -> Unit)?
    ) {
        // Each bind sets a fresh listener, which replaces the one from an earlier item when the
        // holder is recycled.
        itemView.findViewById<Button>(R.id.btnProfileDisconnect)
            .setOnClickListener(DisconnectClickListener(function))
    }
}
