/*
 * Closed root type of every status the modify-info screen can receive.
 */
package fr.synonia.auth.ui.modifyinfo

sealed class ModifyInfoStatus
