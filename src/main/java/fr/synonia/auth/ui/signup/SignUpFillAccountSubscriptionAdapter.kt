/*
 * Shows each subscription as a row with an on/off choice and keeps the choices in a list indexed
 * like the subscriptions. updateData replaces the list and resets every choice to false. Binding
 * gives each row its stored choice and a callback that writes changes back by position. userSub
 * then pairs each subscription id with its choice.
 */
package fr.synonia.auth.ui.signup

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.synonia.auth.network.model.APIParamUserSubscription
import fr.synonia.auth.network.model.APISubscription
import fr.synonia.auth.ui.signup.viewholder.SignUpNewsletterViewHolder

class SignUpFillAccountSubscriptionAdapter(var listSub: List<APISubscription>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Indexed like listSub and empty until updateData runs, so that call must come before any
     * binding or reading of userSub.
     */
    private val selections : MutableList<Boolean> = mutableListOf()

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_SUBS
    }

    /**
     * For example, three subscriptions with only the second one picked give (id0,false),
     * (id1,true), (id2,false).
     */
    val userSub: List<APIParamUserSubscription>
        get() {
            val listSub = mutableListOf<APIParamUserSubscription>()
            for (index in this.listSub.indices) {
                listSub.add(APIParamUserSubscription(this.listSub[index].id, selections[index]))
            }
            return listSub
        }

    override fun getItemCount() = listSub.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is SignUpNewsletterViewHolder -> holder.bind(listSub[position], selections[position]) { subId, b ->
                selections[position] = b
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            VIEW_TYPE_SUBS -> SignUpNewsletterViewHolder(parent)
            else -> SignUpNewsletterViewHolder(parent)
        }
    }

    public fun updateData(newListSub: List<APISubscription>) {
        listSub = newListSub
        selections.clear()
        for (index in listSub.indices) {
            selections.add(false)
        }
        notifyDataSetChanged()
    }

    companion object {
        const val VIEW_TYPE_SUBS = 0
    }
}
