/*
 * Login state wrapping the non-null Exception that describes the failure.
 */
package fr.synonia.auth.ui.login

data class LoginErrorStatus(val error: Exception) : LoginStatus()
