package fr.synonia.nrj

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.urbanairship.Autopilot
import com.urbanairship.UAirship
import com.urbanairship.actions.DeepLinkListener
import fr.synonia.nrj.models.LocalizedResponse
import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack
import fr.synonia.nrj.rest.MTSAPI
import fr.synonia.nrj.rest.ServiceBuilder
import fr.synonia.nrj.rest.responseAPiWithCallback
import io.didomi.sdk.Didomi
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.HideNoticeEvent

/**
 * The application: BaseApplication with the push service (Airship) and the consent tool (Didomi).
 */
class App : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        Autopilot.automaticTakeOff(this)
    }

    companion object {
        private var appDeepLinkListener: DeepLinkListener? = null
        private var delayedWebPush: String? = null
        private val locationTagGroups = HashSet<String>()

        /** Until the main screen shows, a push's link is kept instead of being opened. */
        @JvmStatic
        fun delaysWebPushOpening() {
            val airship = UAirship.shared()
            if (appDeepLinkListener == null) appDeepLinkListener = airship.deepLinkListener
            airship.setDeepLinkListener { link -> delayedWebPush = link; true }
        }

        /** The main screen shows: links open again, the one kept first. */
        @JvmStatic
        fun runDelayedWebPush() {
            val airship = UAirship.shared()
            appDeepLinkListener?.let { airship.setDeepLinkListener(it) }
            appDeepLinkListener = null
            delayedWebPush?.let {
                delayedWebPush = null
                airship.deliverDeepLink(it)
            }
        }

        /** Tags the push channel with the groups of the place (region...) the content API gives for it. */
        @JvmStatic
        fun updateAirshipwithLocation(latitude: Double, longitude: Double) {
            val context = BaseApplication.context!!
            val api = ServiceBuilder.create(MTSAPI::class.java).build(context.getString(R.string.mts_base_url))
            responseAPiWithCallback(api.getLocalizedInfoFromLatLon(context.getString(R.string.url_path_lang), latitude, longitude,
                    context.getString(R.string.mts_radio_id)), object : CustomRetrofitCallBack<LocalizedResponse> {
                override fun onResponse(data: LocalizedResponse?) {
                    val editor = UAirship.shared().pushManager.editTagGroups()
                    data?.groups?.forEach {
                        locationTagGroups.add(it.name)
                        editor.setTags(it.name, it.tags.toSet())
                    }
                    editor.apply()
                }

                override fun onFail(error: Any, msg: String) {}
            })
        }

        /** Location refused: the location tag groups are emptied. */
        @JvmStatic
        fun resetAirShipGeoloc() {
            val editor = UAirship.shared().pushManager.editTagGroups()
            locationTagGroups.forEach { editor.setTags(it, emptySet()) }
            editor.apply()
        }

        /** The push channel follows the logged-in user (null when logged out). */
        @JvmStatic
        fun updateNamedUserForAirship(userId: String?) {
            UAirship.shared().namedUser.setId(userId)
        }

        /** The consent tool: set up from its configuration, it shows the notice when consent is due. */
        @JvmStatic
        fun initDidomiSDK(activity: Activity) {
            val didomi = Didomi.getInstance()
            didomi.initialize(activity.application, activity.getString(R.string.didomi_api_key))
            didomi.onReady { didomi.setupUI(activity as FragmentActivity) }
        }

        /** listener hears when the notice closes, at once when no consent is due. */
        @JvmStatic
        fun ConsentToolCloseListener(listener: BaseApplication.ConsentListener) {
            val didomi = Didomi.getInstance()
            didomi.onReady {
                if (!didomi.shouldConsentBeCollected()) {
                    listener.onConsentClosed()
                } else {
                    didomi.addEventListener(object : EventListener() {
                        override fun hideNotice(event: HideNoticeEvent) = listener.onConsentClosed()
                    })
                }
            }
        }

        /** The consent preferences again (Settings' privacy item). */
        @JvmStatic
        fun ShowConsentToolIfSdkAvailable(activity: AppCompatActivity) {
            Didomi.getInstance().onReady { Didomi.getInstance().showPreferences(activity) }
        }
    }
}
