/*
 * Busy status; the sign-up fragment disables its continue button when it receives it.
 */
package fr.synonia.auth.ui.signup

data class SignUpCreateAccountBusyStatus(
    val param: Any? = null
) : SignUpCreateAccountStatus()
