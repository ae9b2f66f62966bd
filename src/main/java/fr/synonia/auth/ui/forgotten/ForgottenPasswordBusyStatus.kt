/*
 * Marks a password-reset request as in progress, with an optional payload.
 */
package fr.synonia.auth.ui.forgotten

data class ForgottenPasswordBusyStatus(val param: Any? = null) : ForgottenPasswordStatus()
