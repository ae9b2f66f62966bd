/*
 * Holds app-wide state in static companion fields that the rest of the app reads and writes: the
 * radio catalogue, setup image URLs, app infos, moods, mixtapes, live-video boundaries and the
 * current colour. `onCreate` must run first, because it sets `context` and `eventBus`, and many
 * companion members dereference both with `!!`. It then starts the ad SDK, the player, a one-time
 * metadata worker, auth with its login and logout listener, analytics and ads, and fetches the
 * advertising ID in the background. Several setters post Otto events so that subscribers react to
 * new data. Assigning `liveVideo` schedules exact alarms that broadcast a refresh flag to
 * `LiveReceiver`.
 */
package fr.synonia.nrj

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Environment

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDex
import androidx.preference.PreferenceManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.obleno.sdk.OblenoSDK
import com.obleno.sdk.OblenoSDKConfig
import com.obleno.sdk.OblenoSDKServer
import com.obleno.sdk.companionView.CompanionViewRequestParameters
import com.obleno.sdk.debug.LoggingBehavior
import com.facebook.AccessToken
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import com.squareup.otto.ThreadEnforcer

import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.api.NRJAuthEnvironment
import fr.synonia.auth.api.NRjAuthAppConfig
import fr.synonia.auth.utils.NrjAuthLoginListener
import fr.synonia.nrj.analytics.ADBMobileService
import fr.synonia.nrj.analytics.Tag
import fr.synonia.nrj.ads.AdRepart
import fr.synonia.nrj.cast.Chromecast
import fr.synonia.nrj.models.AppInfos
import fr.synonia.nrj.models.Genre
import fr.synonia.nrj.models.GeoWebRadios
import fr.synonia.nrj.models.LiveVideo
import fr.synonia.nrj.models.Mixtape
import fr.synonia.nrj.models.Mixtapes
import fr.synonia.nrj.models.Mood
import fr.synonia.nrj.models.PodcastEpisode
import fr.synonia.nrj.models.Questionnaire
import fr.synonia.nrj.models.Setup
import fr.synonia.nrj.models.WazeGroup
import fr.synonia.nrj.models.WebRadios
import fr.synonia.nrj.models.events.DownloadFinishEvent
import fr.synonia.nrj.models.events.LogOutEvent
import fr.synonia.nrj.models.events.MainColorChangeEvent
import fr.synonia.nrj.models.events.MixtapesEvent
import fr.synonia.nrj.models.events.MoodsEvent
import fr.synonia.nrj.player.NRJPlayer
import fr.synonia.nrj.services.LiveReceiver
import fr.synonia.nrj.services.player.MetadatasWorker
import fr.synonia.nrj.utils.DateUtils
import fr.synonia.nrj.utils.SharedUtils
import fr.zenrevan.videoplayerwithsticky.VideoPlayerManager

import java.io.IOException
import java.text.ParseException
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

@SuppressLint("Registered")
open class BaseApplication : Application() {

    //region PROPERTIES
    companion object {
        /**
         * Reset to false by `finish`.
         */
        var hasSeenMarketing = false

        /**
         * Read by `initAuthSDK` to choose the Staging or Prod environment, so it must be set
         * before that call.
         */
        var isPreprod = false

        @JvmStatic
        var geoWebRadio: GeoWebRadios? = null

        /**
         * Starts at 0 and is replaced with the primary colour in `onCreate`.
         */
        var currentColor: Int = 0

        var form: Questionnaire? = null

        /**
         * Changed only by `setGenre` and `finish`, and read by `genreTitle`.
         */
        var genreId: String? = null
            private set

        var infos: AppInfos? = null
        @JvmStatic get
        /**
         * Besides storing the value, persists the marketing capping through `SharedUtils` when the
         * infos have a marketing menu, so it needs `context` to be set.
         */
        @JvmStatic set(infos){
            field = infos
            if(infos != null && infos.hasMarketingMenu()){
                SharedUtils.getInstance(context).setMarketing(infos.marketingCapping)
            }
        }
        var latitude = (-1).toDouble()

        var lastListenedFromSuggestionRadio: WebRadios? = null
            @JvmStatic set

        /**
         * Each assignment, even of the same object, reschedules the alarms for the promo start,
         * start and end dates.
         */
        var liveVideo: LiveVideo? = null
        @JvmStatic get
        set(liveVideo ) {
            field = liveVideo

            // in any case we need to register all new boundaries
            try {
                // All three calls share one try, so a `ParseException` from the promo date skips
                // the start and end alarms; null or empty date strings are skipped without
                // throwing.
                BaseApplication.schedulePromoStartAlarm()
                BaseApplication.scheduleStartAlarm()
                BaseApplication.scheduleEndAlarm()
            } catch (e: ParseException) { }
        }

        var longitude = (-1).toDouble()

        /**
         * Set once in `onCreate` to the application context; members that use `context!!` throw
         * before then.
         */
        var context: Context? = null
            private set

        /**
         * Created in `onCreate` with `ThreadEnforcer.ANY`, so events may be posted from any
         * thread; setters that post with `!!` throw if called before `onCreate`.
         */
        var eventBus: Bus? = null

        var mixtapes: Mixtapes? = null
            @JvmStatic get
            /**
             * Posts a `MixtapesEvent` on every assignment, including null or an unchanged value.
             */
            @JvmStatic set(value) {
                field = value
                eventBus!!.post(MixtapesEvent())
            }

        /**
         * Keyed by mixtape URL; an entry is removed when a `DownloadFinishEvent` for that URL
         * arrives.
         */
        @JvmStatic
        val mixtapesAsyncTasks = HashMap<String, AsyncTask<*, *, *>>()

        @JvmStatic
        var mood: Mood? = null

        @JvmStatic
        var clientPlayerName = "ROOT"

        var isWantToConnectToWaze = true

        var isUserHasClosedWazeBanner = false

        var isPubEnabled: Boolean = false

        @JvmStatic
        var pushDataUrl: String = ""

        @JvmStatic
        var lastOpenDate: String = ""

        @JvmStatic
        var currentSg = ""
            set(value){
                field = value.replace(" ", "")
            }
        @JvmStatic
        var pushDataSendEnabled: Boolean = false

        @JvmStatic
        var radioPicsUrl: String? = null

        /**
         * Replaced wholesale by `setWazeGroupe`, which stores the caller's list itself.
         */
        var wazeGroups = ArrayList<WazeGroup>()

        var songPicsUrl: String? = null

        // we may want to repeat the wall ad
        var isWallRepeat = false

        /**
         * Builds a broadcast to `LiveReceiver` carrying REFRESH=true. The request code keeps the
         * PendingIntents apart, since their intents are otherwise equal. `FLAG_UPDATE_CURRENT`
         * reuses an existing PendingIntent with the same code, so a new alarm with that code
         * replaces the earlier one.
         */
        private fun createRefreshIntent(requestCode: Int): PendingIntent {
            val intent = Intent(context, LiveReceiver::class.java)
            intent.putExtra("REFRESH", true)
            return PendingIntent.getBroadcast(context, requestCode,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT)
        }

        /**
         * Uses request code 125, so the end alarm is separate from the promo-start (123) and start
         * (124) alarms.
         */
        private fun scheduleEndAlarm() {
            liveVideo?.endDateString?.let {
                if (it.isNotEmpty()) {
                    // A format mismatch throws `ParseException`, which propagates to the
                    // `liveVideo` setter.
                    val endDate = DateUtils.liveDateFormat.parse(it)
                    setAlarm(125, endDate)
                }
            }
        }

        private fun schedulePromoStartAlarm() {
            liveVideo?.promoStartDateString?.let {
                if (it.isNotEmpty()) {
                    val startDate = DateUtils.liveDateFormat.parse(it)
                    setAlarm(123, startDate)
                }
            }
        }

        /**
         * Wraps the date in a Calendar only to read its epoch milliseconds. `RTC_WAKEUP` wakes the
         * device at that wall-clock time.
         */
        private fun setAlarm(code: Int, date: Date) {
            val alarmManager = context!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pendingIntent = createRefreshIntent(code)
            val refreshDate = Calendar.getInstance()
            refreshDate.time = date
            alarmManager?.apply {
                // From KitKat on, `set` may be delivered late, so `setExact` is used there to fire
                // on the boundary.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setExact(AlarmManager.RTC_WAKEUP, refreshDate.timeInMillis, pendingIntent)
                } else {
                    set(AlarmManager.RTC_WAKEUP, refreshDate.timeInMillis, pendingIntent)
                }
            }
        }

        private fun scheduleStartAlarm() {
            liveVideo?.startDateString?.let {
                if (it.isNotEmpty()) {
                    val startDate = DateUtils.liveDateFormat.parse(it)
                    setAlarm(124, startDate)
                }
            }
        }

        /**
         * Clears the genre, form, infos, suggestion radio and marketing flag, then tears down
         * analytics. The radio catalogue, mixtapes, moods and live video are left as they are.
         * Assigning `infos = null` goes through its setter, which skips the marketing step for
         * null.
         */
        fun finish() {

            genreId = null
            form = null
            infos = null
            lastListenedFromSuggestionRadio = null
            hasSeenMarketing = false

            ADBMobileService.destroy()
        }

        /**
         * Linear search of the infos' genres for `genreId`: with `genreId` "3" and genres "1" and
         * "3", it returns the second genre's name. It returns "" when infos are absent, the id is
         * null or empty, or nothing matches.
         */
        @JvmStatic
        val genreTitle: String
            get() {
                val infos = infos
                val genreId = genreId
                if(infos != null && genreId != null && genreId.isNotEmpty()){
                    infos.genres?.let {
                        for (genre in it){
                            if (genre.id == genreId) {
                                return genre.name
                            }
                        }
                    }
                }
                return ""
            }


        /**
         * Returns a new list of the radios in the map's insertion order, so callers can modify it
         * without touching `webRadios`.
         */
        @JvmStatic
        val allWebRadios: ArrayList<WebRadios>
            get() = ArrayList(webRadios.values)

        /**
         * Reads the IAB TCF consent string from the default preferences, returning "" when it was
         * never stored.
         */
        @JvmStatic
        val consentString: String?
            get() = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", "")

        @JvmStatic
        val defaultColor: Int
            get() = ContextCompat.getColor(context!!, R.color.primary)

        /**
         * Returns the first mixtape whose `radioId` equals the radio's, or null when mixtapes are
         * unloaded, empty or have no match.
         */
        fun getMixtapeForRadio(radio: WebRadios): Mixtape? {
            mixtapes?.let{
                it.mixtapes?.let{ mixtapes ->
                    if (mixtapes.isNotEmpty()) {
                        for (mixtape in mixtapes) {
                            if (mixtape.radioId == radio.radioId) {
                                return mixtape
                            }
                        }
                    }
                }
            }
            return null
        }

        /**
         * Looks up the radio keyed by the `premium_id` integer resource; this is null until
         * `setWebRadios` has loaded that id.
         */
        @JvmStatic
        val premium: WebRadios?
            get() = webRadios[context!!.resources.getInteger(R.integer.premium_id)]


        @JvmStatic
        fun getRadioById(id: Int): WebRadios? {
            return webRadios[id]
        }

        /**
         * Joins the base and the path with spaces turned into %20: base ".../mobile_1/" and path
         * "a b.png" give ".../mobile_1/a%20b.png". A null base or path is formatted as the text
         * "null".
         */
        fun getRadioPicsurl(path: String?): String {
            return String.format(Locale.getDefault(), "%s%s", radioPicsUrl, path?.replace(" ", "%20"))
        }

        /**
         * Inserts a "600x/" segment: base "S/" and path "x y.jpg" give "S/600x/x%20y.jpg"; a null
         * path gives "".
         */
        @JvmStatic
        fun getSongPicsUrl(path: String?): String {
            if(path == null){
                return ""
            }else{
                return String.format(Locale.getDefault(), "%s600x/%s", songPicsUrl, path.replace(" ", "%20"))
            }
        }

        /**
         * True only when a Facebook token exists, it holds the publish_actions permission, and the
         * user's sharing setting in `SharedUtils` is on.
         */
        @JvmStatic
        fun publishActionGranted(): Boolean {
            val current = AccessToken.getCurrentAccessToken()
            current?.let {
                val permissions = current.permissions
                val publishPermission = "publish_actions"
                if (permissions.contains(publishPermission)) {
                    val utils = SharedUtils.getInstance(context)
                    if (utils.isFacebookSharing) {
                        return true
                    }
                }
            }
            return false
        }

        fun setGenre(genre: Genre) {
            genreId = genre.id
        }

        fun setIsPreprod(preprod: Boolean) {
            isPreprod = preprod
        }

        /**
         * The radio id resource must hold an integer string, or `toInt` throws
         * `NumberFormatException`.
         */
        fun initAuthSDK(context: Context) {
            val radioId = context.getString(R.string.mts_radio_id).toInt()
            val environment = when (isPreprod) {
                false -> NRJAuthEnvironment.Prod
                true -> NRJAuthEnvironment.Staging
            }
            val opportunity = context.getString(R.string.nrjauth_opportunity)
            NRJAuth.setup(context,
                    NRjAuthAppConfig(radioId, environment, opportunity, "app", "com.example.radio", true))
        }

        /**
         * Posts a `MoodsEvent` on every call, even when the mood is null or unchanged.
         */
        @JvmStatic
        fun setMoods(mood: Mood?) {
            BaseApplication.mood = mood
            eventBus!!.post(MoodsEvent())
        }

        /**
         * A null setup leaves all three fields untouched. "mobile_1/" is appended here, so paths
         * given to `getRadioPicsurl` are relative to that folder.
         */
        @JvmStatic
        fun setSetup(setup: Setup?) {
            setup?.let {
                isWallRepeat = it.repeatPremium
                radioPicsUrl = it.radioPics + "mobile_1/"
                songPicsUrl = it.songPics
            }
        }

        @JvmStatic
        fun setWazeGroupe(wazeGroupss: ArrayList<WazeGroup>) {
            wazeGroups = wazeGroupss
        }

        /**
         * Clears and refills the one map instance, so references to `webRadios` held elsewhere
         * stay current. A null argument throws after the clear and leaves the map empty.
         */
        @JvmStatic
        fun setWebRadios(wr: LinkedHashMap<Int, WebRadios>?) {
            webRadios.clear()
            webRadios.putAll(wr!!)
        }

        /**
         * Posts `MainColorChangeEvent` only when the colour actually changes, which avoids
         * redundant redraws.
         */
        @JvmStatic
        fun setcurrentColor(currentColor: Int) {
            if (BaseApplication.currentColor != currentColor) {
                BaseApplication.currentColor = currentColor
                eventBus!!.post(MainColorChangeEvent(currentColor))
            }
        }

        /**
         * Keyed by radio id, and keeps the order in which the radios were put in.
         */
        val webRadios = LinkedHashMap<Int, WebRadios>()
            @JvmStatic get

        /**
         * Filled asynchronously by `AdvertisingAsyncTask`; it stays null until then, or if the
         * lookup fails.
         */
        var advertisingID: String? = null

        /**
         * Runs when the companion is first initialised, before any vector drawable is inflated
         * from resources.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
    //endregion

    //region INITIALIZE
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed here so secondary dex files load before `onCreate` and any class in them is
        // used.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        eventBus = Bus(ThreadEnforcer.ANY)
        eventBus!!.register(this)

        logCrashAndSaveTofile()

        //initialize Obleno
        OblenoSDK.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS)
        OblenoSDK.addLoggingBehavior(LoggingBehavior.INFORMATIONAL)
        OblenoSDK.addLoggingBehavior(LoggingBehavior.ERRORS)
        OblenoSDK.addLoggingBehavior(LoggingBehavior.NETWORK_REQUESTS)
        // Default SDK configuration
        val oblenoSDKConfig = OblenoSDKConfig()
        //After configuring the config object we have to initialize SDK
        OblenoSDK.init(this, resources.getString(R.string.obleno_installation_id),
                resources.getString(R.string.obleno_playerid),
                OblenoSDKServer.createHTTPServer(resources.getString(R.string.obleno_server)), oblenoSDKConfig)
        // Sets the companion-ad zone from resources and turns `alwaysDisplayAds` off.
        val companionViewRequestParameters = CompanionViewRequestParameters()
        companionViewRequestParameters.zoneId = resources.getString(R.string.obleno_companion_zone_id)
        companionViewRequestParameters.alwaysDisplayAds = false
        OblenoSDK.setCompanionViewRequestParameters(companionViewRequestParameters)

        VideoPlayerManager.init(this, null)

        val player = NRJPlayer.getInstance()
        player.setContext(applicationContext)

        // Enqueued on every launch as a one-time request with no constraints.
        val saveRequest = OneTimeWorkRequest.Builder(MetadatasWorker::class.java)
                .build()
        WorkManager
                .getInstance(applicationContext)
                .enqueue(saveRequest)

        // Must run before the login listener is set and before `NRJAuth.userId` is read below.
        initAuthSDK(applicationContext)
        NRJAuth.setLoginListener(object : NrjAuthLoginListener {
            // Updates the Airship named user only if `SharedUtils` also reports a logged-in state.
            override fun onLogIn() {
                val sharedUtils = SharedUtils.getInstance(context)
                if (sharedUtils.isLoggedIn) {
                    App.updateNamedUserForAirship(NRJAuth.userId.toString())
                }
            }

            // Clears the named user, cached mixtapes and user prefs, and refreshes the analytics
            // user id. If the current media is restricted, it switches playback to the premium
            // radio, then posts `LogOutEvent` and reports the logout.
            override fun onLogOut() {
                App.updateNamedUserForAirship(null)
                SharedUtils.getInstance(context).removeMixtapes()
                SharedUtils.getInstance(context).removeUserPrefs()

                Tag.updateUserId(context)
                val currentRestricted = NRJPlayer.getInstance().currentMedia
                infos?.let{infos ->
                    if(infos.hasThematicRestrictedMenu() && currentRestricted is WebRadios || (currentRestricted is Mixtape)
                            || (infos.getPodcastRestricted() && currentRestricted is PodcastEpisode)){
                        NRJPlayer.getInstance().play(premium)
                    }
                }
                eventBus!!.post(LogOutEvent())
                ADBMobileService.getmInstance().sendLogOut()
            }
        })

        // Syncs the named user at startup for a session that is already logged in, since `onLogIn`
        // fires only on a new login.
        val sharedUtils = SharedUtils.getInstance(context)
        if (sharedUtils.isLoggedIn) {
            App.updateNamedUserForAirship(NRJAuth.userId.toString())
        }

        Tag.init(this)

        // Assigned directly instead of through `setcurrentColor`, so no colour-change event is
        // posted at startup.
        currentColor = ContextCompat.getColor(this, R.color.primary)

        //Start Chromecast
        Chromecast.getInstance()

        isPubEnabled = true

        AdRepart.getInstance().init()

        ADBMobileService.init(applicationContext)

        // Runs the advertising-ID lookup off the main thread; the result arrives later in
        // `advertisingID`.
        AdvertisingAsyncTask().execute()

    }
    //endregion

    open fun isExternalStorageReadable(): Boolean {
        // Readable when storage is mounted, whether read-write or read-only.
        val state = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state

    }

    open fun isExternalStorageWritable(): Boolean {
        // Writable only when fully mounted; the read-only state does not count.
        val state = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == state
    }

    fun logCrashAndSaveTofile() {
    }

    override fun onTerminate() {
        // Unregisters from the bus, which `onCreate` registered this object on; this callback runs
        // only in emulated processes.
        eventBus!!.unregister(this)
        super.onTerminate()
    }

    /**
     * Called by Otto because this object is registered on the bus; removing a URL that has no
     * entry does nothing.
     */
    @Subscribe
    fun OnDownloadFinishEvent(event: DownloadFinishEvent) {
        mixtapesAsyncTasks.remove(event.mixtapeUrl)
    }

    /**
     * Fetches the Play services advertising ID in the background. Any failure is printed and
     * yields null. `onPostExecute` runs on the main thread and stores only a non-null result, so
     * an earlier value is kept.
     */
    class AdvertisingAsyncTask : AsyncTask<Void, Void, String>() {

        override fun doInBackground(vararg params: Void?): String? {
            var advertId: String? = null
            var adInfo: AdvertisingIdClient.Info? = null
            try {
                // `getAdvertisingIdInfo` blocks on Play services, which is why it runs in
                // `doInBackground`.
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context!!)
            } catch (e1: GooglePlayServicesNotAvailableException) {
                e1.printStackTrace()
            } catch (e1: GooglePlayServicesRepairableException) {
                e1.printStackTrace()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
            try {
                adInfo?.let {advertId = it.id}
            } catch (e: NullPointerException) { e.printStackTrace()}
            return advertId
        }

        override fun onPostExecute(advertId: String?) {
            advertId?.let {
                advertisingID = it
            }
        }
    }

    /**
     * As a fun interface it can be given as a lambda, in both Kotlin and Java.
     */
    fun interface ConsentListener {
        fun onConsentClosed()
    }
}
