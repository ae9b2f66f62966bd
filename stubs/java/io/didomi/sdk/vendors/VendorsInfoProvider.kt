package io.didomi.sdk.vendors

import io.didomi.sdk.Vendor

/**
 * Stand-in for the consent SDK's vendor choices being made, shared by the purposes and vendors
 * screens until they are saved.
 */
class VendorsInfoProvider {
    var enabledVendors: MutableSet<Vendor> = HashSet()
    var disabledVendors: MutableSet<Vendor> = HashSet()
    var enabledLegIntVendors: MutableSet<Vendor> = HashSet()
    var disabledLegIntVendors: MutableSet<Vendor> = HashSet()

    companion object {
        private val instance = VendorsInfoProvider()

        fun getInstance(): VendorsInfoProvider = instance
    }
}
