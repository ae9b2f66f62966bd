/*
 * Closed set of edit-screen outcomes published by EditInfoViewModel's screenStatus.
 */
package fr.synonia.auth.ui.editinfo

sealed class EditInfoStatus
