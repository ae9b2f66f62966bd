package io.didomi.sdk.apiEvents;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

/**
 * Stand-in for the consent SDK's parameters of the consent.asked event: what the notice asks for.
 */
public class ConsentAskedApiEventParameters extends ApiEventParameters {
    @SerializedName("purposes")
    private final Set<String> purposes;
    @SerializedName("purposes_li")
    private final Set<String> legitimatePurposes;
    @SerializedName("vendors")
    private final Set<String> vendors;
    @SerializedName("vendors_li")
    private final Set<String> legitimateVendors;
    @SerializedName("consentString")
    private final String consentString;

    public ConsentAskedApiEventParameters(Set<String> purposes, Set<String> legitimatePurposes, Set<String> vendors,
                                          Set<String> legitimateVendors, String consentString) {
        this.purposes = purposes;
        this.legitimatePurposes = legitimatePurposes;
        this.vendors = vendors;
        this.legitimateVendors = legitimateVendors;
        this.consentString = consentString;
    }
}
