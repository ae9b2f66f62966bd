/*
 * Gson model of a version 2 vendor list, whose vendors, features and special purposes arrive as
 * JSON objects keyed by id. These are parsed straight into maps, and the derived date and highest
 * vendor id are filled by IABConfigurationHelper.initialize.
 */
package io.didomi.sdk.config;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.Vendor;
import io.didomi.sdk.models.Feature;
import io.didomi.sdk.models.SpecialPurpose;

import java.util.Date;
import java.util.HashMap;

public class IABConfigurationTCFV2 implements IABConfiguration {

    @SerializedName("vendorListVersion")
    private int version;

    @SerializedName("lastUpdated")
    private String lastUpdated;

    /**
     * Parsed directly from keyed objects, so the map keys are the JSON object keys rather than
     * values derived from the elements.
     */
    @SerializedName("features")
    private HashMap<String, Feature> features;

    @SerializedName("vendors")
    private HashMap<String, Vendor> vendors;

    @SerializedName("specialPurposes")
    private HashMap<String, SpecialPurpose> specialPurposes;

    private Date lastUpdatedDate;

    /**
     * Stays 0 until initialize scans the vendors.
     */
    private int maxVendorId = 0;

    @Override
    public HashMap<String, Feature> getFeatures() {
        if (this.features == null) {
            this.features = new HashMap<>();
        }
        return features;
    }

    @Override
    public String getLastUpdated() {
        return this.lastUpdated;
    }

    @Override
    public Date getLastUpdatedDate() {
        return this.lastUpdatedDate;
    }

    @Override
    public int getMaxVendorId() {
        return maxVendorId;
    }

    @Override
    public HashMap<String, SpecialPurpose> getSpecialPurposes() {
        // Lazy empty maps let a list without specialPurposes, vendors or features be read without
        // null checks.
        if (this.specialPurposes == null) {
            this.specialPurposes = new HashMap<>();
        }
        return specialPurposes;
    }

    @Override
    public HashMap<String, Vendor> getVendors() {
        if (this.vendors == null) {
            this.vendors = new HashMap<>();
        }
        return vendors;
    }

    @Override
    public int getVersion() {
        return this.version;
    }

    @Override
    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    @Override
    public void setMaxVendorId(int maxVendorId) {
        this.maxVendorId = maxVendorId;
    }

    @Override
    public int getGVLSpecificationVersion() {
        // The GVL specification version is not read from the JSON and falls back to 0.
        return IABConfigurationDefaults.defaultGvlSpecificationVersion(this);
    }

    @Override
    public int getTCFPolicyVersion() {
        // Fixed at 2 rather than read from the list.
        return 2;
    }
}
