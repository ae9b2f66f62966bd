/*
 * Holds two origin strings and nested email/password credentials, which Gson serializes under
 * snake_case keys.
 */
package fr.synonia.auth.network.model

import com.google.gson.annotations.SerializedName

data class APIParamCreateUser(
        @SerializedName("support_insc_origin") val supportInscOrigin: String,
        @SerializedName("opportunity_insc_origin") val opportunityInscOrigin: String,
        val user: APIParamUser
)
