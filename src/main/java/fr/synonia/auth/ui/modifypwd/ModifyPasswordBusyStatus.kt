/*
 * Busy state of the password-change screen, with an optional untyped parameter.
 */
package fr.synonia.auth.ui.modifypwd

data class ModifyPasswordBusyStatus(val param: Any? = null) : ModifyPasswordStatus()
