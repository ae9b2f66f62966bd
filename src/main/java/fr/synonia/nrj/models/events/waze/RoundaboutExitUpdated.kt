/*
 * Data class that carries a nullable Int named instruction.
 */
package fr.synonia.nrj.models.events.waze

data class RoundaboutExitUpdated(val instruction: Int?)
