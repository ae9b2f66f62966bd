/*
 * Keeps the Google additional-consent string in SharedPreferences under IABTCF_AddtlConsent and
 * reads it back. The config is read once at construction. The write happens only when the "google"
 * vendor is an IAB vendor listed among the required vendors, and a config with an
 * additionalConsent entry exists. The string chosen then depends on the user's consent status for
 * that vendor.
 */
package io.didomi.sdk

import android.content.SharedPreferences
import io.didomi.sdk.config.ConfigurationRepository
import io.didomi.sdk.models.GoogleConfig

internal class GoogleRepository (
    configurationRepository: ConfigurationRepository,
    private val vendorRepository: VendorRepository
) {
    companion object {
        // ID of the vendor used for taking consent for additional vendors
        internal const val googleId = "google"

        internal const val preferencesKey = "IABTCF_AddtlConsent"
    }

    private val googleConfig: GoogleConfig?

    init {
        googleConfig = configurationRepository.getAppConfiguration().app.vendors.googleConfig
    }

    /**
     * Both conditions must hold: the vendor exists with isIABVendor true, and it appears in
     * getAllRequiredVendors.
     */
    private fun isGoogleVendorRequired(): Boolean {
        val vendor = vendorRepository.getVendor(googleId)
        return (  // vendor is registered in Didomi
                (vendor?.isIABVendor == true) &&
                // vendor is required by at least one purpose
                vendorRepository.getAllRequiredVendors().contains(vendor))
    }

    fun getGoogleAdditionalConsent(sharedPreferences: SharedPreferences): String? =
        sharedPreferences.getString(preferencesKey, null)

    fun saveAdditionalConsent(preferences: SharedPreferences, consentRepository: ConsentRepository) {
        // Return if Google is not required or not configured
        if (!isGoogleVendorRequired()) {
            return
        }
        // Without an additionalConsent entry in the config, nothing is written.
        val additionalConsent = googleConfig?.additionalConsent ?: return

        // Only ENABLE selects the positive string; every other status selects the negative one.
        val consentToStore = if (consentRepository.getVendorConsentStatus(googleId) == ConsentStatus.ENABLE) {
            additionalConsent.positive
        } else {
            additionalConsent.negative
        }

        // A null string leaves any previously stored value in place; apply writes in the
        // background.
        if (consentToStore != null) {
            preferences.edit().putString(preferencesKey, consentToStore).apply()
        }
    }
}
