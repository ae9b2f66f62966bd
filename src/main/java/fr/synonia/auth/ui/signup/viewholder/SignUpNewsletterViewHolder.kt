/*
 * Binds one newsletter subscription row, showing its label and description with a switch set to
 * the given state, and reports the user's toggles to an optional callback.
 */
package fr.synonia.auth.ui.signup.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.synonia.auth.R
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.network.model.APISubscription

class SignUpNewsletterViewHolder(parent: ViewGroup)
    : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.nrjauth_viewholder_profile_newsletter, parent, false)),
    AuthKoinComponent {
    /**
     * When onChanged is null, the switch still toggles on tap but no one is told.
     */
    fun bind(
        subscription: APISubscription,
        checked: Boolean,
        onChanged: ((APISubscription, Boolean) -> Unit)?) {
        itemView.findViewById<TextView>(R.id.txtProfileNewsletterTitle).text = subscription.label
        itemView.findViewById<TextView>(R.id.txtProfileNewsletterText).text = subscription.description
        itemView.findViewById<Switch>(R.id.switchProfileNewsletterSwitch).isChecked = checked

        // A click listener is used, not a checked-change one, so setting isChecked during bind
        // never fires onChanged, and by the time it runs the switch has already toggled, so the
        // new state is read.
        itemView.findViewById<Switch>(R.id.switchProfileNewsletterSwitch).setOnClickListener {
            onChanged?.invoke(subscription, itemView.findViewById<Switch>(R.id.switchProfileNewsletterSwitch).isChecked)
        }
    }
}
