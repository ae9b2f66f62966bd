/*
 * Lays out a profile screen as one RecyclerView list: either a loading row or one newsletter row
 * per subscription, then the menu rows, then a disconnect row and a delete-account row.
 * recalculatePositions turns the current user, menu items and subscriptions into start positions.
 * getItemViewType uses those positions to pick a row type, and onBindViewHolder uses them to turn
 * a list position into an index within the subscription or menu list. Click listeners are kept in
 * fields and handed to each holder when it binds. updateData and hideLoading change the data,
 * recompute the positions and refresh the whole list.
 */
package fr.synonia.auth.ui.profile

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fr.synonia.auth.network.model.APISubscription
import fr.synonia.auth.network.model.APIUser
import fr.synonia.auth.ui.profile.viewholder.DeleteAccountViewHolder
import fr.synonia.auth.ui.profile.viewholder.DisconnectViewHolder
import fr.synonia.auth.ui.profile.viewholder.LoadingViewHolder
import fr.synonia.auth.ui.profile.viewholder.MenuItemViewHolder
import fr.synonia.auth.ui.profile.viewholder.NewsletterViewHolder

/**
 * Profile adapter manages items.
 * Shape is :
 *  - [Loading]
 *  - [NewsLetter]
 *  - [MenuItems]
 *  - [DisconnectButton]
 *  - [DeleteAccount]
 */
class ProfileAdapter(user: APIUser?, menuItems: List<ProfileMenuItem>, subscriptions: List<APISubscription>?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row type codes returned by getItemViewType; onCreateViewHolder maps any unmatched code,
     * including -1, to a loading row.
     */
    companion object {
        const val VIEW_TYPE_LOADING = 1
        const val VIEW_TYPE_NEWSLETTER = 2
        const val VIEW_TYPE_ITEM_MENU = 3
        const val VIEW_TYPE_DISCONNECT = 4
        const val VIEW_TYPE_DELETE = 5
    }

    /**
     * Each listener is passed as a value at bind time, so a listener set after a row is bound
     * reaches that row only when it binds again.
     */
    private var menuClickListener: ((ProfileMenuItem) -> Unit)? = null
    private var subscriptionClickListener: ((APISubscription, Boolean) -> Unit)? = null
    private var disconnectClickListener: (() -> Unit)? = null
    private var deleteClickListener: (() -> Unit)? = null

    private var user: APIUser? = user
    private var menuItems: List<ProfileMenuItem> = menuItems
    private var subscriptions: List<APISubscription>? = subscriptions

    // Default values are -1, updated by recalculatePositions()
    private var loadingPosition: Int = -1
    private var subscriptionsStart: Int = -1
    private var menuStart: Int = -1
    private var disconnectPosition: Int = -1
    private var deletePosition: Int = -1

    /**
     * Runs once so the positions match the constructor data before the RecyclerView asks for any
     * row type.
     */
    init {
        recalculatePositions()
    }

    /**
     * Recalculate position of each items in the list depending of the dynamic data
     */
    private fun recalculatePositions() {
        // Loading is shown while the list of subscriptions is null
        if (subscriptions == null) {
            // Example: null subscriptions with 3 menu items give loading at 0, menu rows 1 to 3,
            // disconnect at 4 and delete at 5.
            loadingPosition = 0
            subscriptionsStart = -1

            // When loading is shown, menu items start right after it
            menuStart = 1

        } else {
            // Example: 2 subscriptions and 3 menu items give newsletter rows 0 and 1, menu rows 2
            // to 4, disconnect at 5 and delete at 6; an empty list puts the menu at 0.
            loadingPosition = -1
            subscriptionsStart = 0
            menuStart = subscriptions!!.size
        }

        disconnectPosition = menuStart + menuItems.size
        deletePosition = disconnectPosition + 1
    }

    override fun getItemCount(): Int {
        // A null list counts as the single loading row, and the 2 covers the disconnect and delete
        // rows, so the count equals deletePosition + 1 (7 for 2 subscriptions and 3 menu items).
        val subscriptionsCount = subscriptions?.size ?: 1
        return subscriptionsCount + 2 + menuItems.size
    }

    /**
     * The loading check comes first because, while subscriptions is null, subscriptionsStart is -1
     * and menuStart is 1, so the newsletter range would also match position 0.
     */
    override fun getItemViewType(position: Int) =
        if (position == loadingPosition) {
            VIEW_TYPE_LOADING
        } else if (menuStart <= position && disconnectPosition > position) {
            VIEW_TYPE_ITEM_MENU
        } else if (subscriptionsStart <= position && menuStart > position) {
            VIEW_TYPE_NEWSLETTER
        } else if (position == disconnectPosition) {
            VIEW_TYPE_DISCONNECT
        } else if (position == deletePosition) {
            VIEW_TYPE_DELETE
        } else {
            -1
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders are matched by class, and the row index comes from the same start fields
        // getItemViewType used; the loading row gets no binding.
        if (holder is NewsletterViewHolder) {
            // User and subscription must be not null
            user?.let { nnUser ->
                val subscription = subscriptions?.get(position - subscriptionsStart)
                if (subscription != null) {
                    holder.bind(nnUser, subscription, subscriptionClickListener)
                }
            }
        } else if (holder is MenuItemViewHolder) {
            // Subtracting menuStart turns a list position into a menu index, e.g. position 3 with
            // menuStart 2 reads menuItems[1].
            val menuItem = this.menuItems[position - menuStart]
            holder.bind(menuItem, menuClickListener)
        } else if (holder is DisconnectViewHolder) {
            holder.bind(disconnectClickListener)
        } else if (holder is DeleteAccountViewHolder) {
            holder.bind(deleteClickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            VIEW_TYPE_NEWSLETTER -> {
                NewsletterViewHolder(parent)
            }
            VIEW_TYPE_ITEM_MENU -> {
                MenuItemViewHolder(parent)
            }
            VIEW_TYPE_DISCONNECT -> {
                DisconnectViewHolder(parent)
            }
            VIEW_TYPE_DELETE -> {
                DeleteAccountViewHolder(parent)
            }
            else -> {
                LoadingViewHolder(parent)
            }
        }

    /**
     * Set listener when click on delete account
     */
    fun setDeleteClickListener(listener: () -> Unit) {
        deleteClickListener = listener
    }

    /**
     * Set listener when click on disconnect button
     */
    fun setDisconnectClickListener(listener: () -> Unit) {
        disconnectClickListener = listener
    }

    /**
     * Set listener when click on menu items
     */
    fun setMenuClickListener(listener: (ProfileMenuItem) -> Unit) {
        menuClickListener = listener
    }

    /**
     * Set listener when change status of subscriptions
     */
    fun setSubscriptionClickListener(listener: (APISubscription, Boolean) -> Unit) {
        subscriptionClickListener = listener
    }

    /**
     * Hide loading status
     */
    fun hideLoading() {
        // An empty list, unlike null, removes the loading row and leaves no newsletter rows, so
        // the menu moves to position 0.
        subscriptions = emptyList()
        recalculatePositions()
        notifyDataSetChanged()
    }

    /**
     * Update user, subscriptions and menu items
     */
    fun updateData(newUser: APIUser, newMenuItems: List<ProfileMenuItem>, newSubscriptions: List<APISubscription>?) {
        // All three values are replaced before positions are recomputed and the full list is
        // redrawn; passing null subscriptions brings the loading row back.
        this.user = newUser
        this.menuItems = newMenuItems
        this.subscriptions = newSubscriptions
        recalculatePositions()
        notifyDataSetChanged()
    }

    /**
     * Get current user
     */
    fun getUser() = user

    /**
     * Get menu items
     */
    fun getMenuItems() = menuItems

    /**
     * Get subscriptions
     */
    fun getSubscriptions() = subscriptions

    /**
     * Replace current user
     */
    fun setUser(user: APIUser?) {
        // This setter and the two below only swap a field: positions are not recomputed and no
        // change is notified until updateData or hideLoading runs.
        this.user = user
    }

    /**
     * Replace menu items
     */
    fun setMenuItems(menuItems: List<ProfileMenuItem>) {
        this.menuItems = menuItems
    }

    /**
     * Replace subscriptions
     */
    fun setSubscriptions(subscriptions: List<APISubscription>?) {
        this.subscriptions = subscriptions
    }
}
