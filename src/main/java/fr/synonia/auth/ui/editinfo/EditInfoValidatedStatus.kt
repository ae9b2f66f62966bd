/*
 * Status reporting whether the submitted user info counted as complete.
 */
package fr.synonia.auth.ui.editinfo

data class EditInfoValidatedStatus(val validated: Boolean) : EditInfoStatus()
