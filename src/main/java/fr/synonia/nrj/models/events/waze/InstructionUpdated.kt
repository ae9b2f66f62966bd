/*
 * Data class that wraps a nullable WazeSdkConstants.WazeInstructions value.
 */
package fr.synonia.nrj.models.events.waze

import com.sollevel.sdk.WazeSdkConstants

data class InstructionUpdated(val newInstruction: WazeSdkConstants.WazeInstructions?)
