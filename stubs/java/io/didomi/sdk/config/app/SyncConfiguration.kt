package io.didomi.sdk.config.app

import com.google.gson.annotations.SerializedName

/**
 * Stand-in for the consent SDK's "sync" block of the app configuration: off unless enabled, once
 * a day, 3 s to answer.
 */
data class SyncConfiguration(
    @SerializedName("enabled") private val enabledValue: Boolean?,
    @SerializedName("frequency") private val frequencyValue: Int?,
    @SerializedName("timeout") private val timeoutValue: Int?
) {
    val enabled: Boolean
        get() = enabledValue ?: false
    val frequency: Int
        get() = frequencyValue ?: 86400
    val timeout: Int
        get() = timeoutValue ?: 3000
}
