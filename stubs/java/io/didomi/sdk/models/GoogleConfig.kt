package io.didomi.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Stand-in for the consent SDK's "google" block of the app configuration: the additional consent
 * strings stored for a yes or a no to the Google vendor.
 */
data class GoogleConfig(@SerializedName("additionalConsent") val additionalConsent: AdditionalConsent?) {
    data class AdditionalConsent(
        @SerializedName("positive") val positive: String?,
        @SerializedName("negative") val negative: String?
    )
}
