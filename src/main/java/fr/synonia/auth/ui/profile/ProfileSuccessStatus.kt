/*
 * Profile state holding the loaded data that updateData takes, where null subscriptions mean the
 * adapter shows its loading row.
 */
package fr.synonia.auth.ui.profile

import fr.synonia.auth.network.model.APISubscription
import fr.synonia.auth.network.model.APIUser

data class ProfileSuccessStatus(val user: APIUser, val menuItems: List<ProfileMenuItem>, val subscriptions: List<APISubscription>?) : ProfileStatus()
