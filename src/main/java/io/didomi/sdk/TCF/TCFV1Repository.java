/*
 * Implements TCF version 1 storage in shared preferences. saveConsentInformation turns a consent
 * token's enabled purposes and vendors into numeric IAB ids. It encodes them with the IAB
 * library's VendorConsentBuilder into a base64 consent string, then stores that string and two bit
 * strings under IABConsent_ keys. setCMPPresent marks the CMP as present and wipes the IABTCF_
 * keys, and setSubjectToGDPR keeps a "1"/"0" flag. getUserConsentString reads back the string that
 * saveConsentInformation last stored.
 */
package io.didomi.sdk.TCF;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iab.gdpr_android.consent.VendorConsentEncoder;
import com.iab.gdpr_android.consent.implementation.v1.VendorConsentBuilder;

import io.didomi.sdk.ConsentToken;
import io.didomi.sdk.Log;
import io.didomi.sdk.Purpose;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.config.AppConfiguration;
import io.didomi.sdk.config.IABConfiguration;
import io.didomi.sdk.publisherrestrictions.PublisherRestriction;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TCFV1Repository implements TCFRepository {

    public TCFV1Repository() {
        Log.d("Enabling support for TCFv1");
    }

    /**
     * Encodes a v1 consent record. consentDate becomes the creation time and backdate the
     * last-updated time. Screen id, CMP id, CMP version, the language "en" and encoding type 0
     * (bit field) are fixed here. Only the dates, vendor list version, max vendor id and the two
     * id sets vary between calls.
     */
    private String buildConsentString(Date consentDate, Date backdate, int maxVendorId, int vendorListVersion, Set<Integer> allowedPurposeIds, Set<Integer> allowedVendorIds) {

        return VendorConsentEncoder.toBase64String(new VendorConsentBuilder()
                .withConsentRecordCreatedOn(consentDate)
                .withConsentRecordLastUpdatedOn(backdate)
                .withConsentScreenID(0)
                .withMaxVendorId(maxVendorId)
                .withVendorListVersion(vendorListVersion)
                .withCmpID(7)
                .withCmpVersion(1)
                .withConsentLanguage("en")
                .withAllowedPurposeIds(allowedPurposeIds)
                .withVendorEncodingType(0)
                .withBitField(allowedVendorIds).build());
    }

    @Override
    public void clearCMPKeys(@Nullable SharedPreferences sharedPrefs) {
        // clear the TCFv2 keys only if the sharedPrefs is set
        if (sharedPrefs != null) {
            // Removes only those IABTCF_ keys that exist, through TCFHelper. The IABConsent_ keys
            // that this class writes are left in place.
            TCFHelper.clearSharedPreferences(sharedPrefs, new String[]{"IABTCF_CmpSdkID", "IABTCF_CmpSdkVersion", "IABTCF_PolicyVersion", "IABTCF_gdprApplies", "IABTCF_PublisherCC", "IABTCF_PurposeOneTreatment", "IABTCF_UseNonStandardStacks", "IABTCF_TCString", "IABTCF_VendorConsents", "IABTCF_VendorLegitimateInterests", "IABTCF_PurposeConsents", "IABTCF_PurposeLegitimateInterests", "IABTCF_SpecialFeaturesOptIns", "IABTCF_PublisherConsent", "IABTCF_PublisherLegitimateInterests", "IABTCF_PublisherCustomPurposesConsents", "IABTCF_PublisherCustomPurposesLegitimateInterests"});
        }
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getUserConsentString(@NonNull SharedPreferences sharedPrefs) {
        // Returns null when no consent string has been saved yet.
        return sharedPrefs.getString("IABConsent_ConsentString", null);
    }

    @Override
    public void saveConsentInformation(@NonNull SharedPreferences sharedPrefs, int maxVendorId, int vendorListVersion, @NonNull ConsentToken consentToken, @NonNull AppConfiguration appConfiguration, @NonNull IABConfiguration iabConfiguration, @NonNull List<PublisherRestriction> publisherRestrictions, @Nullable String googleAdditionalConsent) {
        try {
            //we separate IAB & non-IAB purposes & vendors here
            Set<String> purposesIabIds = new HashSet<>();
            // Only purposes that carry an IAB id are counted; any other purpose has no place in
            // the v1 string.
            for (Purpose purpose : consentToken.getEnabledPurposes().values()) {
                if (purpose.getIabId() != null) {
                    purposesIabIds.add(purpose.getIabId());
                }
            }
            Set<String> vendorsIabIds = new HashSet<>();
            // For an IAB vendor, the vendor id itself is used as the IAB id. Other vendors count
            // only if they carry a separate IAB id.
            for (Vendor vendor : consentToken.getEnabledVendors().values()) {
                if (vendor.isIABVendor()){
                    vendorsIabIds.add(vendor.getId());
                } else {
                    if (vendor.getIabId() != null) {
                        vendorsIabIds.add(vendor.getIabId());
                    }
                }
            }

            //convert to integers
            Set<Integer> allowedPurposesIds = new HashSet<>();
            for (String purposeId: purposesIabIds) {
                // Ids must be decimal strings. A non-numeric id throws NumberFormatException,
                // which the catch below logs, and then nothing is written.
                allowedPurposesIds.add(Integer.parseInt(purposeId));
            }
            Set<Integer> allowedVendorIds = new HashSet<>();
            for (String vendorId: vendorsIabIds) {
                allowedVendorIds.add(Integer.parseInt(vendorId));
            }

            // build the consent string
            String mUserConsentString = buildConsentString(consentToken.getCreated(), consentToken.getUpdated(), maxVendorId, vendorListVersion, allowedPurposesIds, allowedVendorIds);

            // The three keys go through one editor and one apply(), so the consent string and both
            // bit strings are replaced together. An empty encoding leaves the earlier values as
            // they were.
            if (mUserConsentString.length() > 0) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("IABConsent_ConsentString", mUserConsentString);
                // The purpose bits are always 20 wide: enabled ids {1, 3} give "101" followed by
                // 17 zeros. The vendor bits are maxVendorId wide, so a vendor id above maxVendorId
                // appears in the consent string but not in this bit string.
                editor.putString("IABConsent_ParsedPurposeConsents", TCFHelper.getBitString(allowedPurposesIds, 20));
                editor.putString("IABConsent_ParsedVendorConsents", TCFHelper.getBitString(allowedVendorIds, maxVendorId));
                editor.apply();
            }
        } catch (Exception e) {
            Log.e("Unable to save the IAB consent information to shared preferences", e);
        }
    }

    @Override
    public void setCMPPresent(@NonNull SharedPreferences sharedPrefs) {

        // The flag is written only when the key is absent, so a stored false is kept. The IABTCF_
        // keys are cleared on every call that has non-null preferences.
        if (sharedPrefs != null) {

            if (!sharedPrefs.contains("IABConsent_CMPPresent")) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("IABConsent_CMPPresent", true);
                editor.apply();
            }
            // clear the TCF data model
            clearCMPKeys(sharedPrefs);
        }
    }

    @Override
    public void setSubjectToGDPR(@NonNull SharedPreferences sharedPrefs, boolean isSubjectToGDPR) {

        String subjectToGDPR = isSubjectToGDPR ? "1" : "0";

        // Writes only on a change: when the key is absent, or when the stored value differs from
        // the new "1" or "0".
        if (!sharedPrefs.contains("IABConsent_SubjectToGDPR") || !sharedPrefs.getString("IABConsent_SubjectToGDPR", "").equals(subjectToGDPR)) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("IABConsent_SubjectToGDPR", subjectToGDPR);
            editor.apply();
        }
    }
}
