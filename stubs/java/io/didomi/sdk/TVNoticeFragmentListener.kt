package io.didomi.sdk

/**
 * Stand-in for the consent SDK's callbacks of the TV notice to its activity.
 */
interface TVNoticeFragmentListener {
    fun onPrivacyPolicyClicked()
    fun onNoticeDismissed()
}
