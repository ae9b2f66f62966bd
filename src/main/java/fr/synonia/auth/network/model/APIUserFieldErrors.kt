/*
 * Wraps field-level validation errors that sit under a JSON key named user.
 */
package fr.synonia.auth.network.model

data class APIUserFieldErrors(
    val user: APIFieldErrors
)
