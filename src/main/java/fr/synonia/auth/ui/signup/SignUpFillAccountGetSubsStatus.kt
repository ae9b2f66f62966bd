/*
 * Status carrying the subscription list loaded for the sign-up screen.
 */
package fr.synonia.auth.ui.signup

import fr.synonia.auth.network.model.APISubscription

data class SignUpFillAccountGetSubsStatus(val subList : List<APISubscription>) : SignUpFillAccountStatus()
