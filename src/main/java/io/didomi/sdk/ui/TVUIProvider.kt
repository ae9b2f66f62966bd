/*
 * Opens the notice and the preferences as separate dialog activities, passing the vendors choice
 * to the preferences activity as the "OPEN_VENDORS" extra. Unlike the mobile provider, it does not
 * read the display flags first, so each call starts a new activity; the interface default then
 * sets the matching flag to true.
 */
package io.didomi.sdk.ui

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import io.didomi.sdk.TVNoticeDialogActivity
import io.didomi.sdk.TVPreferencesDialogActivity
import kotlinx.coroutines.flow.MutableStateFlow

internal class TVUIProvider : UIProvider {
    override val isNoticeDisplayed: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override val isPreferencesDisplayed: MutableStateFlow<Boolean> = MutableStateFlow(false)

    override fun createNotice(activity: FragmentActivity) {
        // addFlags(0) adds no flag, so the activity starts with the default launch behaviour.
        activity.startActivity(Intent(activity.applicationContext, TVNoticeDialogActivity::class.java)
                .addFlags(0))
        super.createNotice(activity)
    }

    override fun createPreferences(activity: FragmentActivity, shouldOpenVendors: Boolean) {
        activity.startActivity(
            Intent(activity.applicationContext, TVPreferencesDialogActivity::class.java)
                .addFlags(0)
                .putExtra("OPEN_VENDORS", shouldOpenVendors)
        )
        super.createPreferences(activity, shouldOpenVendors)
    }

    companion object
}
