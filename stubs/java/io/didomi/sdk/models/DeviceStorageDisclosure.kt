package io.didomi.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Stand-in for the consent SDK's one entry of a vendor's device storage disclosures file.
 */
data class DeviceStorageDisclosure(
    @SerializedName("identifier") val identifier: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("domain") val domain: String?,
    @SerializedName("maxAgeSeconds") val maxAgeSeconds: Long?,
    @SerializedName("purposes") val purposes: List<String>?
)
