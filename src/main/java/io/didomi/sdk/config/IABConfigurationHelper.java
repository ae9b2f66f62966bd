/*
 * Post-processes a parsed vendor list. For version 1, fromArrayToDictionary turns the JSON arrays
 * into id-keyed maps. For either version, initialize tags vendors, translates their purpose ids
 * through the SDK configuration, computes the highest vendor id and parses the last-updated
 * timestamp. The repository calls fromArrayToDictionary right after V1 parsing and initialize
 * after each vendor-list load.
 */
package io.didomi.sdk.config;

import io.didomi.sdk.Log;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.models.Feature;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class IABConfigurationHelper {

    /**
     * Needs both arrays present: a missing "vendors" or "features" key leaves its set null, and
     * listToMap cannot iterate it.
     */
    protected void fromArrayToDictionary(IABConfigurationTCFV1 iab) {

        Set<Vendor> vendors = iab.getVendorsJSON();
        Set<Feature> features = iab.getFeaturesJSON();

        iab.vendors = (HashMap<String, Vendor>) listToMap(vendors);
        iab.features = (HashMap<String, Feature>) listToMap(features);
    }

    public void initialize(SDKConfiguration sdkConfiguration, SDKConfigurationHelper sdkConfigurationHelper, IABConfiguration iabConfiguration, boolean isVersion2) {
        // Update all Vendors and Purposes Ids

        if (iabConfiguration.getVendors() != null) {
            // Reset to 0 before the scan so repeated initialize calls recompute the maximum; for
            // example, ids "3", "10" and "7" give 10.
            iabConfiguration.setMaxVendorId(0);
            for (Vendor vendor : iabConfiguration.getVendors().values()) {
                vendor.setNamespace("iab");
                vendor.setPurposeIds(sdkConfigurationHelper.toDidomiPurposeIds(sdkConfiguration, vendor.getPurposeIds()));
                vendor.setLegIntPurposeIds(sdkConfigurationHelper.toDidomiPurposeIds(sdkConfiguration, vendor.getLegIntPurposeIds()));
                if (isVersion2) {
                    vendor.setFlexiblePurposeIds(sdkConfigurationHelper.toDidomiPurposeIds(sdkConfiguration, vendor.getFlexiblePurposeIds()));
                }

                // Ids are compared numerically, so "10" beats "9". A non-numeric id throws
                // NumberFormatException and aborts initialize.
                int vendorId = Integer.parseInt(vendor.getId());
                if (vendorId > iabConfiguration.getMaxVendorId()) {
                    iabConfiguration.setMaxVendorId(vendorId);
                }
            }
        }

        // Expects year-month-day, a literal 'T', hours:minutes:seconds and a literal 'Z', read as
        // UTC. Null or empty strings are skipped, and on a parse error the error is logged and the
        // previous lastUpdatedDate is kept.
        if (iabConfiguration.getLastUpdated() != null && iabConfiguration.getLastUpdated().length() > 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date lastUpdatedDate = simpleDateFormat.parse(iabConfiguration.getLastUpdated());
                iabConfiguration.setLastUpdatedDate(lastUpdatedDate);
            } catch (ParseException e) {
                Log.e("Error parsing date: " + iabConfiguration.getLastUpdated(), e);
            }
        }
    }

    /**
     * Keys are each element's toString(), so the key format depends on that override. Elements
     * with equal strings overwrite one another, the last one iterated winning, and an empty
     * collection gives an empty map.
     */
    public <T> Map<String, T> listToMap(Collection<T> myArray) {
        Map<String, T> identifiedEls = new HashMap<>();

        for (T el : myArray) {
            identifiedEls.put(el.toString(), el);
        }

        return identifiedEls;
    }
}
