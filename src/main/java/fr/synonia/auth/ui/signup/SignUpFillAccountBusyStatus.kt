/*
 * Busy state for the fill-account screen, with an optional untyped payload that defaults to null.
 */
package fr.synonia.auth.ui.signup

data class SignUpFillAccountBusyStatus(val param: Any? = null) : SignUpFillAccountStatus()
