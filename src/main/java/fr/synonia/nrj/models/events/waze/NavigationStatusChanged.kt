/*
 * Data class that carries a nullable isChanged Boolean.
 */
package fr.synonia.nrj.models.events.waze

data class NavigationStatusChanged(val isChanged: Boolean?)
