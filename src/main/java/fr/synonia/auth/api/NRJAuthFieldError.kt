/*
 * Pairs one form field with the message reported for it, compared by value.
 */
package fr.synonia.auth.api

data class NRJAuthFieldError(val field: NRJAuthField, val displayMessage: String)
