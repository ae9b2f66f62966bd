package io.didomi.sdk;

import android.content.SharedPreferences;

import io.didomi.sdk.TCF.TCFRepository;
import io.didomi.sdk.config.ConfigurationRepository;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Stand-in for the consent SDK's stored consent: the consent token (JSON under "didomi_token" in
 * the default SharedPreferences), and with each save the TCF data (IABTCF_* keys, the TC string
 * encoded by the TCF repository) and Google's additional consent.
 */
public class ConsentRepository {
    static final String TOKEN_KEY = "didomi_token";

    private final SharedPreferences preferences;
    private final ConfigurationRepository configurationRepository;
    private final VendorRepository vendorRepository;
    private final TCFRepository tcfRepository;
    private final GoogleRepository googleRepository;
    private final LanguagesHelper languagesHelper;
    private final ConsentToken consentToken;

    ConsentRepository(SharedPreferences preferences, ConfigurationRepository configurationRepository,
                      VendorRepository vendorRepository, TCFRepository tcfRepository,
                      GoogleRepository googleRepository, LanguagesHelper languagesHelper) {
        this.preferences = preferences;
        this.configurationRepository = configurationRepository;
        this.vendorRepository = vendorRepository;
        this.tcfRepository = tcfRepository;
        this.googleRepository = googleRepository;
        this.languagesHelper = languagesHelper;
        this.consentToken = loadConsentToken();
    }

    private ConsentToken loadConsentToken() {
        try {
            return ConsentToken.fromJSON(preferences.getString(TOKEN_KEY, null), vendorRepository);
        } catch (Exception e) {
            return ConsentToken.create();
        }
    }

    public ConsentToken getConsentToken() {
        return consentToken;
    }

    /**
     * Records the choices in the token; true when they changed it. The token is saved either way.
     */
    boolean setUserConsentStatus(Set<Purpose> enabledPurposes, Set<Purpose> disabledPurposes,
                                 Set<Purpose> enabledLegitimatePurposes, Set<Purpose> disabledLegitimatePurposes,
                                 Set<Vendor> enabledVendors, Set<Vendor> disabledVendors,
                                 Set<Vendor> enabledLegIntVendors, Set<Vendor> disabledLegIntVendors) {
        boolean changed = consentToken.setUserConsentStatus(enabledPurposes, disabledPurposes,
                enabledLegitimatePurposes, disabledLegitimatePurposes, enabledVendors, disabledVendors,
                enabledLegIntVendors, disabledLegIntVendors);
        saveConsentToken();
        return changed;
    }

    public void saveConsentToken() {
        consentToken.setTcfVersion(tcfRepository.getVersion());
        try {
            preferences.edit().putString(TOKEN_KEY, consentToken.toJSON().toString()).apply();
        } catch (Exception e) {
            Log.e("Unable to save the consent token", e);
        }
        tcfRepository.saveConsentInformation(preferences,
                configurationRepository.getIabConfiguration().getMaxVendorId(),
                configurationRepository.getIabConfiguration().getVersion(),
                consentToken,
                configurationRepository.getAppConfiguration(),
                configurationRepository.getIabConfiguration(),
                vendorRepository.getPublisherRestrictions(),
                languagesHelper.getSelectedLanguage());
        googleRepository.saveAdditionalConsent(preferences, this);
    }

    public void setLastSyncDate(Date lastSyncDate) {
        consentToken.setLastSyncDate(lastSyncDate);
    }

    public String getConsentString() {
        return tcfRepository.getUserConsentString(preferences);
    }

    public int getTCFVersion() {
        return tcfRepository.getVersion();
    }

    public String getGoogleAdditionalConsent() {
        return googleRepository.getGoogleAdditionalConsent(preferences);
    }

    public ConsentStatus getVendorConsentStatus(String vendorId) {
        return consentToken.getVendorStatusById(vendorId);
    }

    /**
     * Essential purposes take no choice: they are left out of the chosen ones.
     */
    public Set<Purpose> removeEssentialPurposes(Set<Purpose> purposes) {
        Iterator<Purpose> iterator = purposes.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isEssential()) {
                iterator.remove();
            }
        }
        return purposes;
    }

    public Set<String> getRequiredEssentialPurposesIds() {
        Set<String> ids = new HashSet<>();
        for (Purpose purpose : vendorRepository.getRequiredPurposes()) {
            if (purpose.isEssential()) {
                ids.add(purpose.getId());
            }
        }
        return ids;
    }
}
