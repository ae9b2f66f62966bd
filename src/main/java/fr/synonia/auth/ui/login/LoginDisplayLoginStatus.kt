/*
 * Login state with an optional untyped param, defaulting to null.
 */
package fr.synonia.auth.ui.login

data class LoginDisplayLoginStatus(val param: Any? = null) : LoginStatus()
