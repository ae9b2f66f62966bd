package io.didomi.sdk;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import io.didomi.sdk.common.DidomiConstants;
import io.didomi.sdk.context.PlatformInfoProvider;
import io.didomi.sdk.context.PlatformInfoProviderFactory;

import java.util.UUID;

/**
 * A helper class for the application context
 */

public class ContextHelper {

    private String advertisingId;
    private String packageName;
    private boolean androidTv;
    private PlatformInfoProvider platformInfoProvider;
    private String userAgent;

    public ContextHelper() {
        // The agent is set here so getAgentName never returns null, even before initialize. For
        // example, this yields "Didomi SDK/1.40.0 " followed by the http.agent system property.
        setUserAgent("Didomi SDK", "1.40.0");
    }

    /**
     * An internal function to load/create the fallback advertising id used as the identifier
     * for the Didomi SDK
     */
    private String loadOrCreateFallbackId(SharedPreferences preferences) {
        // The returned id is a random UUID stored on first use and reused on every later call, not
        // a device advertising id. apply() persists it asynchronously.
        String id = preferences.getString(DidomiConstants.DIDOMI_FALLBACK_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(DidomiConstants.DIDOMI_FALLBACK_ID, id);
            editor.apply();
        }

        return id;
    }

    /**
     * An internal function to detect whether the application is running on an Android TV
     */
    private boolean detectAndroidTv(Context context) {
        UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (manager == null) {
            // No UIModeManager can be found, it's not an Android TV
            return false;
        }
        int currentModeType = manager.getCurrentModeType();
        Log.d("Current UI Mode: " + currentModeType);

        return currentModeType == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Returns the advertising identifier
     */
    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getAgentName() {
        return userAgent;
    }

    /**
     * Returns the API URL
     */
    public String getAPIURL() {
        return "https://mobile-1400.api.privacy-center.org/";
    }

    /**
     * Returns the URL for the Didomi IAB configuration
     */
    public String getDidomiIABConfigurationURL(String IABVersion) {
        return getSDKURL() + "tcf/" + IABVersion + "/vendor-list.json";
    }

    /**
     * Returns the remote configuration URL for a given API key, targeting the given notice if one is set
     * or the application package name otherwise
     */
    public String getDidomiRemoteConfigurationURL(String apiKey, String apiUserAgent) {
        // The base URL ends in "&", so exactly one target parameter follows. A non-empty
        // apiUserAgent is sent as a notice target; otherwise the package name is the target, which
        // is null before initialize.
        String url = getSDKURL() + apiKey + "/didomi_config.json?platform=" + platformInfoProvider.getName() +
                "&os=android&version=1.40.0&";
        if (apiUserAgent != null && apiUserAgent.length() > 0) {
            url += "target_type=notice&target=" + apiUserAgent;
        } else {
            url += "target=" + getPackageName();
        }

        return url;
    }

    public int getImageResourceId(Context context, String imageId) {
        return context.getResources().getIdentifier(imageId, "drawable", context.getPackageName());
    }

    /**
     * Returns the application package name
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns the platform source type
     */
    public String getPlatformSourceType() {
        return platformInfoProvider.getSourceType();
    }

    /**
     * Returns the SDK URL
     */
    public String getSDKURL() {
        return "https://sdk.privacy-center.org/";
    }

    /**
     * Returns the SDK version name
     */
    public String getSDKVersionName() {
        return "1.40.0";
    }

    /**
     * Initializes the object with the application's context
     * and gets the application's package name
     */
    public void initialize(Context context, SharedPreferences preferences) {
        // initialize must run before getDidomiRemoteConfigurationURL or getPlatformSourceType,
        // because platformInfoProvider stays null until then.
        this.packageName = context.getPackageName();
        this.androidTv = detectAndroidTv(context);
        // androidTv must be detected first, because the factory chooses the provider from it.
        this.platformInfoProvider = new PlatformInfoProviderFactory(this.androidTv).create();
        this.advertisingId = loadOrCreateFallbackId(preferences);
    }

    /**
     * Returns whether the application is running on an Android TV
     */
    public boolean isAndroidTV() {
        return androidTv;
    }

    public void setUserAgent(String appName, String version) {
        userAgent = appName + "/" + version + " " + System.getProperty("http.agent");
    }
}
