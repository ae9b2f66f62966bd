/*
 * Gson shape grouping the consent and legitimate_interest lists for one category.
 */
package io.didomi.sdk.remote

import com.google.gson.annotations.SerializedName

internal data class QueryStringStatus(
    @SerializedName("consent") val consent: QueryStringItemsList,
    @SerializedName("legitimate_interest") val legInt: QueryStringItemsList
)
