/*
 * Describes one publisher restriction on a purpose, with vendor ID sets that stay null until
 * assigned.
 */
package io.didomi.sdk.publisherrestrictions

import com.iabtcf.v2.RestrictionType

data class PublisherRestriction(
    val purposeId: String,
    val purposeIabId: Int,
    val specialFeature: Boolean,
    val restrictionType: RestrictionType,
    var vendorIds: Set<Int>? = null,
    var tcStringVendorIds: Set<Int>? = null
)
