package io.didomi.sdk.vendors

/**
 * Stand-in for the consent SDK's callbacks of the TV vendors list to its activity.
 */
interface OnVendorsListener {
    fun onVendorsDismissed()
    fun onVendorLeftClicked()
}
