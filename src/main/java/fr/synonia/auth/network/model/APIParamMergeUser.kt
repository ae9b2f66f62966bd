/*
 * Request body for the account merge call. Gson writes the two origin fields under snake_case keys
 * and the other fields under their own names.
 */
package fr.synonia.auth.network.model

import com.google.gson.annotations.SerializedName

data class APIParamMergeUser  (
    @SerializedName("support_insc_origin") val supportInscOrigin: String,
    @SerializedName("opportunity_insc_origin") val opportunityInscOrigin: String,
    val email: String,
    val password: String
)
