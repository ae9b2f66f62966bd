/*
 * Checks the IABTCF_* strings the SDK writes to default shared preferences after each kind of user
 * decision, with no network before initialize. Each string has one character per id, starting at
 * id 1: "110000100000000000000000" sets ids 1, 2 and 7 of 24 purposes. The tests call the SDK's
 * status setters directly, without any screen, then ask shouldConsentBeCollected whether the
 * notice would still be due.
 */
package io.didomi.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import androidx.preference.PreferenceManager;

import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;

import java.util.Collections;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * What the consent stores (IABTCF_* keys) for agree, disagree and a choice left partial, with the
 * purposes 1, 2, 7 and special feature 1 of the assets, vendor 1 (consent 1 2, legitimate
 * interest 7) and vendor 2 (consent 1 7, special feature 1).
 */
@RunWith(ProvidersRobolectricTestRunner.class)
public class ConsentRulesTest {
    private Didomi didomi;
    private SharedPreferences preferences;

    @Before
    public void initialize() {
        Application application = RuntimeEnvironment.getApplication();
        // No active network, so initialize works from local configuration and nothing is sent.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
        didomi = Didomi.getInstance();
        didomi.initialize(application, "api-key");
    }

    private String stored(String key) {
        // Null for a key the SDK did not write, so a missing value shows as null in the failed
        // assertion.
        return preferences.getString(key, null);
    }

    @Test
    public void agreeGivesEveryPurposeFeatureAndVendor() throws Exception {
        didomi.setUserAgreeToAll();

        assertEquals("110000100000000000000000", stored("IABTCF_PurposeConsents"));
        assertEquals("000000100000000000000000", stored("IABTCF_PurposeLegitimateInterests"));
        // There are 12 special features, and only the first is opted in.
        assertEquals("100000000000", stored("IABTCF_SpecialFeaturesOptIns"));
        // Vendors 1 and 2 both consent; only vendor 1 has a legitimate interest, as the "10" on
        // the next line shows.
        assertEquals("11", stored("IABTCF_VendorConsents"));
        assertEquals("10", stored("IABTCF_VendorLegitimateInterests"));
        // The default of -1 makes a missing gdprApplies fail instead of passing as 0.
        assertEquals(1, preferences.getInt("IABTCF_gdprApplies", -1));
        assertFalse(didomi.shouldConsentBeCollected());
    }

    @Test
    public void disagreeRefusesConsentAndKeepsLegitimateInterest() throws Exception {
        didomi.setUserStatus(false, true, false, true);

        // Every consent string is all zeros, while purpose 7 and vendor 1 keep their
        // legitimate-interest bits, as in the agree case.
        assertEquals("000000000000000000000000", stored("IABTCF_PurposeConsents"));
        assertEquals("000000100000000000000000", stored("IABTCF_PurposeLegitimateInterests"));
        assertEquals("000000000000", stored("IABTCF_SpecialFeaturesOptIns"));
        assertEquals("00", stored("IABTCF_VendorConsents"));
        assertEquals("10", stored("IABTCF_VendorLegitimateInterests"));
        assertFalse(didomi.shouldConsentBeCollected());
    }

    @Test
    public void aPartialChoiceStoresWhatWasChosenAndTheNoticeIsStillDue() throws Exception {
        VendorRepository vendors = didomi.getVendorRepository();
        // "cookies" is purpose 1, the first character of the stored consent string below.
        Set<Purpose> cookies = Collections.singleton(vendors.getPurpose("cookies"));
        Set<Vendor> audio = Collections.singleton(vendors.getVendor("1"));
        didomi.setUserStatusFromObjects(cookies, Collections.emptySet(), Collections.emptySet(), Collections.emptySet(),
                audio, Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), false);

        // Purpose 2, purpose 7, vendor 2 and special feature 1 are in none of the sets passed, so
        // the status is partial and the notice is still due.
        assertEquals("100000000000000000000000", stored("IABTCF_PurposeConsents"));
        assertEquals("10", stored("IABTCF_VendorConsents"));
        assertTrue(didomi.isUserStatusPartial());
        assertTrue(didomi.shouldConsentBeCollected());
    }
}
