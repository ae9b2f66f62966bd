/*
 * Sealed parent of the email change states that the view model posts to the screen.
 */
package fr.synonia.auth.ui.modifyemail

sealed class ModifyEmailStatus
