/*
 * Gson-serialised consent state handed to a web view. Purposes and vendors are each split into
 * consent and legitimate-interest lists of enabled and disabled ids, followed by the user id,
 * timestamps, source and action.
 */
package io.didomi.sdk.remote

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

/**
 * The primary constructor is private, so every instance comes from the secondary constructor,
 * which fixes the source type to "app" and the action to "webview".
 */
internal data class QueryStringForWebView private constructor(
    @SerializedName("purposes") val purposes: QueryStringStatus,
    @SerializedName("vendors") val vendors: QueryStringStatus,
    @SerializedName("user_id") val userId: String?,
    @SerializedName("created") val created: String,
    @SerializedName("updated") val updated: String,
    @SerializedName("source") val source: QueryStringSource,
    @SerializedName("action") val action: String
) {
    /**
     * Arguments map in pairs: the first two form purposes.consent and the next two
     * purposes.legitimate_interest, and the same order repeats for vendors. appId becomes
     * source.domain and may be null.
     */
    constructor(
        enabledPurposeIds: JsonArray,
        disabledPurposeIds: JsonArray,
        enabledPurposeLegIntIds: JsonArray,
        disabledPurposeLegIntIds: JsonArray,
        enabledVendorIds: JsonArray,
        disabledVendorIds: JsonArray,
        enabledVendorLegIntIds: JsonArray,
        disabledVendorLegIntIds: JsonArray,
        userId: String?,
        created: String,
        updated: String,
        appId: String?
    ) : this(
        QueryStringStatus(
            QueryStringItemsList(
                enabledPurposeIds,
                disabledPurposeIds
            ),
            QueryStringItemsList(
                enabledPurposeLegIntIds,
                disabledPurposeLegIntIds
            )
        ),
        QueryStringStatus(
            QueryStringItemsList(
                enabledVendorIds,
                disabledVendorIds
            ),
            QueryStringItemsList(
                enabledVendorLegIntIds,
                disabledVendorLegIntIds
            )
        ),
        userId,
        created,
        updated,
        QueryStringSource("app", appId),
        "webview"
    )
}
