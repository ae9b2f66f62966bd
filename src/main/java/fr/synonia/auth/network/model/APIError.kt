/*
 * Carries an error's numeric code, its message and per-field validation errors.
 */
package fr.synonia.auth.network.model

data class APIError(val code: Int, val message: String, val errors: APIFieldErrors)
