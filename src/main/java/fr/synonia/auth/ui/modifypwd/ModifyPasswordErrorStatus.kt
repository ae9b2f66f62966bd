/*
 * Failure state of the password-change screen, holding the exception to show.
 */
package fr.synonia.auth.ui.modifypwd

data class ModifyPasswordErrorStatus(val error: Exception) : ModifyPasswordStatus()
