package fr.synonia.auth.api

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.atinternet.tracker.Tracker
import fr.synonia.auth.R
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.di.registerKoinApp
import fr.synonia.auth.network.model.APICivility
import fr.synonia.auth.network.model.APIUser
import fr.synonia.auth.network.model.APIUserInfo
import fr.synonia.auth.setting.AuthSharedPref
import fr.synonia.auth.tag.NRJAuthTag
import fr.synonia.auth.ui.api.NRJAuthActivity
import fr.synonia.auth.utils.NrjAuthLoginListener
import java.util.HashMap
import org.koin.core.get

/**
 * The account module's entry point: the app sets it up once, opens the login and profile screens
 * through it and reads the stored user from it.
 */
object NRJAuth : AuthKoinComponent {

    private lateinit var config: NRjAuthAppConfig

    /**
     * The account API of the configured environment; the string resources point it at the server.
     */
    lateinit var baseUrl: String
        private set

    val debug get() = config.debug
    val idSite get() = config.idSite
    val supportInscOrigin get() = config.supportInscOrigin
    val opportunityInscOrigin get() = config.opportunityInscOrigin
    val appPackage get() = config.appPackage

    /**
     * Null until the app hands over its tracker: the screens then send no hits.
     */
    var tagger: NRJAuthTag? = null
        private set

    private var loginListener: NrjAuthLoginListener? = null
    /**
     * The callback of the login flow on screen and the lifecycle of the screen that opened it; it
     * runs once, when the flow closes and that screen is started.
     */
    private var loginCallback: ((Boolean?) -> Unit)? = null
    private var loginLifecycle: Lifecycle? = null

    private val authSharedPref get() = get<AuthSharedPref>()

    fun setup(context: Context, config: NRjAuthAppConfig) {
        this.config = config
        baseUrl = context.getString(
            when (config.environment) {
                NRJAuthEnvironment.Prod -> R.string.nrjauth_base_url_prod
                NRJAuthEnvironment.Staging -> R.string.nrjauth_base_url_staging
            }
        )
        registerKoinApp(context)
    }

    fun setTracker(tracker: Tracker, isTablet: Boolean, appTag: String?, screenCustomVars: HashMap<String, Any>?) {
        tagger = NRJAuthTag(tracker, isTablet, appTag, screenCustomVars)
    }

    fun logD(message: String) {
        if (debug) Log.d("NRJAuth", message)
    }

    /**
     * Opens the login screens unless a user is logged in already; the callback hears whether a user
     * is logged in when they close.
     */
    fun login(activity: AppCompatActivity, callback: (Boolean?) -> Unit) {
        if (isLogged()) {
            callback(true)
            return
        }
        loginCallback = callback
        loginLifecycle = activity.lifecycle
        NRJAuthActivity.start(activity, R.xml.nrjauth_login_graph)
    }

    fun displayProfile(activity: AppCompatActivity) {
        NRJAuthActivity.start(activity, R.xml.nrjauth_profile_graph)
    }

    /**
     * Called by the screens once the user is stored, just before the login screens close.
     */
    fun setSuccessLogin() {
        loginListener?.onLogIn()
        endLogin(true)
    }

    fun setFailLogin() {
        endLogin(false)
    }

    private fun endLogin(logged: Boolean) {
        val callback = loginCallback ?: return
        loginCallback = null
        // on a phone the opener is stopped under the screens: it hears the result once started again
        loginLifecycle?.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event != Lifecycle.Event.ON_START) return
                source.lifecycle.removeObserver(this)
                callback(logged)
            }
        })
    }

    fun setLoginListener(listener: NrjAuthLoginListener) {
        loginListener = listener
    }

    fun logout() {
        authSharedPref.signOut()
        loginListener?.onLogOut()
    }

    fun isLogged() = authSharedPref.isLogged

    val userEmail get() = authSharedPref.user?.email
    val userToken get() = authSharedPref.apiToken
    val userId get() = authSharedPref.user?.id
    val userFullName get() = authSharedPref.user?.info?.let { "${it.firstName.orEmpty()} ${it.lastName.orEmpty()}".trim() }

    /**
     * The name the drawer header shows: the full name, or the email while no name is filled in.
     */
    fun getUserTag() = userFullName.takeUnless { it.isNullOrEmpty() } ?: userEmail

    /**
     * Percentage of the required profile fields filled in (those of the edit-info form), 0 when no
     * user is stored.
     */
    val accountCompletion get() = authSharedPref.user?.let { completion(it.info) } ?: 0

    fun isProfileNeedCompletion(user: APIUser) = completion(user.info) < 100

    private fun completion(info: APIUserInfo): Int {
        val fields = listOf(info.firstName, info.lastName, info.birthday, info.countryName, info.postalCode, info.city)
        val filled = fields.count { !it.isNullOrEmpty() } + if (info.civility != APICivility.Undefined.id) 1 else 0
        return filled * 100 / (fields.size + 1)
    }
}
