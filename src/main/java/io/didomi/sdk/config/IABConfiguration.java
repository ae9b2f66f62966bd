/*
 * Common view of a parsed vendor list that both version classes implement. The repository and
 * helper use it to read vendors, features and dates, and to store the derived last-updated date
 * and highest vendor id, without knowing the version.
 */
package io.didomi.sdk.config;

import io.didomi.sdk.Vendor;
import io.didomi.sdk.models.Feature;
import io.didomi.sdk.models.SpecialPurpose;

import java.util.Date;
import java.util.HashMap;

public interface IABConfiguration {
    HashMap<String, Feature> getFeatures();

    int getVersion();

    int getGVLSpecificationVersion();

    String getLastUpdated();

    Date getLastUpdatedDate();

    void setLastUpdatedDate(Date lastUpdatedDate);

    int getMaxVendorId();

    void setMaxVendorId(int maxVendorId);

    HashMap<String, SpecialPurpose> getSpecialPurposes();

    HashMap<String, Vendor> getVendors();

    int getTCFPolicyVersion();
}
