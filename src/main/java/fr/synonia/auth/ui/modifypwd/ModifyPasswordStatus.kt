/*
 * Sealed parent of the screen states, so observers can match them exhaustively.
 */
package fr.synonia.auth.ui.modifypwd

sealed class ModifyPasswordStatus
