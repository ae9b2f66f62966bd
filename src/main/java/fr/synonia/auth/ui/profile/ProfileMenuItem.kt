package fr.synonia.auth.ui.profile

/**
 * Definition of the object to create a menu item
 */
data class ProfileMenuItem(val label: String, val idAction: Int)
