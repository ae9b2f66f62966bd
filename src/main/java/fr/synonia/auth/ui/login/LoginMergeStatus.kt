/*
 * Login state with an optional untyped param, compared by value.
 */
package fr.synonia.auth.ui.login

data class LoginMergeStatus(val param: Any? = null) : LoginStatus()
