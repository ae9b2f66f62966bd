package io.didomi.sdk.TCF;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.didomi.sdk.ConsentToken;
import io.didomi.sdk.config.AppConfiguration;
import io.didomi.sdk.config.IABConfiguration;
import io.didomi.sdk.publisherrestrictions.PublisherRestriction;

import java.util.List;

/**
 * Reads and writes the IAB TCF data model in the app's SharedPreferences. getVersion() tells which
 * TCF version an implementation writes. Only clearCMPKeys accepts null preferences.
 */
public interface TCFRepository {

    /**
     * Get the TCF version supported
     */
    int getVersion();

    /**
     * Get the current user consent string
     */
    String getUserConsentString(@NonNull SharedPreferences sharedPrefs);

    /**
     * Set the subject to GDPR TCF property
     */
    void setSubjectToGDPR(@Nullable SharedPreferences sharedPrefs, boolean isSubjectToGDPR);

    /**
     * Set the initial state of the TCF data model
     */
    void setCMPPresent(@Nullable SharedPreferences sharedPrefs);

    /**
     * Clear the TCF data model
     */
    void clearCMPKeys(@Nullable SharedPreferences sharedPrefs);

    /**
     * Save all the consent information to the data model
     */
    void saveConsentInformation(@Nullable SharedPreferences sharedPrefs, int maxVendorId, int vendorListVersion, @Nullable ConsentToken consentToken, @NonNull AppConfiguration appConfiguration, @NonNull IABConfiguration iabConfiguration, @NonNull List<PublisherRestriction> publisherRestrictions, @NonNull String languageCode);
}
