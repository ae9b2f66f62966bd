/*
 * Idle screen status that the view model sets right after each reported result.
 */
package fr.synonia.auth.ui.modifyinfo

data class ModifyInfoNeutralStatus(val param: Any?= null): ModifyInfoStatus()
