/*
 * Turns the raw signaling attribute into AdCreativeSignalingData and copies its first payload into
 * a mapping registry. decode reads Interstitial data as Base64 that wraps JSON, and Asset and
 * AssetList data as plain JSON, returning any exception as a failed Result. map then sets the
 * click-through URL and registers one tracking event for each usable tracking entry.
 */
package com.bitmovin.player.api.advertising.interstitials.tracking

import android.util.Base64
import com.bitmovin.player.api.advertising.interstitials.InterstitialCustomAttributesMappingRegistry
import com.bitmovin.player.api.advertising.interstitials.InterstitialMappingData
import com.bitmovin.player.core.serialization.JsonProvider
import kotlinx.serialization.SerializationException

private const val AD_CREATIVE_SIGNALING_KEY = "X-AD-CREATIVE-SIGNALING"

internal fun decode(
    mappingData: InterstitialMappingData,
    rawValue: String,
): Result<AdCreativeSignalingData> {
    // runCatching turns Base64, JSON or serialization exceptions into a failed Result instead of
    // throwing them to the caller.
    return kotlin.runCatching {
        when (mappingData) {
            is InterstitialMappingData.Interstitial -> decodeFromBase64(rawValue)
            is InterstitialMappingData.AssetList,
            is InterstitialMappingData.Asset,
            -> decodeFromJson(rawValue)
        }
    }
}

private fun decodeFromBase64(base64String: String): AdCreativeSignalingData {
    val decodedJsonString: String = try {
        Base64.decode(base64String, Base64.NO_WRAP).decodeToString()
    } catch (exception: IllegalArgumentException) {
        // Rethrowing as SerializationException gives Base64 failures the same exception type as
        // JSON parse failures.
        throw SerializationException(
            "Custom attribute '$AD_CREATIVE_SIGNALING_KEY' is expected to be a Base64 encoded String.",
            exception,
        )
    }
    return decodeFromJson(decodedJsonString)
}

private fun decodeFromJson(jsonString: String): AdCreativeSignalingData {
    return JsonProvider.json().decodeFromString<AdCreativeSignalingData>(jsonString)
}

internal fun map(
    adCreativeSignalingData: AdCreativeSignalingData,
    mappingRegistry: InterstitialCustomAttributesMappingRegistry,
) {
    // Only the first payload is mapped.
    val payload = adCreativeSignalingData.payload.firstOrNull() ?: return

    mapClickThrough(mappingRegistry, payload.clickThrough)
    mapTracking(mappingRegistry, payload.tracking)
}

private fun mapClickThrough(
    mappingRegistry: InterstitialCustomAttributesMappingRegistry,
    clickThroughUrl: String?,
) {
    // A null click-through leaves the registry's click-through URL as it is.
    clickThroughUrl ?: return

    mappingRegistry.setClickThroughUrl(clickThroughUrl)
}

private fun mapTracking(
    mappingRegistry: InterstitialCustomAttributesMappingRegistry,
    trackingEntries: List<Tracking>,
) {
    if (trackingEntries.isEmpty()) {
        return
    }

    for (tracking in trackingEntries) {
        val trackingEventTrigger = toTrackingTrigger(tracking.type)
        if (trackingEventTrigger == null) {
            // Unsupported tracking types are skipped.
            continue
        }

        if (tracking.urls.isEmpty()) {
            // Tracking entries without URLs are skipped.
            continue
        }

        // Each entry is registered on its own, so two entries of the same type add two events
        // under one trigger. The offset is passed through unchanged, including null.
        mappingRegistry.tracking.register(
            InterstitialTrackingEvent(
                urls = tracking.urls,
                offset = tracking.offset,
            ),
            trackingEventTrigger,
        )
    }
}

private fun toTrackingTrigger(value: String): InterstitialTrackingEventTrigger? {
    // No trigger is named "clickTracking", so that value is mapped to Clicked here. Any other
    // value must match an enum name ignoring case: "firstquartile" gives FirstQuartile, and an
    // unknown value gives null.
    if (value.equals("clickTracking", ignoreCase = true)) {
        return InterstitialTrackingEventTrigger.Clicked
    }

    return InterstitialTrackingEventTrigger.entries
        .firstOrNull { it.name.equals(value, ignoreCase = true) }
}
