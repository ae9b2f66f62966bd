/*
 * RecyclerView row that only inflates the loading layout; it has no bind step, so nothing changes
 * per position.
 */
package fr.synonia.auth.ui.profile.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fr.synonia.auth.R
import fr.synonia.auth.di.AuthKoinComponent

class LoadingViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.nrjauth_viewholder_profile_loading, parent, false)
    ), AuthKoinComponent
