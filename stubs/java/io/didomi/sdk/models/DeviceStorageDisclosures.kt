package io.didomi.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Stand-in for the consent SDK's device storage disclosures file of a vendor.
 */
data class DeviceStorageDisclosures(
    @SerializedName("disclosures") val disclosures: List<DeviceStorageDisclosure>?
) {
    /**
     * Valid when every entry names what it stores.
     */
    fun isValid(): Boolean = disclosures != null && disclosures.all { !it.identifier.isNullOrEmpty() }
}
