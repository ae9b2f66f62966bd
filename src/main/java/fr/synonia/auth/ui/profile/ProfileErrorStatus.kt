/*
 * Profile state carrying the exception that made a profile operation fail.
 */
package fr.synonia.auth.ui.profile

data class ProfileErrorStatus(val error: Exception) : ProfileStatus()
