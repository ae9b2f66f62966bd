/*
 * Login state holding an optional untyped param; equal params compare equal.
 */
package fr.synonia.auth.ui.login

data class LoginDisplayEmailCheckStatus(val param: Any? = null) : LoginStatus()
