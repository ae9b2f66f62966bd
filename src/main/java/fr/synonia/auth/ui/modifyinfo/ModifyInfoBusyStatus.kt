/*
 * Screen status signalling that an info update request is in progress.
 */
package fr.synonia.auth.ui.modifyinfo

data class ModifyInfoBusyStatus(val param: Any?= null): ModifyInfoStatus()
