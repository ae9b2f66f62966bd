package io.didomi.sdk;

import io.didomi.sdk.models.DeviceStorageDisclosures;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static TCF v1 vendor helpers. Fields not supported for v1 read as null or as an empty list, and
 * setters leave the vendor unchanged.
 */
public final class VendorTcfV1Kt {
    public static boolean isSupported(Vendor vendor) {
        return true;
    }

    public static boolean isFlexibleAllowed(Vendor vendor) {
        // Flexible purposes not supported for TCF v1 vendors
        return false;
    }

    public static DeviceStorageDisclosures getStorageDisclosures(Vendor vendor) {
        // Not supported for TCF v1 vendors
        return null;
    }

    public static void setStorageDisclosures(Vendor vendor, DeviceStorageDisclosures storageDisclosures) {
        // Not supported for TCF v1 vendors
    }

    public static String getPolicyUrl(Vendor vendor) {
        // Not supported for TCF v1 vendors
        return null;
    }

    public static Long getUpdateTimestamp(Vendor vendor) {
        // Not supported for TCF v1 vendors
        return null;
    }

    public static List getSpecialPurposeIds(Vendor v) {
        // Not supported for TCF v1 vendors
        return new ArrayList();
    }

    public static List getFlexiblePurposeIds(Vendor v) {
        // Not supported for TCF v1 vendors
        return new ArrayList();
    }

    public static void setFlexiblePurposeIds(Vendor v, List flexiblePurposeIds) {
        Log.e("Flexible purposes not supported for VendorTCFV1");
    }

    public static List getFeatureIds(Vendor v) {
        // Not supported for TCF v1 vendors
        return new ArrayList();
    }

    public static List getSpecialFeatureIds(Vendor v) {
        // Not supported for TCF v1 vendors
        return new ArrayList();
    }

    public static void setSpecialFeatureIds(Vendor v, List specialFeatureIds) {
        Log.e("Special features not supported for VendorTCFV1");
    }

    /**
     * Duplicate ids collapse into one entry and order is not kept. Empty input gives an empty set.
     */
    public static Set<String> getVendorIds(Collection<Vendor> vendors) {
        Set<String> result = new HashSet<String>();

        for (Vendor vendor : vendors) {
            result.add(vendor.getId());
        }

        return result;
    }

    // True when the vendor has no consent or legitimate interest purposes but has essential ones
    public static boolean hasNoPurposes(Vendor v) {
        // Example: purposes [], legitimate interest [], essential ["a"] gives true. All three
        // empty gives false.
        if (!v.getPurposeIds().isEmpty()) {
            return false;
        }

        if (!v.getLegIntPurposeIds().isEmpty()) {
            return false;
        }

        return !v.getEssentialPurposeIds().isEmpty();
    }
}
