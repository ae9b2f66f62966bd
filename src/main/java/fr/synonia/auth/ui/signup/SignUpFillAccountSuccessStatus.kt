/*
 * Final status of the fill step, with an optional untyped payload.
 */
package fr.synonia.auth.ui.signup

data class SignUpFillAccountSuccessStatus(val param: Any? = null) : SignUpFillAccountStatus()
