package io.didomi.sdk.purpose

/**
 * Stand-in for the consent SDK's callbacks of the TV purposes list to its activity.
 */
interface OnPurposesListener {
    fun onPurposesDismissed()
    fun onPurposeLeftClicked()
}
