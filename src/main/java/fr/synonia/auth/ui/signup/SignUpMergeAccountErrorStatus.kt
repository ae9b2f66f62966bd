package fr.synonia.auth.ui.signup

/**
 * Wraps the exception that the fragment shows as API, field or generic errors.
 */
data class SignUpMergeAccountErrorStatus(val error: Exception) : SignUpMergeAccountStatus()
