/*
 * Gson model of the version 2 master configuration. It reads the same vendors, country codes and
 * languages keys as version 1, but takes purposes from "purposesV2" and adds special features.
 */
package io.didomi.sdk.config;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.Purpose;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.models.SpecialFeature;

import java.util.ArrayList;
import java.util.Collection;

public class SDKConfigurationTCFV2 implements SDKConfiguration {

    @SerializedName("vendors")
    Collection<Vendor> vendors = new ArrayList<>();

    /**
     * Mapped from "purposesV2", so a V2 load ignores the "purposes" entries of the same asset
     * file.
     */
    @SerializedName("purposesV2")
    Collection<Purpose> purposes = new ArrayList<>();

    /**
     * Empty when the asset has no "specialFeatures" key, since the initializer runs through the
     * implicit constructor Gson uses.
     */
    @SerializedName("specialFeatures")
    Collection<SpecialFeature> specialFeatures = new ArrayList<>();

    @SerializedName("gdprCountryCodes")
    public Collection<String> gdprCountryCodes = new ArrayList<>();

    /**
     * A missing "languages" key keeps a Languages whose getters default to an empty set and "en".
     */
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
    public Collection<SpecialFeature> getSpecialFeatures() {
        return specialFeatures;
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

    public void setSpecialFeatures(Collection<SpecialFeature> specialFeatures) {
        this.specialFeatures = specialFeatures;
    }

    public void setVendors(Collection<Vendor> vendors) {
        this.vendors = vendors;
    }
}
