/*
 * Marks an email change as in progress; the view model creates it without an argument.
 */
package fr.synonia.auth.ui.modifyemail

data class ModifyEmailBusyStatus(val param: Any? = null) : ModifyEmailStatus()
