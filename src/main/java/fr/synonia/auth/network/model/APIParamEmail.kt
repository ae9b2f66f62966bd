package fr.synonia.auth.network.model

/**
 * Body of the email change: {"email": "..."}.
 */
data class APIParamEmail(val email: String)
