/*
 * Static facade over a single SDK instance that init creates from an Application. Almost every
 * public method first calls ensureInitialized. Before init, these methods log a developer error
 * and return null, false or nothing. State set through these methods (IDs, server, listeners,
 * companion views, foreground flags, location settings) lives on that one instance. The class also
 * defines two bounded thread pools whose rejected tasks are logged instead of thrown.
 */
package com.obleno.sdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationChannel;
import android.location.Location;
import android.os.Build;

import com.obleno.obfuscated.view.CompanionViewTarget;
import com.obleno.obfuscated.core.ConsentHolder;
import com.obleno.obfuscated.core.LifecycleTracker;
import com.obleno.obfuscated.core.SdkCore;
import com.obleno.obfuscated.loader.AdsLoaderImpl;
import com.obleno.obfuscated.podcast.PodcastManagerImpl;
import com.obleno.obfuscated.data.OblenoAdData;
import com.obleno.obfuscated.companion.CompanionViewManager;
import com.obleno.obfuscated.util.StringBuilders;
import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.companionView.CompanionViewRequestParameters;
import com.obleno.sdk.core.OblenoLocationListener;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.csapi.AdsLoader;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.interactiveAds.InteractiveAdsManager;
import com.obleno.sdk.player.OblenoMediaPlayer;
import com.obleno.sdk.player.OblenoSimpleMediaPlayer;
import com.obleno.sdk.podcast.PodcastManager;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class OblenoSDK extends SdkCore {
    /**
     * The one live SDK instance, set once by init and never cleared here. It holds the
     * Application, which is why the static-field lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public static OblenoSDK instance;
    public PodcastManagerImpl podcastManager;
    /**
     * With 5 core threads, 11 maximum and a queue of 16, the first 5 tasks start threads, tasks 6
     * to 21 wait in the queue, and only then do threads 6 to 11 start. Extra threads idle for 10 s
     * are reclaimed. A 28th task arriving while 11 run and 16 wait is rejected.
     */
    public static final Executor MAX_PRIORITY_THREAD_POOL = new ThreadPoolExecutor(5, 11, 10000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(16), new NamedThreadFactory(Thread.MAX_PRIORITY, "MaxPriority"));
    /**
     * Same shape as the max-priority pool, but with a queue of 64 and a 50 s idle keep-alive. It
     * accepts up to 11 running plus 64 queued tasks before rejecting.
     */
    public static final Executor SONAR_THREAD_POOL = new ThreadPoolExecutor(5, 11, 50000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(64), new NamedThreadFactory(Thread.NORM_PRIORITY, "Sonar"));
    /**
     * Callers should use these wrapped executors, so a full pool logs an error instead of throwing
     * into the caller.
     */
    public static final Executor OBLENO_MAX_PRIORITY_POOL_EXECUTOR = new ExecutorWrapper(MAX_PRIORITY_THREAD_POOL);
    public static final Executor OBLENO_SONAR_POOL_EXECUTOR = new ExecutorWrapper(SONAR_THREAD_POOL);

    // Logs instead of throwing when the delegate rejects a task
    public static class ExecutorWrapper implements Executor {
        public Executor delegate;

        public ExecutorWrapper(Executor delegate) {
            this.delegate = delegate;
        }

        @Override
        public void execute(Runnable runnable) {
            // Catches Throwable, so a rejected task, or any other failure from the delegate, is
            // only logged and the task is dropped.
            try {
                this.delegate.execute(runnable);
            } catch (Throwable throwable) {
                Logger.log(LoggingBehavior.ERRORS, "OblenoSDK", StringBuilders.newBuilder("Could not execute on executor with exception= ").append(throwable.toString()).toString());
            }
        }
    }

    /**
     * Thread names are "obleno" + poolName + "Pool-" + pool + "-thread-" + n. poolNumber is shared by
     * all factories and the static pools are built in textual order. So MaxPriority gets pool 1
     * and Sonar pool 2, and the first Sonar thread is "oblenoSonarPool-2-thread-1".
     */
    public static class NamedThreadFactory implements ThreadFactory {
        public static final AtomicInteger poolNumber = new AtomicInteger(1);
        public final ThreadGroup group;
        public int priority;
        public final AtomicInteger threadNumber = new AtomicInteger(1);
        public final String namePrefix;

        public NamedThreadFactory(int priority, String poolName) {
            SecurityManager securityManager = System.getSecurityManager();
            // Threads join the security manager's thread group when one is installed, otherwise
            // the thread group of whichever thread built this factory.
            this.group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.namePrefix = "obleno" + poolName + "Pool-" + poolNumber.getAndIncrement() + "-thread-";
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // A stack size of 0 means the platform default stack size.
            Thread thread = new Thread(this.group, runnable, this.namePrefix + this.threadNumber.getAndIncrement(), 0L);
            // A new thread inherits daemon status from the thread that creates it, so this forces
            // non-daemon threads regardless of who submits work.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            // A new thread also inherits its creator's priority. This resets it to the pool's
            // priority.
            if (thread.getPriority() != this.priority) {
                thread.setPriority(this.priority);
            }
            return thread;
        }
    }

    public OblenoSDK() {
    }

    public OblenoSDK(Application application, OblenoSDKConfig oblenoSDKConfig) {
        super(application, oblenoSDKConfig);
    }

    /**
     * logIfMissing only controls whether a missing instance is logged.
     */
    public static boolean checkInitialized(boolean logIfMissing) {
        // Initialization is judged only by whether instance has been set.
        if (instance == null) {
            if (logIfMissing) {
                Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "OblenoSDK", "OblenoSDK not initialized, call OblenoSDK.init() first.");
            }
            return false;
        }
        return true;
    }

    /**
     * Logs when called before init, unlike isInitialized, which checks silently.
     */
    public static boolean ensureInitialized() {
        return checkInitialized(true);
    }

    public static void addLoggingBehavior(LoggingBehavior loggingBehavior) {
        Logger.addLoggingBehavior(loggingBehavior);
    }

    public static void clearLoggingBehaviors() {
        Logger.clearLoggingBehaviors();
    }

    /**
     * Returns null before init; otherwise the instance decorates the URL with no session options.
     */
    public static String decorateURL(String url) {
        if (!ensureInitialized()) {
            return null;
        }
        return instance.buildDecoratedUrl(url);
    }

    public static AdsLoader getAdsLoader() {
        if (!ensureInitialized()) {
            return null;
        }
        return instance.adsLoader;
    }

    public static OblenoSDKServer getOblenoServer() {
        if (!ensureInitialized()) {
            return null;
        }
        return instance.oblenoServer;
    }

    public static String getInstallationID() {
        if (!ensureInitialized()) {
            return null;
        }
        return instance.ids.installationId;
    }

    /**
     * Returns null before init. When interactive ads are disabled, it returns the real manager
     * only if that setting is on.
     */
    public static InteractiveAdsManager getInteractiveAdsManager() {
        if (!ensureInitialized()) {
            return null;
        }
        if (instance.interactiveSettings.enabled) {
            return instance.interactiveAdsManager;
        }
        // Disabled case: a new no-op manager is built on each call, whose setters do nothing and
        // whose type is always NONE.
        return new InteractiveAdsManager() {
            @Override
            public InteractiveAdsManager.NotificationType getNotificationType() {
                return InteractiveAdsManager.NotificationType.NONE;
            }

            @Override
            public void setNotificationChannel(NotificationChannel notificationChannel) {
            }

            @Override
            public void setNotificationSmallIcon(int icon) {
            }

            @Override
            public void setNotificationType(InteractiveAdsManager.NotificationType notificationType) {
            }
        };
    }

    /**
     * A fixed tag with the device API level appended directly, with no separator. On API 33, for
     * example, "33" ends the string.
     */
    public static String getInternalVersion() {
        StringBuilder builder = StringBuilders.newBuilder("6.11.12:android");
        builder.append(Build.VERSION.SDK_INT);
        return builder.toString();
    }

    public static String getListenerID() {
        if (!ensureInitialized()) {
            return null;
        }
        return instance.ids.listenerId.get();
    }

    public static Set<LoggingBehavior> getLoggingBehaviors() {
        return Logger.getLoggingBehaviors();
    }

    public static OblenoSimpleMediaPlayer getMediaPlayer() {
        if (!ensureInitialized()) {
            return null;
        }
        return instance.getMediaPlayerImpl();
    }

    public static String getPlayerID() {
        if (!ensureInitialized()) {
            return null;
        }
        return instance.ids.playerId;
    }

    public static PodcastManager getPodcastManager() {
        if (!ensureInitialized()) {
            return null;
        }
        return instance.podcastManager;
    }

    /**
     * Initializes once. Only the Application must be non-null; the IDs, server and config are
     * stored as given.
     */
    public static synchronized boolean init(Application application, String installationId, String playerId, OblenoSDKServer oblenoSDKServer, OblenoSDKConfig oblenoSDKConfig) {
        synchronized (OblenoSDK.class) {
            if (application == null) {
                Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "OblenoSDK", "null context, initialization failed");
                return false;
            }
            // A repeat call returns true but ignores all its new arguments. The first call's IDs,
            // server and config stay in effect.
            if (instance != null) {
                Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "OblenoSDK", "Already initialized.");
                return true;
            }
            // A non-empty installationId is URL-encoded as UTF-8, so "a b" becomes "a+b". Null or empty keeps
            // the default tag. UTF-8 is always supported, so the catch keeps the default only in
            // theory.
            String encodedInstallationId = "SDK_6.11.12";
            if (installationId != null) {
                try {
                    if (installationId.length() > 0) {
                        encodedInstallationId = URLEncoder.encode(installationId, "UTF-8");
                    }
                } catch (UnsupportedEncodingException unused) {
                }
            }
            // The lifecycle tracker is static and registered with the Application only once, even
            // across several SDK instances.
            if (LifecycleTracker.instance == null) {
                application.registerActivityLifecycleCallbacks(LifecycleTracker.instance = new LifecycleTracker());
            }
            OblenoSDK oblenoSDK = new OblenoSDK(application, oblenoSDKConfig);
            // The instance is published before its identifiers and server are filled in. This is
            // why ids is written through the local reference right after.
            instance = oblenoSDK;
            SdkCore.Identifiers identifiers = oblenoSDK.ids;
            identifiers.installationId = encodedInstallationId;
            identifiers.playerId = playerId;
            oblenoSDK.oblenoServer = oblenoSDKServer;
            oblenoSDK.initServices();
            // The ads loader and podcast manager are created after initServices. The podcast
            // manager is handed the instance's companion manager.
            instance.adsLoader = new AdsLoaderImpl(application.getApplicationContext(), instance);
            instance.podcastManager = new PodcastManagerImpl(application.getApplicationContext(), instance.companionManager, instance);
            return true;
        }
    }

    /**
     * Once onBecameForeground or onBecameBackground has been called, that reported state always
     * wins over the SDK's own foreground check.
     */
    public static boolean isAppOnForeground() {
        if (!ensureInitialized()) {
            return false;
        }
        if (instance.foregroundStateSet) {
            return instance.foreground;
        }
        return instance.checkAppForeground();
    }

    public static boolean isIDFAEnabled() {
        if (!ensureInitialized()) {
            return false;
        }
        return instance.ids.idfaEnabled;
    }

    public static boolean isInitialized() {
        return checkInitialized(false);
    }

    public static boolean isLoggingBehaviorEnabled(LoggingBehavior loggingBehavior) {
        return Logger.isLoggingBehaviorEnabled(loggingBehavior);
    }

    public static OblenoMediaPlayer newOblenoMediaPlayer() {
        if (!ensureInitialized()) {
            return null;
        }
        return instance.newOblenoMediaPlayerImpl();
    }

    public static void onAdPositionChange(long position) {
        if (!ensureInitialized()) {
            return;
        }
        instance.onPositionChangeImpl(position);
    }

    /**
     * Marks the foreground state as app-reported, so isAppOnForeground returns false from now on
     * until onBecameForeground is called.
     */
    public static synchronized void onBecameBackground() {
        synchronized (OblenoSDK.class) {
            if (!ensureInitialized()) {
                return;
            }
            instance.foregroundStateSet = true;
            instance.foreground = false;
        }
    }

    public static synchronized void onBecameForeground() {
        synchronized (OblenoSDK.class) {
            if (!ensureInitialized()) {
                return;
            }
            instance.foregroundStateSet = true;
            instance.foreground = true;
        }
    }

    /**
     * Records click tracking for the ad first, then tells listeners about a CLICKED event. With no
     * ads loader, nothing happens.
     */
    public static void onClickAd(AdResponse adResponse) {
        if (!ensureInitialized()) {
            return;
        }
        AdsLoader adsLoader = instance.adsLoader;
        if (adsLoader != null) {
            // The loader set by init is always an AdsLoaderImpl, which this cast relies on.
            AdsLoaderImpl adsLoaderImpl = (AdsLoaderImpl) adsLoader;
            adsLoaderImpl.trackEvent(adResponse, "AdClickTracking");
            adsLoaderImpl.dispatchEvent(OblenoAdEvent.AdEventType.CLICKED);
        }
    }

    /**
     * metadataItem must be non-null, since its key and value are read for the log line before
     * processing.
     */
    public static MetadataItem onMetadata(MetadataItem metadataItem) {
        if (!ensureInitialized()) {
            return null;
        }
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "onMetadata", Logger.Category.AUDIO_STREAM_ACCESS, metadataItem.key + "=" + metadataItem.value);
        return instance.processMetadata(metadataItem);
    }

    public static void onPauseOrOnStopPlayingAd() {
        if (!ensureInitialized()) {
            return;
        }
        instance.pauseAdPlayback();
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "onPauseOrOnStopPlayingAd", Logger.Category.AUDIO_STREAM_ACCESS);
    }

    public static void onPlay(final String url) {
        if (!ensureInitialized()) {
            return;
        }
        instance.handlePlay(url);
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "onPlay", Logger.Category.AUDIO_STREAM_ACCESS, new HashMap<String, Object>() {
            {
                put("url", url);
            }
        });
    }

    public static void onResume() {
        if (!ensureInitialized()) {
            return;
        }
        instance.handleResume();
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "onResume", Logger.Category.AUDIO_STREAM_ACCESS);
    }

    public static void onResumePlayingAd() {
        if (!ensureInitialized()) {
            return;
        }
        instance.resumeAdPlayback();
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "onResumePlayingAd", Logger.Category.AUDIO_STREAM_ACCESS);
    }

    /**
     * Builds ad data for the response and only logs it. Any exception while reading the ID or
     * context for the log is swallowed, so this call never throws from logging.
     */
    public static void onStartPlayingAd(AdResponse adResponse) {
        if (!ensureInitialized()) {
            return;
        }
        final AdData adData = instance.createAdData(adResponse);
        try {
            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "onStartPlayingAd", Logger.Category.AUDIO_STREAM_ACCESS, new HashMap<String, Object>() {
                {
                    put("adID", adData.getAdID());
                    put("OblenoContext", adData.getOblenoContext());
                }
            });
        } catch (Exception ignored) {
        }
    }

    public static void onStop() {
        if (!ensureInitialized()) {
            return;
        }
        instance.handleStop();
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "onStop", Logger.Category.AUDIO_STREAM_ACCESS);
    }

    public static final void registerLocationListener(OblenoLocationListener oblenoLocationListener) {
        if (!ensureInitialized()) {
            return;
        }
        // Only the first listener registered is kept; later calls are ignored, even with a
        // different listener.
        if (instance.locationListener == null) {
            instance.locationListener = oblenoLocationListener;
        }
    }

    public static boolean registerCompanionView(CompanionViewTarget companionViewTarget) {
        boolean added = false;
        if (!ensureInitialized()) {
            return false;
        }
        CompanionViewManager companionViewManager = instance.companionManager;
        // The target must be an OblenoCompanionView, or this cast throws.
        OblenoCompanionView oblenoCompanionView = (OblenoCompanionView) companionViewTarget;
        companionViewManager.cleanUp();
        int i = 0;
        // Scans the registered views by identity. If the view is already present, nothing is added
        // and false is returned; otherwise it is appended as a weak reference.
        while (true) {
            if (i < companionViewManager.views.size()) {
                if (companionViewManager.views.get(i).get() == oblenoCompanionView) {
                    break;
                }
                i++;
            } else {
                companionViewManager.views.add(new WeakReference<>(oblenoCompanionView));
                added = true;
                break;
            }
        }
        // A newly added view gets the current ad at once, when companions are enabled and ad data
        // exists. A view registered mid-ad therefore shows that ad without waiting for the next
        // one.
        if (added) {
            if (instance.companionSettings.enabled) {
                OblenoAdData oblenoAdData = instance.getOblenoAdData();
                if (oblenoAdData != null) {
                    instance.companionManager.notifyCompanion(oblenoAdData, oblenoCompanionView);
                }
            }
        }
        return added;
    }

    public static void removeLoggingBehavior(LoggingBehavior loggingBehavior) {
        Logger.removeLoggingBehavior(loggingBehavior);
    }

    public static void setAdEventListener(OblenoAdEvent.AdEventListener adEventListener) {
        if (!ensureInitialized()) {
            return;
        }
        // A null listener is ignored, as is a listener already registered; duplicates are found by
        // identity.
        if (adEventListener == null) {
            return;
        }
        Iterator<WeakReference<OblenoAdEvent.AdEventListener>> it = instance.adEventListeners.iterator();
        while (it.hasNext()) {
            OblenoAdEvent.AdEventListener registered = it.next().get();
            if (registered != null && registered == adEventListener) {
                return;
            }
        }
        instance.adEventListeners.add(new WeakReference<>(adEventListener));
    }

    public static void setOblenoSDKConfig(OblenoSDKConfig oblenoSDKConfig) {
        if (!ensureInitialized()) {
            return;
        }
        // Only these fields and the static consent value are applied from the config; its other
        // settings are not read here.
        instance.locationParameters = oblenoSDKConfig.locationParameters;
        instance.metricsPingInterval = oblenoSDKConfig.metricsPingInterval;
        instance.profileDataDisable = oblenoSDKConfig.profileDataDisable;
        ConsentHolder.gdprConsentValue = oblenoSDKConfig.gdprConsentValue;
        OblenoSDKConfig.LocationParameters locationParameters = oblenoSDKConfig.locationParameters;
        // Updates start when an update interval of 0 or more is given. A null locationParameters,
        // or an interval such as -1, stops updates instead.
        if (locationParameters != null && locationParameters.getUpdateInterval() >= 0) {
            instance.startLocationUpdates();
        } else {
            instance.stopLocationUpdates();
        }
    }

    public static void setOblenoServer(OblenoSDKServer oblenoSDKServer) {
        if (!ensureInitialized()) {
            return;
        }
        instance.oblenoServer = oblenoSDKServer;
    }

    public static void setCompanionViewRequestParameters(CompanionViewRequestParameters companionViewRequestParameters) {
        if (!ensureInitialized()) {
            return;
        }
        instance.companionManager.requestParameters = companionViewRequestParameters;
    }

    /**
     * A manual location clears the location parameters and stops periodic updates. It stays in
     * force until setOblenoSDKConfig supplies an interval of 0 or more.
     */
    public static synchronized void setLocation(Location location) {
        synchronized (OblenoSDK.class) {
            if (!ensureInitialized()) {
                return;
            }
            instance.locationParameters = null;
            instance.stopLocationUpdates();
            instance.updateLocation(location);
        }
    }

    public static void setMediaPlayer(OblenoSimpleMediaPlayer oblenoSimpleMediaPlayer) {
        if (!ensureInitialized()) {
            return;
        }
        instance.setMediaPlayerImpl(oblenoSimpleMediaPlayer);
    }

    public static void setMetricsRequestParameters(MetricsRequestParameters metricsRequestParameters) {
        if (!ensureInitialized()) {
            return;
        }
        instance.metricsRequestParameters = metricsRequestParameters;
    }

    /**
     * Removes the first entry that refers to this exact view and returns true. It returns false
     * when the view was never registered.
     */
    public static boolean unregisterCompanionView(CompanionViewTarget companionViewTarget) {
        if (!ensureInitialized()) {
            return false;
        }
        CompanionViewManager companionViewManager = instance.companionManager;
        OblenoCompanionView oblenoCompanionView = (OblenoCompanionView) companionViewTarget;
        companionViewManager.cleanUp();
        for (int i = 0; i < companionViewManager.views.size(); i++) {
            if (companionViewManager.views.get(i).get() == oblenoCompanionView) {
                companionViewManager.views.remove(i);
                return true;
            }
        }
        return false;
    }

    public static void setPlaybackSpeed(float speed) {
        if (!ensureInitialized()) {
            return;
        }
        instance.setPlaybackSpeedImpl(speed);
    }

    /**
     * Same as the one-argument form, but passes playback options such as a player, a metadata
     * listener and live reporting along with the URL.
     */
    public static String decorateURL(String url, OblenoPlaybackSessionConfiguration oblenoPlaybackSessionConfiguration) {
        if (!ensureInitialized()) {
            return null;
        }
        return instance.decorateWithConfig(url, oblenoPlaybackSessionConfiguration);
    }

    public static List<MetadataItem> onMetadata(List<MetadataItem> metadataItems) {
        if (!ensureInitialized()) {
            return null;
        }
        // Builds the log line "k=v;" per item, so two items give "a=1;b=2;". An empty list logs an
        // empty string, and metadataItems must be non-null.
        String logLine = "";
        for (MetadataItem metadataItem : metadataItems) {
            StringBuilder builder = StringBuilders.newBuilder(logLine);
            builder.append(metadataItem.key);
            builder.append("=");
            builder.append(metadataItem.value);
            builder.append(";");
            logLine = builder.toString();
        }
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "onMetadata", Logger.Category.AUDIO_STREAM_ACCESS, logLine);
        // Returns the instance's processed list; the list passed in is only read here, for the log
        // line.
        return instance.processMetadataList(metadataItems);
    }
}
