/*
 * Data class that carries a nullable isUpdated Boolean.
 */
package fr.synonia.nrj.models.events.waze

data class TraficSideUpdated(val isUpdated: Boolean?)
