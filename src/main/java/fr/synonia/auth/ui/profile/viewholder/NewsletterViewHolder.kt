/*
 * RecyclerView row for one newsletter: it shows the label and description, sets the switch from
 * the user's subscriptions, and reports each tap with the subscription and the new switch state.
 */
package fr.synonia.auth.ui.profile.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.synonia.auth.R
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.network.model.APISubscription
import fr.synonia.auth.network.model.APIUser

class NewsletterViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.nrjauth_viewholder_profile_newsletter, parent, false)
    ), AuthKoinComponent {

    /**
     * Returns the subscribed flag of the first user subscription whose id equals this one's, and
     * false when none match, for example when the list is empty.
     */
    private fun isSubscribed(
        user: APIUser,
        subscription: APISubscription
    ): Boolean {
            user.userSubscriptions.forEach {
                if (it.subscription.id == subscription.id) {
                    return it.subscribed
                }
            }
        return false
    }

    fun bind(
        user: APIUser,
        subscription: APISubscription,
        function: ((APISubscription, Boolean) -> Unit)?
    ) {
        itemView.findViewById<TextView>(R.id.txtProfileNewsletterTitle).text = subscription.label
        itemView.findViewById<TextView>(R.id.txtProfileNewsletterText).text = subscription.description
        // Setting isChecked here does not trigger the click listener below, so binding never
        // reports a change.
        itemView.findViewById<Switch>(R.id.switchProfileNewsletterSwitch).isChecked =
            isSubscribed(user, subscription)
        // A switch toggles before its click listener runs, so the isChecked value read inside is
        // the state the user just chose.
        itemView.findViewById<Switch>(R.id.switchProfileNewsletterSwitch)
            .setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                function?.invoke(
                    subscription,
                    itemView.findViewById<Switch>(R.id.switchProfileNewsletterSwitch).isChecked
                )
            }
        })
    }
}
