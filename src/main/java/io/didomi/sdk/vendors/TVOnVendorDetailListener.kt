package io.didomi.sdk.vendors

/**
 * Callback listener to react on user interaction with the vendor details
 */
interface TVOnVendorDetailListener {
    fun onConsentClicked()

    fun onPrivacyClicked()

    fun onDeviceStorageDisclosuresClicked()

    /**
     * Unlike the other callbacks, this one is named for a load rather than a click.
     */
    fun onDeviceStorageDisclosuresLoad()

    fun onRequiredDataProcessingClicked()

    fun onAdditionalDataProcessingClicked()

    fun onLegIntClicked()

    fun onIabClicked()
}
