/*
 * Builds the user's IAB TCF v2 consent data and stores it in SharedPreferences.
 * saveConsentInformation turns the purposes and vendors enabled in a ConsentToken into integer IAB
 * IDs and passes them, with publisher restrictions and vendor list data, to the iabtcf
 * TCStringEncoder builder. It then writes the encoded TC string plus per-purpose and per-vendor
 * bit strings under IABTCF_ keys. setCMPPresent records the CMP SDK ID and version and removes the
 * IABConsent_ keys. setSubjectToGDPR writes the gdprApplies flag, and both of these write their
 * int values only when the stored value differs.
 */
package io.didomi.sdk.TCF

import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import com.iabtcf.encoder.PublisherRestrictionEntry
import com.iabtcf.encoder.TCStringEncoder
import io.didomi.sdk.ConsentToken
import io.didomi.sdk.Log
import io.didomi.sdk.Purpose
import io.didomi.sdk.Vendor
import io.didomi.sdk.config.AppConfiguration
import io.didomi.sdk.config.IABConfiguration
import io.didomi.sdk.publisherrestrictions.PublisherRestriction
import java.util.Date

internal class TCFV2Repository : TCFRepository {
    /**
     * These values are written both into the TC string header and into IABTCF_CmpSdkID and
     * IABTCF_CmpSdkVersion by setCMPPresent.
     */
    private val cmpID = 7
    private val cmpVersion = 1
    /**
     * Encoded as the consent screen number; no code in this class changes it from 0.
     */
    private var consentScreen = 0
    private val tcfVersion = 2

    /**
     * Bit-string widths for IABTCF_SpecialFeaturesOptIns and the two purpose keys. IDs above these
     * widths are left out of those strings by toBinaryString, though they still go into the TC
     * string.
     */
    private val sizeSpecialFeaturesOptins = 12
    private val sizePurposes = 24
    override fun getVersion(): Int
        = tcfVersion

    init {
        Log.d("Enabling support for TCFv2")
    }

    /**
     * The getters expose the fixed header values that createBuilder puts into every encoded
     * string.
     */
    fun getCmpID(): Int {
        return this.cmpID
    }

    fun getCmpVersion(): Int {
        return this.cmpVersion
    }

    fun getConsentScreen(): Int {
        return this.consentScreen
    }

    fun getSizePurposes(): Int {
        return this.sizePurposes
    }

    fun getSizeSpecialFeaturesOptins(): Int {
        return this.sizeSpecialFeaturesOptins
    }

    fun getTcfVersion(): Int {
        return this.tcfVersion
    }

    private fun createBuilder(
        created: Date,
        updated: Date,
        consentLanguage: String,
        vendorListVersion: Int,
        tcfPolicyVersion: Int,
        specialFeatureOptIns: List<Int>,
        purposesConsent: List<Int>,
        purposesLiTransparency: List<Int>,
        vendorConsent: List<Int>,
        vendorLegitimateInterest: List<Int>,
        publisherRestrictionEntries: List<PublisherRestrictionEntry>,
        publisherCC: String
    ): TCStringEncoder.Builder {
        // Header fields are fixed for every string: service-specific is set, with non-standard
        // stacks and purpose one treatment both off.
        val builder = TCStringEncoder.newBuilder()
            .version(tcfVersion)
            .created(created.toInstant())
            .lastUpdated(updated.toInstant())
            .cmpId(cmpID)
            .cmpVersion(cmpVersion)
            .consentScreen(consentScreen)
            .consentLanguage(consentLanguage)
            .vendorListVersion(vendorListVersion)
            .tcfPolicyVersion(tcfPolicyVersion)
            .isServiceSpecific(true)
            .useNonStandardStacks(false)
            .purposeOneTreatment(false)
            .publisherCC(publisherCC)
        // Each ID list is added one entry at a time in the caller's order; the ID helpers below
        // have already removed duplicates.
        for (specialFeatureOptIn in specialFeatureOptIns) {
            builder.addSpecialFeatureOptIns(specialFeatureOptIn)
        }
        for (purposeConsent in purposesConsent) {
            builder.addPurposesConsent(purposeConsent)
        }
        for (purposeLiTransparency in purposesLiTransparency) {
            builder.addPurposesLITransparency(purposeLiTransparency)
        }
        for (vendorConsentItem in vendorConsent) {
            builder.addVendorConsent(vendorConsentItem)
        }
        for (vendorLegitimateInterestItem in vendorLegitimateInterest) {
            builder.addVendorLegitimateInterest(vendorLegitimateInterestItem)
        }
        for (publisherRestrictionEntry in publisherRestrictionEntries) {
            builder.addPublisherRestrictionEntry(publisherRestrictionEntry)
        }
        return builder
    }

    override fun clearCMPKeys(sharedPreferences: SharedPreferences?) {
        if (sharedPreferences == null) {
            return
        }

        // Removes the IABConsent_ keys through TCFHelper; null preferences mean there is nothing
        // to clear.
        val keysToDelete = arrayOf(
            "IABConsent_CMPPresent",
            "IABConsent_SubjectToGDPR",
            "IABConsent_ConsentString",
            "IABConsent_ParsedPurposeConsents",
            "IABConsent_ParsedVendorConsents"
        )
        TCFHelper.clearSharedPreferences(sharedPreferences, keysToDelete)
    }

    override fun getUserConsentString(sharedPreferences: SharedPreferences): String? {
        // Returns the TC string written by saveConsentInformation, or null when that key has never
        // been saved.
        return sharedPreferences.getString("IABTCF_TCString", null)
    }

    /**
     * Keeps only purposes whose isSpecialFeature flag matches the argument, so one call yields
     * special features and another yields ordinary purposes. A null iabId is dropped, and a
     * non-numeric one is logged and dropped. distinct keeps the first occurrence, so iabIds "1",
     * "x", "1" give [1].
     */
    fun getIABPurposeIds(purposes: Iterable<Purpose>, isSpecialFeature: Boolean): List<Int> {
        return purposes
            .filter { it.isSpecialFeature == isSpecialFeature }
            .mapNotNull { purpose ->
                try {
                    purpose.iabId?.toInt()
                } catch (e: Exception) {
                    Log.e("Invalid IAB purpose ID \"${purpose.iabId}\" cannot be converted to an integer", e)
                    null
                }
            }.distinct()
    }

    /**
     * For a vendor in the iab namespace the id itself is the IAB number. Otherwise iabId is used
     * when present, and vendors with neither are skipped. Parse failures are logged and skipped,
     * and duplicates collapse: an iab vendor with id "5" and a custom vendor with iabId "5" give
     * [5].
     */
    fun getIABVendorIds(vendors: Iterable<Vendor>): List<Int> {
        return vendors.mapNotNull { vendor ->
            if (vendor.namespace == "iab") {
                try {
                    vendor.id?.toInt()
                } catch (e: Exception) {
                    Log.e("Invalid vendor ID \"${vendor.id}\" cannot be converted to an integer", e)
                    null
                }
            } else if (vendor.iabId != null) {
                try {
                    vendor.iabId?.toInt()
                } catch (e: Exception) {
                    Log.e("Invalid IAB vendor ID \"${vendor.iabId}\" cannot be converted to an integer", e)
                    null
                }
            } else {
                null
            }
        }.distinct()
    }

    /**
     * Only restrictions that are not special features and list at least one vendor become encoder
     * entries; all others are dropped. Vendor IDs go through IntIterableHelper because the entry
     * builder takes an IntIterable.
     */
    @VisibleForTesting
    fun getPublisherRestrictionEntries(publisherRestrictions: List<PublisherRestriction>): List<PublisherRestrictionEntry> {
        return publisherRestrictions.mapNotNull { publisherRestriction ->
            val vendorIds = publisherRestriction.tcStringVendorIds

            if (!publisherRestriction.specialFeature && vendorIds != null && vendorIds.isNotEmpty()) {
                PublisherRestrictionEntry.newBuilder()
                    .purposeId(publisherRestriction.purposeIabId)
                    .restrictionType(publisherRestriction.restrictionType)
                    .addVendor(IntIterableHelper.toIntIterable(vendorIds))
                    .build()
            } else null
        }
    }

    override fun saveConsentInformation(
        sharedPreferences: SharedPreferences?,
        vendorListMaxVendorId: Int,
        vendorListVersion: Int,
        consentToken: ConsentToken?,
        appConfiguration: AppConfiguration,
        vendorList: IABConfiguration,
        publisherRestrictions: List<PublisherRestriction>,
        languageCode: String
    ) {
        // Without preferences or a consent token nothing is written, and any values saved earlier
        // stay in place.
        if (sharedPreferences == null || consentToken == null) {
            return
        }

        // Purposes enabled for consent are split by the special-feature flag, feeding the opt-in
        // list and the consent list. Legitimate-interest purposes keep only non-special ones.
        val specialFeatureOptIns = getIABPurposeIds(consentToken.enabledPurposes.values, true)
        val purposesConsent = getIABPurposeIds(consentToken.enabledPurposes.values, false)
        val purposesLegitimateInterest = getIABPurposeIds(consentToken.enabledLegitimatePurposes.values, false)
        val vendorConsent = getIABVendorIds(consentToken.enabledVendors.values)
        val vendorLegitimateInterest = getIABVendorIds(consentToken.enabledLegIntVendors.values)
        val publisherRestrictionEntries = getPublisherRestrictionEntries(publisherRestrictions)

        val builder = createBuilder(
            created = consentToken.created,
            updated = consentToken.updated,
            consentLanguage = languageCode,
            vendorListVersion = vendorList.version,
            tcfPolicyVersion = vendorList.tcfPolicyVersion,
            specialFeatureOptIns = specialFeatureOptIns,
            purposesConsent = purposesConsent,
            purposesLiTransparency = purposesLegitimateInterest,
            vendorConsent = vendorConsent,
            vendorLegitimateInterest = vendorLegitimateInterest,
            publisherRestrictionEntries = publisherRestrictionEntries,
            publisherCC = appConfiguration.app.country
        )

        // All keys go through one editor and a single apply, so they change together in memory and
        // reach disk asynchronously.
        val editor = sharedPreferences.edit()
        editor.putString("IABTCF_TCString", builder.encode())
        editor.putInt("IABTCF_PolicyVersion", vendorList.tcfPolicyVersion)
        editor.putString("IABTCF_PublisherCC", appConfiguration.app.country)
        // Stored as 0, matching purposeOneTreatment(false) and useNonStandardStacks(false) in
        // createBuilder.
        editor.putInt("IABTCF_PurposeOneTreatment", 0)
        editor.putInt("IABTCF_UseNonStandardStacks", 0)
        editor.putString(
            "IABTCF_SpecialFeaturesOptIns",
            toBinaryString(specialFeatureOptIns, sizeSpecialFeaturesOptins)
        )
        editor.putString("IABTCF_PurposeConsents", toBinaryString(purposesConsent, sizePurposes))
        editor.putString("IABTCF_PurposeLegitimateInterests", toBinaryString(purposesLegitimateInterest, sizePurposes))
        // Vendor bit strings are as long as vendorList.maxVendorId, with one character per vendor
        // ID from 1 upward.
        editor.putString("IABTCF_VendorConsents", toBinaryString(vendorConsent, vendorList.maxVendorId))
        editor.putString(
            "IABTCF_VendorLegitimateInterests",
            toBinaryString(vendorLegitimateInterest, vendorList.maxVendorId)
        )
        editor.apply()
    }

    override fun setCMPPresent(sharedPreferences: SharedPreferences?) {
        if (sharedPreferences == null) {
            return
        }
        // The -1 defaults make a missing key count as different. The ID and version are therefore
        // written on the first call and afterwards only when they change.
        if (sharedPreferences.getInt("IABTCF_CmpSdkID", -1) != cmpID ||
            sharedPreferences.getInt("IABTCF_CmpSdkVersion", -1) != cmpVersion
        ) {
            val editor = sharedPreferences.edit()
            editor.putInt("IABTCF_CmpSdkID", cmpID)
            editor.putInt("IABTCF_CmpSdkVersion", cmpVersion)
            editor.apply()
        }
        // The IABConsent_ keys are removed on every call, whether or not the SDK ID was rewritten.
        clearCMPKeys(sharedPreferences)
    }

    override fun setSubjectToGDPR(sharedPreferences: SharedPreferences?, subjectToGDPR: Boolean) {
        // gdprApplies is stored as 1 or 0. The -1 default forces a write when the key is absent,
        // and null preferences skip the method entirely.
        val subjectToGDPRValue = if (subjectToGDPR) 1 else 0
        if (sharedPreferences != null && sharedPreferences.getInt(
                "IABTCF_gdprApplies",
                -1
            ) != subjectToGDPRValue
        ) {
            val editor = sharedPreferences.edit()
            editor.putInt("IABTCF_gdprApplies", subjectToGDPRValue)
            editor.apply()
        }
    }

    /**
     * Creates a binary string from a list of integers that represents the values
     * @param enabled the list of enabled values
     * @param length the expected length of the binary string
     * @return the generated binary string
     */
    fun toBinaryString(enabled: List<Int>, length: Int): String {
        // Builds one character per ID from 1 to length, where position i is 1 when i is in
        // enabled. For example, enabled [1, 3] with length 4 gives "1010". IDs of 0 or less, or
        // above length, never appear, and a length of 0 or less gives an empty string.
        var bitString = ""
        for (i in 1..length) {
            bitString += if (enabled.contains(i)) 1 else 0
        }
        return bitString
    }
}
