/*
 * The config constructor copies the location parameters, the metrics ping interval and the profile
 * switch into fields, and puts the GDPR consent value in ConsentHolder's static field. The
 * no-argument constructor sets none of these. The foreground check reads the started count of
 * LifecycleTracker's static instance, so it is false while no instance is set.
 */
package com.obleno.obfuscated.core;

import android.app.Application;
import android.location.Location;

import com.obleno.obfuscated.companion.CompanionViewManager;
import com.obleno.obfuscated.data.OblenoAdData;
import com.obleno.sdk.AdData;
import com.obleno.sdk.MetadataItem;
import com.obleno.sdk.MetricsRequestParameters;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.OblenoPlaybackSessionConfiguration;
import com.obleno.sdk.OblenoSDKConfig;
import com.obleno.sdk.OblenoSDKServer;
import com.obleno.sdk.core.OblenoLocationListener;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.csapi.AdsLoader;
import com.obleno.sdk.interactiveAds.InteractiveAdsManager;
import com.obleno.sdk.player.OblenoMediaPlayer;
import com.obleno.sdk.player.OblenoSimpleMediaPlayer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

// Stand-in for the audio-ads SDK's core that OblenoSDK extends (com.obleno.obfuscated.core.SdkCore): there is no ad
// server here, so no ad ever comes; stream URLs and metadata pass through unchanged, and ad playback calls do nothing.
public class SdkCore {
    public static class Identifiers {
        public String installationId;
        public String playerId;
        public final AtomicReference<String> listenerId = new AtomicReference<>();
        public boolean idfaEnabled;
    }

    public static class Settings {
        public boolean enabled;
    }

    public final Identifiers ids = new Identifiers();
    public final Settings interactiveSettings = new Settings();
    public final Settings companionSettings = new Settings();
    public final CompanionViewManager companionManager = new CompanionViewManager();
    public final List<WeakReference<OblenoAdEvent.AdEventListener>> adEventListeners = new CopyOnWriteArrayList<>();
    public AdsLoader adsLoader;
    public OblenoSDKServer oblenoServer;
    public InteractiveAdsManager interactiveAdsManager;
    public OblenoLocationListener locationListener;
    public OblenoSDKConfig.LocationParameters locationParameters;
    public int metricsPingInterval;
    public boolean profileDataDisable;
    public MetricsRequestParameters metricsRequestParameters;
    public boolean foregroundStateSet;
    public boolean foreground;
    private OblenoSimpleMediaPlayer mediaPlayer;

    public SdkCore() {
    }

    public SdkCore(Application application, OblenoSDKConfig config) {
        locationParameters = config.locationParameters;
        metricsPingInterval = config.metricsPingInterval;
        profileDataDisable = config.profileDataDisable;
        ConsentHolder.gdprConsentValue = config.gdprConsentValue;
    }

    public String buildDecoratedUrl(String url) { return url; }
    public String decorateWithConfig(String url, OblenoPlaybackSessionConfiguration configuration) { return url; }
    public MetadataItem processMetadata(MetadataItem item) { return item; }
    public List<MetadataItem> processMetadataList(List<MetadataItem> items) { return items; }
    public OblenoAdData getOblenoAdData() { return null; }
    public AdData createAdData(AdResponse adResponse) { return null; }
    public boolean checkAppForeground() { return LifecycleTracker.instance != null && LifecycleTracker.instance.started > 0; }
    public OblenoSimpleMediaPlayer getMediaPlayerImpl() { return mediaPlayer; }
    public void setMediaPlayerImpl(OblenoSimpleMediaPlayer player) { mediaPlayer = player; }
    public OblenoMediaPlayer newOblenoMediaPlayerImpl() { return new OblenoMediaPlayer() {}; }
    public void initServices() {}
    public void handlePlay(String url) {}
    public void handleResume() {}
    public void handleStop() {}
    public void pauseAdPlayback() {}
    public void resumeAdPlayback() {}
    public void onPositionChangeImpl(long position) {}
    public void setPlaybackSpeedImpl(float speed) {}
    public void startLocationUpdates() {}
    public void stopLocationUpdates() {}
    public void updateLocation(Location location) {}
}
