/*
 * Profile state marking work in progress, with an optional untyped parameter.
 */
package fr.synonia.auth.ui.profile

data class ProfileBusyStatus(val param: Any? = null) : ProfileStatus()
