/*
 * Common view of the master SDK configuration read from the bundled asset, implemented once per
 * TCF version, with a nested Languages model used by both.
 */
package io.didomi.sdk.config;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.Purpose;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.models.SpecialFeature;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public interface SDKConfiguration {

    /**
     * Interface fields are implicitly static and final, so each of these maps is a single instance
     * shared by every implementation and caller. Final fixes only the references, not the
     * contents.
     */
    Map<String, String> iabPurposeIdsToDidomi = new HashMap<>();
    Map<String, String> didomiPurposeIdsToIAB = new HashMap<>();

    Collection<String> getGdprCountryCodes();

    Languages getLanguages();

    Collection<Purpose> getPurposes();

    Collection<Vendor> getVendors();

    Collection<SpecialFeature> getSpecialFeatures();

    class Languages {
        @SerializedName("available")
        private Set<String> available;

        @SerializedName("default")
        private String defaultLanguage;

        public Set<String> getAvailable() {
            // A missing "available" key yields an empty set, kept in the field so additions
            // through the returned set persist.
            if (available == null) {
                available = new HashSet<>();
            }
            return available;
        }

        public String getDefaultLanguage() {
            // A missing "default" key yields "en", stored so later calls return the same value.
            if (defaultLanguage == null) {
                defaultLanguage = "en";
            }
            return defaultLanguage;
        }

        public static class Translation extends HashMap<String, String> {
        }
    }
}
