/*
 * Reports a finished password-reset request with the data the API returned.
 */
package fr.synonia.auth.ui.forgotten

data class ForgottenPasswordSuccessStatus(val param: Any?) : ForgottenPasswordStatus()
