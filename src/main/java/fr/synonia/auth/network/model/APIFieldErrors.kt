/*
 * Holds per-field validation error lists read by Gson; fields absent from the payload stay null,
 * and SerializedName maps snake_case JSON keys.
 */
package fr.synonia.auth.network.model

import com.google.gson.annotations.SerializedName

data class APIFieldErrors (
        @SerializedName("username") val username: List<APIFieldError>? = null,
        @SerializedName("email") val email: List<APIFieldError>? = null,
        @SerializedName("first_name") val firstName: List<APIFieldError>? = null,
        @SerializedName("last_name") val lastName: List<APIFieldError>? = null,
        val birthday: List<APIFieldError>? = null,
        val address: List<APIFieldError>? = null,
        @SerializedName("postal_code") val postalCode: List<APIFieldError>? = null,
        val city: List<APIFieldError>? = null,
        val phone: List<APIFieldError>? = null,
        val civility: List<APIFieldError>? = null,
        @SerializedName("country_name") val countryName: List<APIFieldError>? = null,
        val password: List<APIFieldError>? = null,
        val user: APIFieldErrors? = null
)
