/*
 * Closed base type for the states the account-creation screen publishes.
 */
package fr.synonia.auth.ui.signup

sealed class SignUpCreateAccountStatus
