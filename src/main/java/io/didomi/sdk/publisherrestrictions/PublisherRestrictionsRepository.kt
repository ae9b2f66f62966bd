/*
 * Turns publisher restrictions from the app configuration into validated PublisherRestriction
 * objects and applies them by editing the purpose lists of required vendors. Construction runs
 * each configured entry through buildRestriction, which checks the purpose, the restriction type
 * and the vendors section, then fills two vendor sets. One set, vendorIds, holds the IAB vendors
 * to change locally. The other, tcStringVendorIds, holds the ids to encode in the TC string.
 * applyRestrictions must be called after construction and mutates the shared Vendor objects, while
 * the TC-string sets are computed earlier from the vendors' lists as they were before any
 * restriction is applied.
 */
package io.didomi.sdk.publisherrestrictions

import androidx.annotation.VisibleForTesting
import com.iabtcf.v2.RestrictionType
import io.didomi.sdk.Log
import io.didomi.sdk.Purpose
import io.didomi.sdk.Vendor
import io.didomi.sdk.config.AppConfiguration
import io.didomi.sdk.config.IABConfiguration
import io.didomi.sdk.utils.VendorHelper

/**
 * Publisher restrictions are built from the configuration.
 *
 * Structure:
 * - purposeId
 * - restrictionType (one of 4 predefined)
 * - vendors
 */
class PublisherRestrictionsRepository(
    configRestrictions: List<AppConfiguration.App.Vendors.IABVendors.PublisherRestriction>?,
    private val iabConfiguration: IABConfiguration,
    private val availablePurposes: Map<String, Purpose>,
    private val requiredVendors: Set<Vendor>
) {
    /**
     * Built once, in the initializer, from the constructor arguments. Invalid entries are logged
     * and dropped by mapNotNull, and a null configuration gives an empty list, so this property is
     * never null.
     */
    val publisherRestrictions: List<PublisherRestriction> = configRestrictions?.mapNotNull {
        buildRestriction(iabConfiguration.maxVendorId, availablePurposes, requiredVendors, it)
    } ?: listOf()

    /**
     * For each restriction, looks up every id in vendorIds by VendorHelper.getVendorByIdOrIabId
     * among requiredVendors and edits that vendor in place. Ids with no match are skipped. A
     * second call changes nothing more, because each remove step only acts when the purpose is
     * still in the list it removes from.
     */
    fun applyRestrictions() {
        publisherRestrictions.forEach { restriction ->
            restriction.vendorIds?.forEach { vendorId ->
                val vendor = VendorHelper.getVendorByIdOrIabId(requiredVendors, vendorId.toString())

                // A restriction with null vendorIds is skipped by the safe call above, and an
                // unknown id is skipped here, so neither case throws.
                if (vendor != null) {
                    applyRestrictionToVendor(
                        vendor,
                        restriction
                    )
                }
            }
        }
    }

    /**
     * Every helper lives in the companion, so tests and the builder can use it without a
     * repository instance.
     */
    companion object {
        /**
         * Purpose key compared against purpose.id in isValidRestrictionType. Only "allow" and
         * "disallow" restrictions are accepted for it.
         */
        const val cookiesPurposeId = "cookies"

        @VisibleForTesting
        fun applyRestrictionToVendor(vendor: Vendor, restriction: PublisherRestriction) {
            // Both "allow" and "disallow" reach here as NOT_ALLOWED, and the vendor sets decide
            // who is affected. For "allow" with a list, vendorIds holds every IAB vendor not in
            // the list, so the purpose is removed from all vendors except the listed ones.
            when (restriction.restrictionType) {
                RestrictionType.NOT_ALLOWED -> {
                    // If not allowed, remove purpose or special feature
                    if (restriction.specialFeature) {
                        // Special features are matched by their IAB id as a string in
                        // specialFeatureIds, not by the purpose key.
                        removeSpecialFeature(vendor, restriction.purposeIabId.toString())
                    } else {
                        removePurposeFromVendor(vendor, restriction.purposeId)
                    }
                }
                // Example: the vendor has legInt ["3"], flexible ["3"] and purposes ["2"]. A
                // REQUIRE_CONSENT restriction on "3" leaves legInt [] and purposes ["3","2"].
                RestrictionType.REQUIRE_CONSENT -> {
                    // Remove purpose from legint
                    removeLegIntPurpose(vendor, restriction.purposeId)
                }
                RestrictionType.REQUIRE_LEGITIMATE_INTEREST -> {
                    // Remove purpose from consent
                    removeConsentPurpose(vendor, restriction.purposeId)
                }
                else -> { // Do nothing
                }
            }
        }

        /**
         * Decides whether a listed vendor goes into the TC-string set. It is true only when the
         * restriction would actually change something the vendor declares. REQUIRE_CONSENT and
         * REQUIRE_LEGITIMATE_INTEREST count only for flexible purposes. It reads the vendor's
         * lists as they are at build time, before applyRestrictions edits them.
         */
        @VisibleForTesting
        fun isVendorMandatoryInTCString(
            vendor: Vendor,
            restriction: PublisherRestriction
        ): Boolean {
            val purposeId = restriction.purposeId

            return when (restriction.restrictionType) {
                RestrictionType.NOT_ALLOWED -> {
                    // Special-feature restrictions are never mandatory here. Their TC-string set
                    // comes from the "all" branch, since special features only accept vendors type
                    // "all".
                    restriction.specialFeature.not() && (vendor.purposeIds.contains(purposeId) || vendor.legIntPurposeIds.contains(
                        purposeId
                    ))
                }
                RestrictionType.REQUIRE_CONSENT -> {
                    // Consent can only be required if the vendor currently claims legitimate
                    // interest for the purpose and is allowed to switch basis.
                    vendor.legIntPurposeIds.contains(purposeId) && vendor.flexiblePurposeIds.contains(
                        purposeId
                    )
                }
                RestrictionType.REQUIRE_LEGITIMATE_INTEREST -> {
                    vendor.purposeIds.contains(purposeId) && vendor.flexiblePurposeIds.contains(
                        purposeId
                    )
                }
                else -> // Other cases
                    false
            }
        }

        /**
         * Drops the purpose from both the consent and legitimate-interest lists. The flexible list
         * is left as it is.
         */
        private fun removePurposeFromVendor(vendor: Vendor, purposeId: String) {
            if (vendor.purposeIds.contains(purposeId)) {
                vendor.purposeIds = vendor.purposeIds.filter { it != purposeId }
            }
            if (vendor.legIntPurposeIds.contains(purposeId)) {
                vendor.legIntPurposeIds = vendor.legIntPurposeIds.filter { it != purposeId }
            }
        }

        /**
         * Only when the purpose was under legitimate interest and is flexible does it move to
         * consent. A non-flexible legitimate-interest purpose is simply removed.
         */
        private fun removeLegIntPurpose(vendor: Vendor, purposeId: String) {
            if (vendor.legIntPurposeIds.contains(purposeId)) {
                vendor.legIntPurposeIds = vendor.legIntPurposeIds.filter { it != purposeId }

                // If purpose is flexible, add it to the main purposes list,
                // unless it is already there
                if (vendor.flexiblePurposeIds.contains(purposeId) && !vendor.purposeIds.contains(
                        purposeId
                    )
                ) {
                    // The moved purpose is put first in the list, and the contains check above
                    // keeps it from being added twice.
                    vendor.purposeIds = listOf(purposeId) + vendor.purposeIds
                }
            }
        }

        /**
         * Mirror of removeLegIntPurpose. Only a flexible purpose moves from consent to legitimate
         * interest.
         */
        private fun removeConsentPurpose(vendor: Vendor, purposeId: String) {
            if (vendor.purposeIds.contains(purposeId)) {
                vendor.purposeIds = vendor.purposeIds.filter { it != purposeId }

                // If purpose is flexible, add it to the main leg int purposes list,
                // unless it is already there
                if (vendor.flexiblePurposeIds.contains(purposeId) && !vendor.legIntPurposeIds.contains(
                        purposeId
                    )
                ) {
                    vendor.legIntPurposeIds = listOf(purposeId) + vendor.legIntPurposeIds
                }
            }
        }

        /**
         * Runs without a contains check. If the id is absent, the filter leaves an equal list.
         */
        private fun removeSpecialFeature(vendor: Vendor, specialFeatureIabId: String) {
            vendor.specialFeatureIds = vendor.specialFeatureIds.filter { it != specialFeatureIabId }
        }

        /*
          --- Builder ---
         */
        private fun buildRestriction(
            maxVendorId: Int,
            availablePurposes: Map<String, Purpose>,
            requiredVendors: Set<Vendor>,
            restriction: AppConfiguration.App.Vendors.IABVendors.PublisherRestriction
        ): PublisherRestriction? {
            // Each check below logs and returns null, so one bad entry drops only its own
            // restriction. The order goes: purpose key, known purpose, numeric IAB id, restriction
            // type, then vendors.
            val purposeId = restriction.purposeId
            if (purposeId == null) {
                Log.e("No purpose id specified for publisher restriction ${restriction.id}")
                return null
            }

            val purpose = availablePurposes[purposeId]
            if (purpose == null) {
                Log.e("Purpose id $purposeId specified in publisher restrictions is not an existing purpose")
                return null
            }

            // A purpose without an integer IAB id cannot be encoded, so the restriction is
            // rejected.
            val purposeIabId = parsePurposeIabId(purpose) ?: return null

            val restrictionType = restriction.type
            if (!isValidRestrictionType(purpose, restrictionType)) {
                return null
            }

            val vendors = restriction.vendors
            if (vendors == null) {
                Log.e("No Vendor information for publisher restriction ${restriction.id}")
                return null
            }

            // Kept as a separate flag because createRestrictionType folds "allow" and "disallow"
            // into the same NOT_ALLOWED type.
            val isAllow = restriction.type == "allow"

            // Create the restriction and fill vendors
            val publisherRestriction = createRestrictionType(
                purposeId = purposeId,
                purposeIabId = purposeIabId,
                specialFeature = purpose.isSpecialFeature,
                type = restriction.type
            ) ?: return null

            // Returns null when no vendor set can be resolved, so the caller's mapNotNull drops
            // the restriction.
            return resolveVendors(
                publisherRestriction,
                requiredVendors,
                maxVendorId,
                restriction.id,
                isAllow,
                purpose,
                vendors
            )
        }

        private fun resolveVendors(
            publisherRestriction: PublisherRestriction,
            requiredVendors: Set<Vendor>,
            maxVendorId: Int,
            restrictionId: String,
            isAllow: Boolean,
            purpose: Purpose,
            vendors: AppConfiguration.App.Vendors.IABVendors.PublisherRestriction.RestrictionVendors?
        ): PublisherRestriction? {

            // buildRestriction already rejects a null vendors section, so this branch only matters
            // for other callers.
            if (vendors == null) {
                Log.e("No Vendor information for publisher restriction $restrictionId")
                return null
            }

            val vendorType = vendors.type

            // Ignore the case where type is 'allow' and vendors type is 'all'
            if (isAllow && vendorType == "all") {
                Log.d("Ignored restriction of type 'allow' with vendors type 'all' for purpose ${purpose.id}")
                return null
            }

            // Special features only accept vendors type 'all'
            val specialFeature = purpose.isSpecialFeature
            // Only "all" is accepted for special features. Together with isValidRestrictionType,
            // that leaves "disallow" with "all" as the single valid combination.
            if (specialFeature && vendorType != "all") {
                Log.e(
                    "Invalid restriction vendors type ${vendorType} for purpose ${purpose.id} : " +
                            "Only vendor restriction 'all' is valid for special features"
                )
                return null
            }

            when (vendorType) {
                "all" -> {
                    // With no exclusions, this collects the integer IAB id of every IAB vendor in
                    // requiredVendors, which is the set to change locally.
                    val vendorIds = collectVendorIds(
                        requiredVendors = requiredVendors,
                        excludedIabVendors = null
                    )

                    publisherRestriction.vendorIds =
                        vendorIds // Set allowed / mandatory vendors to all vendors

                    // TCString
                    publisherRestriction.tcStringVendorIds = allVendorIds(maxVendorId)
                }
                "list" -> {
                    if (isAllow) {
                        // For "allow", the listed vendors are the ones kept. Every other IAB
                        // vendor loses the purpose, so the listed ids are excluded here.
                        val vendorIds = collectVendorIds(
                            requiredVendors = requiredVendors,
                            excludedIabVendors = vendors.ids
                        )

                        publisherRestriction.vendorIds = vendorIds

                        // TCString
                        publisherRestriction.tcStringVendorIds =
                            complementVendorIds(
                                maxVendorId,
                                vendors.ids.mapNotNull {
                                    // A non-numeric configured id is logged and left out of the
                                    // exclusions, so it stays in the complement.
                                    try {
                                        it.toInt()
                                    } catch (e: NumberFormatException) {
                                        Log.e("Invalid vendor id $it in publisher restriction for purpose ${purpose.id}")
                                        null
                                    }
                                }
                            )
                    } else {
                        // Disallow, req-consent and req-li lists restrict exactly the listed
                        // vendors.
                        resolveListVendors(publisherRestriction, requiredVendors, vendors.ids)
                    }
                }
                else -> {
                    Log.e("Invalid restriction vendors type : ${vendors.type}")
                    return null
                }
            }

            // A restriction that affects no local vendor is dropped, even when its TC-string set
            // is non-empty.
            if (publisherRestriction.vendorIds.isNullOrEmpty()) {
                Log.e("No valid vendor information for publisher restriction $restrictionId")
                return null
            }

            return publisherRestriction
        }

        /**
         * Fills both sets in one pass over the configured ids. Duplicates collapse because both
         * results are sets.
         */
        private fun resolveListVendors(
            publisherRestriction: PublisherRestriction,
            requiredVendors: Set<Vendor>,
            vendorIds: Set<String>
        ) {
            // Map the string vendor ids to a pair :
            // first = vendor iab id, second = if mandatory, then vendor iab id, otherwise null
            val allowedMandatoryVendors = vendorIds.mapNotNull { vendorIdString ->

                // 1. Retrieve the vendor by its id or iab id
                val vendor = VendorHelper.getVendorByIdOrIabId(requiredVendors, vendorIdString)
                    ?: return@mapNotNull null

                // 2. Parse the iab id of the vendor
                parseVendorId(vendor, vendorIdString)?.let { vendorId ->

                    // Check vendor restriction to know if mandatory / mandatory in TCString
                    val isMandatory = isVendorMandatoryInTCString(vendor, publisherRestriction)
                    // Every resolved vendor goes into vendorIds, but only the ones for which the
                    // restriction changes a declared purpose go into tcStringVendorIds.
                    vendorId to (if (isMandatory) {
                        vendorId
                    } else {
                        null
                    })
                }
            }

            publisherRestriction.vendorIds = allowedMandatoryVendors.map { it.first }.toSet()
            publisherRestriction.tcStringVendorIds = allowedMandatoryVendors.mapNotNull { it.second }.toSet()
        }

        /**
         * The checks run in order: special features accept only "disallow", the cookies purpose
         * accepts only "allow" or "disallow", and every purpose accepts only the four known types.
         */
        private fun isValidRestrictionType(
            purpose: Purpose,
            type: String
        ): Boolean {
            if (purpose.isSpecialFeature) {
                if (type != "disallow") {
                    Log.e(
                        "Invalid restriction type ${type} for purpose ${purpose.id} : " +
                                "Only 'disallow' type is valid for special features"
                    )
                    return false
                }
            }
            if (purpose.id == cookiesPurposeId) {
                if (type !in listOf("allow", "disallow")) {
                    Log.e(
                        "Invalid restriction type ${type} for purpose $cookiesPurposeId : " +
                                "Only 'allow' and 'disallow' type are valid for Cookies purpose"
                    )
                    return false
                }

            }
            if (type !in listOf("allow", "disallow", "req-consent", "req-li")) {
                Log.e("Invalid restriction type : $type")
                return false
            }
            return true
        }

        private fun createRestrictionType(
            purposeId: String,
            purposeIabId: Int,
            specialFeature: Boolean,
            type: String
        ): PublisherRestriction? {
            // Reached only after isValidRestrictionType, so in practice the null branch is not
            // taken.
            val restrictionType = when (type) {
                "allow",
                "disallow" -> {
                    RestrictionType.NOT_ALLOWED
                }
                "req-consent" -> {
                    RestrictionType.REQUIRE_CONSENT
                }
                "req-li" -> {
                    RestrictionType.REQUIRE_LEGITIMATE_INTEREST
                }
                else -> {
                    null
                }
            }

            return restrictionType?.let {
                PublisherRestriction(purposeId, purposeIabId, specialFeature, it)
            }
        }

        /**
         * The IAB id is stored as a string on Purpose and must parse as an integer. A missing or
         * non-numeric value rejects the restriction.
         */
        private fun parsePurposeIabId(purpose: Purpose): Int? {
            val purposeIabId = purpose.iabId

            if (purposeIabId == null) {
                Log.e("Purpose ${purpose.id} specified in publisher restrictions is not a TCF purpose")
                return null
            }

            return try {
                purposeIabId.toInt()
            } catch (e: NumberFormatException) {
                Log.e("Error : Purpose iabId $purposeIabId is not an integer")
                null
            }
        }

        private fun parseVendorId(vendor: Vendor?, vendorIdString: String): Int? {
            if (vendor == null) {
                Log.e("Vendor $vendorIdString specified in publisher restrictions is not present.")
                return null
            }

            if (vendor.isIABVendor.not()) {
                Log.e("Vendor $vendorIdString specified in publisher restrictions is not an IAB vendor.")
                return null
            }

            return try {
                vendorIdString.toInt()
            } catch (e: NumberFormatException) {
                Log.e("Vendor ids for publisher restrictions should be numerical values. Invalid value : $vendorIdString")
                null
            }
        }

        /**
         * Non-IAB vendors and excluded ids return null from parseVendorIabId and are left out.
         */
        private fun collectVendorIds(
            requiredVendors: Set<Vendor>,
            excludedIabVendors: Set<String>?
        ): Set<Int> {
            return requiredVendors.mapNotNull { parseVendorIabId(it, excludedIabVendors) }.toSet()
        }

        private fun allVendorIds(maxVendorId: Int): Set<Int> {
            return (1..maxVendorId).toSet()
        }

        /**
         * For maxVendorId 0 or below, the range is empty and so is the result.
         */
        private fun complementVendorIds(
            maxVendorId: Int,
            excludedVendorIds: List<Int>
        ): Set<Int> {
            // contains on a List makes this linear per id, so the whole call costs maxVendorId
            // times the list size.
            return (1..maxVendorId).mapNotNull {
                if (!excludedVendorIds.contains(it)) {
                    return@mapNotNull it
                }
                return@mapNotNull null
            }.toSet()
        }

        private fun parseVendorIabId(
            vendor: Vendor,
            excludedIabVendors: Set<String>?
        ): Int? {
            if (!vendor.isIABVendor) {
                return null
            }

            // Uses iabId when present and otherwise the vendor id. The exclusion set is compared
            // against this same string, so configured ids must match whichever of the two is used.
            val type = vendor.iabId ?: vendor.id

            if (excludedIabVendors?.contains(type) == true) {
                return null
            }

            return try {
                type.toInt()
            } catch (e: NumberFormatException) {
                Log.e("Vendor IAB id $type is not integer, this should not be happening")
                null
            }
        }
    }
}
