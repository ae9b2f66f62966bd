package io.didomi.sdk.user.sync.http

import com.google.gson.annotations.SerializedName
import io.didomi.sdk.models.ConsentStatus
import java.util.Date

/**
 * Stand-in for the consent SDK's body of a sync request, as Gson writes it.
 */
data class SyncRequest(
    @SerializedName("source") val source: RequestSource,
    @SerializedName("user") val user: RequestUser
)

data class RequestSource(
    @SerializedName("domain") val id: String,
    @SerializedName("key") val apiKey: String,
    @SerializedName("version") val version: String,
    @SerializedName("type") val type: String
)

data class RequestUser(
    @SerializedName("id") val consentId: String,
    @SerializedName("organization_user_id") val organizationUserId: String,
    @SerializedName("organization_user_id_action") val organizationUserIdAction: String,
    @SerializedName("token") val token: RequestToken,
    @SerializedName("tcfcs") val tcfConsentString: String?,
    @SerializedName("tcfv") val tcfVendorConsents: Int,
    @SerializedName("last_sync_date") val lastSyncDate: Date?
)

data class RequestToken(
    @SerializedName("created") val created: String,
    @SerializedName("updated") val updated: String,
    @SerializedName("purposes") val consentPurposes: ConsentStatus,
    @SerializedName("purposes_li") val liPurposes: ConsentStatus,
    @SerializedName("vendors") val consentVendors: ConsentStatus,
    @SerializedName("vendors_li") val liVendors: ConsentStatus
)
