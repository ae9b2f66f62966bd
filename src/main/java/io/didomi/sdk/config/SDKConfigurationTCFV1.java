/*
 * Gson model of the version 1 master configuration, reading purposes from the "purposes" key and
 * exposing no special features. Its setters replace whole collections.
 */
package io.didomi.sdk.config;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.Purpose;
import io.didomi.sdk.Vendor;

import java.util.ArrayList;
import java.util.Collection;

public class SDKConfigurationTCFV1 implements SDKConfiguration {

    /**
     * The initializers give empty values when a key is absent, because Gson runs the implicit
     * no-argument constructor.
     */
    @SerializedName("vendors")
    Collection<Vendor> vendors = new ArrayList<>();

    @SerializedName("purposes")
    Collection<Purpose> purposes = new ArrayList<>();

    @SerializedName("gdprCountryCodes")
    public Collection<String> gdprCountryCodes = new ArrayList<>();

    @SerializedName("languages")
    public Languages languages = new Languages();

    @Override
    public Collection<String> getGdprCountryCodes() {
        return gdprCountryCodes;
    }

    @Override
    public Languages getLanguages() {
        return languages;
    }

    @Override
    public Collection<Purpose> getPurposes() {
        return purposes;
    }

    @Override
    public Collection<Vendor> getVendors() {
        return vendors;
    }

    public void setGdprCountryCodes(Collection<String> gdprCountryCodes) {
        this.gdprCountryCodes = gdprCountryCodes;
    }

    public void setLanguages(Languages languages) {
        this.languages = languages;
    }

    public void setPurposes(Collection<Purpose> purposes) {
        this.purposes = purposes;
    }

    public void setVendors(Collection<Vendor> vendors) {
        this.vendors = vendors;
    }

    /**
     * Returns a new empty list on each call, so items added to it are not kept.
     */
    @Override
    public Collection getSpecialFeatures() {
        return SDKConfigurationDefaults.defaultSpecialFeatures(this);
    }
}
