/*
 * Profile state reporting the account as deleted, with an optional untyped parameter.
 */
package fr.synonia.auth.ui.profile

data class ProfileDeletedStatus(val param: Any? = null) : ProfileStatus()
