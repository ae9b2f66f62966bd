/*
 * Failure status wrapping the exception; the fragment re-enables its button and reports it.
 */
package fr.synonia.auth.ui.signup

data class SignUpCreateAccountErrorStatus(
    val error: Exception
) : SignUpCreateAccountStatus()
