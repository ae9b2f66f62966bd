/*
 * Parameters for the consent-given event. They pair the current and previous enabled and disabled
 * id sets for purposes, legitimate-interest purposes, vendors and legitimate-interest vendors.
 * Gson writes each pair as an object with "enabled" and "disabled" arrays under the key in its
 * annotation.
 */
package io.didomi.sdk.apiEvents;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Set;

public class ConsentGivenApiEventParameters extends ApiEventParameters {

    @SerializedName("purposes")
    private ConsentStatus purposes;

    @SerializedName("previous_purposes")
    private ConsentStatus previousPurposes;

    @SerializedName("purposes_li")
    private ConsentStatus legitimatePurposes;

    @SerializedName("previous_purposes_li")
    private ConsentStatus previousLegitimatePurposes;

    @SerializedName("vendors")
    private ConsentStatus vendors;

    @SerializedName("previous_vendors")
    private ConsentStatus previousVendors;

    @SerializedName("vendors_li")
    private ConsentStatus vendorsLegInt;

    @SerializedName("previous_vendors_li")
    private ConsentStatus previousVendorsLegInt;


    /**
     * One enabled/disabled pair. The collections are kept by reference, so their contents at
     * serialization time are what gets sent.
     */
    public static class ConsentStatus {
        @SerializedName("enabled")
        private Collection<String> enabled;

        @SerializedName("disabled")
        private Collection<String> disabled;

        public ConsentStatus(Collection<String> enabled, Collection<String> disabled) {
            this.enabled = enabled;
            this.disabled = disabled;
        }
    }

    /**
     * Arguments arrive as the current state's eight sets first, then the previous state's eight,
     * each ordered purposes, legitimate purposes, vendors, then legitimate-interest vendors.
     * Swapping two arguments silently puts ids under the wrong JSON key.
     */
    public ConsentGivenApiEventParameters(Set<String> enabledPurposeIDs, Set<String> disabledPurposeIDs, Set<String> enabledLegitimatePurposeIDs, Set<String> disabledLegitimatePurposeIDs, Set<String> enabledVendorIDs, Set<String> disabledVendorIDs, Set<String> enabledVendorsLegitimateIDs, Set<String> disabledVendorsLegitimateIDs
    , Set<String> previousEnabledPurposeIDs, Set<String> previousDisabledPurposeIDs, Set<String> previousEnabledLegitimatePurposeIDs, Set<String> previousDisabledLegitimatePurposeIDs, Set<String> previousEnabledVendorIDs, Set<String> previousDisabledVendorIDs, Set<String> previousEnabledVendorsLegitimateIDs, Set<String> previousDisabledVendorsLegitimateIDs) {
        super();
        // A null set is stored as is. Gson's default settings then leave that array out of the
        // JSON.
        this.purposes = new ConsentStatus(enabledPurposeIDs, disabledPurposeIDs);
        this.previousPurposes = new ConsentStatus(previousEnabledPurposeIDs, previousDisabledPurposeIDs);
        this.vendors = new ConsentStatus(enabledVendorIDs, disabledVendorIDs);
        this.previousVendors = new ConsentStatus(previousEnabledVendorIDs, previousDisabledVendorIDs);
        this.vendorsLegInt = new ConsentStatus(enabledVendorsLegitimateIDs, disabledVendorsLegitimateIDs);
        this.legitimatePurposes = new ConsentStatus(enabledLegitimatePurposeIDs, disabledLegitimatePurposeIDs);
        this.previousLegitimatePurposes = new ConsentStatus(previousEnabledLegitimatePurposeIDs, previousDisabledLegitimatePurposeIDs);
        this.previousVendorsLegInt = new ConsentStatus(previousEnabledVendorsLegitimateIDs, previousDisabledVendorsLegitimateIDs);
    }
}
