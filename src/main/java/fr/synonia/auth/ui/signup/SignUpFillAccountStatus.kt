/*
 * Closed set of states the sign-up account screen can observe.
 */
package fr.synonia.auth.ui.signup

sealed class SignUpFillAccountStatus
