/*
 * Root of the closed set of states the forgotten-password screen observes.
 */
package fr.synonia.auth.ui.forgotten

sealed class ForgottenPasswordStatus
