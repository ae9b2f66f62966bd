/*
 * Screen status carrying the exception from a failed account API call.
 */
package fr.synonia.auth.ui.modifyinfo

data class ModifyInfoApiErrorStatus(val error: Exception): ModifyInfoStatus()
