/*
 * Shows the consent notice and the purposes preferences screen as fragments on the given activity,
 * choosing the notice layout from the app configuration. Each create method first reads the shared
 * display flag from UIProvider and returns at once if it is already set. After showing the
 * fragment, it calls the interface default, which sets that flag to true, so repeated calls are
 * ignored until removeNotice or removePreferences clears it.
 */
package io.didomi.sdk.ui

import androidx.fragment.app.FragmentActivity
import io.didomi.sdk.ConsentNoticeBottomFragment
import io.didomi.sdk.ConsentNoticePopupFragment
import io.didomi.sdk.PurposesFragment
import io.didomi.sdk.config.AppConfiguration
import kotlinx.coroutines.flow.MutableStateFlow

internal class MobileUIProvider(private val appConfiguration: AppConfiguration) : UIProvider {
    override val isNoticeDisplayed: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override val isPreferencesDisplayed: MutableStateFlow<Boolean> = MutableStateFlow(false)

    override fun createNotice(activity: FragmentActivity) {
        if (hasNotice()) {
            // The notice is already displayed
            return
        }

        // Open the notice
        if (appConfiguration.notice.position == "bottom") {
            ConsentNoticeBottomFragment.show(activity.supportFragmentManager)
        } else {
            // Any position other than "bottom" opens the popup form.
            ConsentNoticePopupFragment.show(activity.supportFragmentManager)
        }
        super.createNotice(activity)
    }

    override fun createPreferences(activity: FragmentActivity, shouldOpenVendors: Boolean) {
        if (hasPreferences()) {
            return
        }
        PurposesFragment.show(activity.supportFragmentManager, shouldOpenVendors)
        super.createPreferences(activity, shouldOpenVendors)
    }

    companion object
}
