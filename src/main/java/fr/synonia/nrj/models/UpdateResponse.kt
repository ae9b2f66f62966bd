/*
 * Gson maps a JSON object with "ios", "android" and "push" keys onto these three typed fields.
 */
package fr.synonia.nrj.models

import com.google.gson.annotations.SerializedName

data class UpdateResponse(
        @SerializedName("ios") val ios: UpdatePlatform,
        @SerializedName("android") val android: UpdatePlatform,
        @SerializedName("push") val push: PushObject
)
