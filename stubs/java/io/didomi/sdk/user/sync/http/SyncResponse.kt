package io.didomi.sdk.user.sync.http

import com.google.gson.annotations.SerializedName
import io.didomi.sdk.models.ConsentStatus

/**
 * Stand-in for the consent SDK's answer of the sync server, as Gson reads it: "synced" false
 * means the server holds newer consents than the ones sent.
 */
data class SyncResponse(
    @SerializedName("synced") val synced: Boolean?,
    @SerializedName("user") val user: ResponseUser?
)

data class ResponseUser(@SerializedName("token") val token: ResponseToken?)

data class ResponseToken(@SerializedName("consents") val consents: ResponseConsents?)

data class ResponseConsents(
    @SerializedName("purposes") val consentPurposes: ConsentStatus?,
    @SerializedName("purposes_li") val liPurposes: ConsentStatus?,
    @SerializedName("vendors") val consentVendors: ConsentStatus?,
    @SerializedName("vendors_li") val liVendors: ConsentStatus?
)
