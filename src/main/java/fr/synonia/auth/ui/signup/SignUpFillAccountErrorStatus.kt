/*
 * Error state for the fill-account screen that wraps the failure as an Exception.
 */
package fr.synonia.auth.ui.signup

data class SignUpFillAccountErrorStatus(val error: Exception) : SignUpFillAccountStatus()
