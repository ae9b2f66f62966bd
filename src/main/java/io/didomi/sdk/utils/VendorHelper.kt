/*
 * Finds a vendor whose id or IAB id matches a given string, searching either a map keyed by id or
 * a set. The contains functions just test whether that lookup is non-null.
 */
package io.didomi.sdk.utils

import io.didomi.sdk.Vendor

object VendorHelper {
    @JvmStatic
    fun containsVendorWithIdOrIabId(vendors: Map<String, Vendor>, id: String?): Boolean {
        return getVendorByIdOrIabId(vendors, id) != null
    }

    @JvmStatic
    fun getVendorByIdOrIabId(vendors: Map<String, Vendor>, id: String?): Vendor? {
        // The map key is tried first. Only on a miss are the values scanned for an IAB vendor with
        // a matching iabId, so a key match wins.
        return vendors[id] ?: vendors.values.firstOrNull {
            it.isIABVendor && it.iabId == id
        }
    }

    @JvmStatic
    fun containsVendorWithIdOrIabId(vendors: Set<Vendor>, id: String?): Boolean {
        return getVendorByIdOrIabId(vendors, id) != null
    }

    @JvmStatic
    fun getVendorByIdOrIabId(vendors: Set<Vendor>, id: String?): Vendor? {
        // Returns the first vendor in the set's iteration order that matches either id. Unlike the
        // map version, an id match has no priority over an IAB id match.
        return vendors.firstOrNull {
            it.id == id || (it.isIABVendor && it.iabId == id)
        }
    }
}
