/*
 * Sealed root of the profile states, so a when expression over them can be exhaustive.
 */
package fr.synonia.auth.ui.profile

sealed class ProfileStatus
