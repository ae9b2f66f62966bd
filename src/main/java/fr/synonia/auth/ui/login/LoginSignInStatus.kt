/*
 * Login state carrying an optional untyped param, null by default.
 */
package fr.synonia.auth.ui.login

data class LoginSignInStatus(val param: Any? = null) : LoginStatus()
