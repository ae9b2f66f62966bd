/*
 * Carries the failure of a password-reset request as an exception.
 */
package fr.synonia.auth.ui.forgotten

data class ForgottenPasswordErrorStatus(val error: Exception) : ForgottenPasswordStatus()
