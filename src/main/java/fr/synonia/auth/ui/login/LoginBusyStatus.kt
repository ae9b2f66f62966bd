/*
 * Login state for work in progress, with an optional untyped param.
 */
package fr.synonia.auth.ui.login

data class LoginBusyStatus(val param: Any? = null) : LoginStatus()
