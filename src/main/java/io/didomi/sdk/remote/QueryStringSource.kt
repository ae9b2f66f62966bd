/*
 * Gson shape of the source object: a type and an optional domain.
 */
package io.didomi.sdk.remote

import com.google.gson.annotations.SerializedName

internal data class QueryStringSource(
    @SerializedName("type") val type: String,
    @SerializedName("domain") val domain: String?
)
