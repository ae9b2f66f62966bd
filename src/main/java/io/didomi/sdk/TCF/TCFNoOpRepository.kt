/*
 * Implements TCFRepository with no effect. It logs once at construction and then ignores every
 * write, so no IAB keys are ever saved, set or cleared. getUserConsentString always returns null.
 */
package io.didomi.sdk.TCF

import android.content.SharedPreferences
import io.didomi.sdk.ConsentToken
import io.didomi.sdk.Log
import io.didomi.sdk.config.AppConfiguration
import io.didomi.sdk.config.IABConfiguration
import io.didomi.sdk.publisherrestrictions.PublisherRestriction

internal class TCFNoOpRepository : TCFRepository {
    init {
        Log.d("Not enabling support for TCFv2")
    }

    /**
     * Still reports version 2, so callers asking for the version get the same value as from
     * TCFV2Repository.
     */
    override fun getVersion(): Int
        = 2

    override fun clearCMPKeys(sharedPreferences: SharedPreferences?) {}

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
    }

    override fun setCMPPresent(sharedPreferences: SharedPreferences?) {}
    override fun setSubjectToGDPR(sharedPreferences: SharedPreferences?, subjectToGDPR: Boolean) {}
    override fun getUserConsentString(sharedPreferences: SharedPreferences): String? {
        return null
    }
}
