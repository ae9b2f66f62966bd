/*
 * Data class that carries a nullable String s and a nullable Int i.
 */
package fr.synonia.nrj.models.events.waze

data class InstructionDistanceUpdated(val s: String?, val i: Int?)
