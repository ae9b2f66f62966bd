/*
 * Returns the model's on label when checked and its off label otherwise, using either the consent
 * pair or the general vendor pair.
 */
package io.didomi.sdk

import io.didomi.sdk.vendors.TVVendorsViewModel

class VendorsAdapterUtils {
    companion object {

        fun textConsentFromSwitchState(isChecked: Boolean, model: TVVendorsViewModel): String {
            return if (isChecked) model.vendorConsentOnLabel else model.vendorConsentOffLabel
        }

        fun textFromSwitchState(isChecked: Boolean, model: TVVendorsViewModel): String {
            return if (isChecked) model.vendorOnLabel else model.vendorOffLabel
        }
    }
}
