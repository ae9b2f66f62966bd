/*
 * Gson model of a version 1 vendor list, where vendors and features arrive as JSON arrays. They
 * are exposed through id-keyed maps that IABConfigurationHelper fills after parsing, while values
 * version 1 lacks come from IABConfigurationDefaults.
 */
package io.didomi.sdk.config;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.Vendor;
import io.didomi.sdk.models.Feature;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class IABConfigurationTCFV1 implements IABConfiguration {

    @SerializedName("vendorListVersion")
    private int version;

    @SerializedName("lastUpdated")
    private String lastUpdated;

    /**
     * Raw array forms, handed out by getVendorsJSON and getFeaturesJSON for the conversion into
     * the maps.
     */
    @SerializedName("vendors")
    private Set<Vendor> vendorList;

    @SerializedName("features")
    private Set<Feature> featureList;

    /**
     * Transient, so Gson neither reads nor writes these maps; they stay null until the helper
     * assigns them.
     */
    protected transient HashMap<String, Feature> features;

    protected transient HashMap<String, Vendor> vendors;

    /**
     * Set from the parsed lastUpdated string; stays null if that string is missing, empty or
     * unparsable.
     */
    private Date lastUpdatedDate;

    private int maxVendorId = 0;

    @Override
    public HashMap<String, Feature> getFeatures() {
        // Lazily created so callers get an empty map instead of null before the conversion has
        // run.
        if (this.features == null) {
            this.features = new HashMap<>();
        }
        return features;
    }

    public Set<Feature> getFeaturesJSON() {
        return featureList;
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
    public HashMap<String, Vendor> getVendors() {
        if (this.vendors == null) {
            this.vendors = new HashMap<>();
        }
        return vendors;
    }

    public Set<Vendor> getVendorsJSON() {
        return vendorList;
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

    /**
     * These three fall back to the defaults: 0, an empty map and 0.
     */
    @Override
    public int getGVLSpecificationVersion() {
        return IABConfigurationDefaults.defaultGvlSpecificationVersion(this);
    }

    @Override
    public HashMap getSpecialPurposes() {
        return IABConfigurationDefaults.defaultSpecialPurposes(this);
    }

    @Override
    public int getTCFPolicyVersion() {
        return IABConfigurationDefaults.defaultTcfPolicyVersion(this);
    }
}
