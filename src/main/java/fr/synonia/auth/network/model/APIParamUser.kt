/*
 * Email and password pair that Gson serializes under its property names.
 */
package fr.synonia.auth.network.model

data class APIParamUser(val email: String, val password: String)
