/*
 * Maps the JSON keys latest, minimum and enabled to version-update settings.
 */
package fr.synonia.nrj.models

import com.google.gson.annotations.SerializedName

data class UpdatePlatform(
      @SerializedName("latest") val latest: String,
      @SerializedName("minimum") val minimum: String,
      @SerializedName("enabled") val enabled: Boolean
)
