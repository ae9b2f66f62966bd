/*
 * Configures Airship once it is ready: it turns on user notifications and installs a deep link
 * listener. The listener saves the incoming link in SharedUtils and then restarts the app at
 * SplashActivity in a fresh, cleared task. Because the link is saved before the activity is
 * launched, it is already stored when the splash screen starts.
 */
package fr.synonia.nrj.push

import android.content.Intent

import com.urbanairship.Autopilot
import com.urbanairship.UAirship
import com.urbanairship.actions.DeepLinkListener

import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.activities.SplashActivity
import fr.synonia.nrj.utils.SharedUtils

class AirshipAutoPilot : Autopilot() {
    override fun onAirshipReady(airship: UAirship) {
        super.onAirshipReady(airship)
        val pushManager = airship.getPushManager()
        // This runs every time Airship reports that it is ready, so notifications are switched on
        // again at each launch.
        pushManager.setUserNotificationsEnabled(true)
        airship.setDeepLinkListener(DeepLinkHandler)
    }

    private object DeepLinkHandler : DeepLinkListener {
        override fun onDeepLink(deeplink: String): Boolean {
            SharedUtils.getInstance(BaseApplication.context).setDeepLink(deeplink)

            val startIntent = Intent(BaseApplication.context, SplashActivity::class.java)
            startIntent.action = Intent.ACTION_VIEW
            // Assigning with = replaces all existing flags. CLEAR_TASK only takes effect when it
            // is combined with NEW_TASK, which is added on the next line.
            startIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            BaseApplication.context?.startActivity(startIntent)
            // The method returns true even when the context is null and no activity starts, so
            // Airship treats the link as handled either way.
            return true
        }
    }
}
