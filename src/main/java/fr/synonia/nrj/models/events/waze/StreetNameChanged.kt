/*
 * Data class that carries a nullable street name.
 */
package fr.synonia.nrj.models.events.waze

data class StreetNameChanged(val name: String?)
