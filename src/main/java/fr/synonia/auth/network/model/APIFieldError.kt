package fr.synonia.auth.network.model

/**
 * One message of a field in the server's error payload.
 */
data class APIFieldError(val message: String)
