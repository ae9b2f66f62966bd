/*
 * Wraps the exception, field or API error, behind a failed email change.
 */
package fr.synonia.auth.ui.modifyemail

data class ModifyEmailErrorStatus(val error: Exception) : ModifyEmailStatus()
