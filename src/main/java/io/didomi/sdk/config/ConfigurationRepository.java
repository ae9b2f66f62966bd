/*
 * Loads and holds the SDK's three configuration layers: the app configuration from a remote URL
 * with a bundled fallback, the master SDK configuration read from the app assets, and the vendor
 * list downloaded from a versioned endpoint. load runs these in a fixed order because each later
 * step reads state set by the earlier ones. The version choice and the vendor-list download both
 * read appConfiguration, and vendor-list initialization reads sdkConfiguration and the two
 * helpers. Loaded values are cached in fields and reused on the next load call, and the getters
 * expect load to have succeeded first.
 */
package io.didomi.sdk.config;

import android.app.Application;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.didomi.sdk.ContextHelper;
import io.didomi.sdk.Log;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.models.DeviceStorageDisclosures;
import io.didomi.sdk.models.VendorTCFV1;
import io.didomi.sdk.models.VendorTCFV2;
import io.didomi.sdk.remote.GSONInterfaceAdapter;
import io.didomi.sdk.remote.RemoteFile;
import io.didomi.sdk.remote.RemoteFilesHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class ConfigurationRepository {

    private RemoteFilesHelper remoteFilesHelper;
    private ContextHelper contextHelper;
    private String apiKey;
    private String configurationUrl;
    private String configurationFileName;
    private String appId;
    private Boolean forceLocalConfig;
    AppConfiguration appConfiguration;
    SDKConfiguration sdkConfiguration;
    IABConfiguration iabConfiguration;
    IABConfigurationHelper iabConfigurationHelper;
    SDKConfigurationHelper sdkConfigurationHelper;
    /**
     * True only when the app configuration was requested from the URL built from the API key and
     * app id. It is copied into the IAB canBeEnabled flag of the app configuration on both return
     * paths of loadAppConfiguration.
     */
    private boolean configLoadedFromDidomi = false;

    /**
     * Seven days in seconds, 7 × 86400 = 604800, used as the cache lifetime of the downloaded
     * vendor list.
     */
    private static final int cacheDurationSeconds = (int) TimeUnit.DAYS.toSeconds(7);

    /**
     * Constructor of ConfigurationRepository
     *
     * @param remoteFilesHelper      helper used to fetch remote file or return local content
     * @param contextHelper          helper used to set/get context information
     * @param apiKey                 API key
     * @param configurationFileName  local configuration file name
     * @param configurationUrl       url of remote configuration
     * @param didomiFileFolderPath   not used
     * @param forceLocalConfig       if you want to use only local configuration or not
     * @param appId                  identifier used to build the remote configuration url
     */
    public ConfigurationRepository(
            RemoteFilesHelper remoteFilesHelper,
            ContextHelper contextHelper,
            String apiKey,
            @Nullable String configurationFileName,
            @Nullable String configurationUrl,
            @Nullable String didomiFileFolderPath,
            Boolean forceLocalConfig,
            String appId) {
        this.remoteFilesHelper = remoteFilesHelper;
        this.contextHelper = contextHelper;
        this.apiKey = apiKey;
        // A null file name falls back to the default bundled configuration asset name.
        this.configurationFileName =
                configurationFileName != null ? configurationFileName : "didomi_config.json";
        this.configurationUrl = configurationUrl;
        this.forceLocalConfig = forceLocalConfig;
        this.appId = appId;
    }

    private AppConfiguration loadAppConfiguration() {
        // A cached configuration is returned as is, but its canBeEnabled flag is refreshed from
        // configLoadedFromDidomi, which still holds the value from the load that produced it.
        if (appConfiguration != null) {
            updateCanBeEnabled(appConfiguration);
            return appConfiguration;
        }

        // Reset before choosing a source so that only the branch building the URL from the API key
        // marks the configuration as coming from that endpoint.
        configLoadedFromDidomi = false;

        RemoteFile remoteAppConfig;
        // An explicit URL wins over the generated one even when forceLocalConfig is set. The local
        // file name is passed as the fallback, and the 3600-second (one hour) duration applies to
        // every branch.
        if (configurationUrl != null) {
            remoteAppConfig = new RemoteFile(
                    configurationUrl,
                    true,
                    "didomi_config_cache.json",
                    3600,
                    configurationFileName);
        } else {
            if (!forceLocalConfig) {
                String remoteUrl = contextHelper.getDidomiRemoteConfigurationURL(apiKey, appId);

                // Use the remote content first, otherwise use the local one
                remoteAppConfig = new RemoteFile(
                        remoteUrl,
                        true,
                        "didomi_config_cache.json",
                        3600,
                        configurationFileName);

                configLoadedFromDidomi = true;
            } else {
                // Use only the local content
                remoteAppConfig = new RemoteFile(
                        null,
                        false,
                        "didomi_config_cache.json",
                        3600,
                        configurationFileName);
            }
        }

        // The adapter maps every Vendor-typed value to VendorTCFV1 so Gson knows which concrete
        // class to build.
        GsonBuilder gsonAppConfig = new GsonBuilder();
        gsonAppConfig.registerTypeAdapter(Vendor.class, new GSONInterfaceAdapter<>(VendorTCFV1.class));
        Gson gson = gsonAppConfig.create();

        // If getContent yields null, Gson returns null here, and updateCanBeEnabled skips it. load
        // then fails when shouldUseV2 dereferences the configuration.
        AppConfiguration appConfiguration = gson.fromJson(
                remoteFilesHelper.getContent(remoteAppConfig),
                AppConfiguration.class);
        updateCanBeEnabled(appConfiguration);
        return appConfiguration;
    }

    /**
     * Version 1 vendor lists carry vendors and features as JSON arrays, so after parsing they are
     * rekeyed into the maps that the IABConfiguration getters return.
     */
    private IABConfiguration parseIabConfigurationV1(String content) {
        GsonBuilder gsonIABConfig = new GsonBuilder();
        gsonIABConfig.registerTypeAdapter(Vendor.class, new GSONInterfaceAdapter<>(VendorTCFV1.class));
        Gson gsonIab = gsonIABConfig.create();

        IABConfigurationTCFV1 iabConfig = gsonIab.fromJson(
                content,
                IABConfigurationTCFV1.class);
        // Without this step, getVendors and getFeatures of a V1 configuration return empty maps,
        // since those map fields are transient and Gson does not fill them.
        this.iabConfigurationHelper.fromArrayToDictionary(iabConfig);
        return iabConfig;

    }

    /**
     * Version 2 lists already key vendors, features and special purposes by id, so plain Gson
     * parsing fills the maps with no conversion.
     */
    private IABConfiguration parseIabConfigurationV2(String content) {
        GsonBuilder gsonIABConfig = new GsonBuilder();
        gsonIABConfig.registerTypeAdapter(Vendor.class, new GSONInterfaceAdapter<>(VendorTCFV2.class));
        Gson gsonIab = gsonIABConfig.create();

        return gsonIab.fromJson(
                content,
                IABConfigurationTCFV2.class);
    }

    /**
     * The download happens only when no vendor list is cached. initialize still runs on every
     * call, for a cached list too, resetting the max vendor id and mapping vendor purpose ids
     * again.
     */
    private IABConfiguration loadIabConfiguration(boolean preferVersion2) throws Exception {
        IABConfiguration iabConfiguration = this.iabConfiguration;
        if (iabConfiguration == null) {
            // The flag selects the endpoint path segment, the cache file name and the bundled
            // fallback asset; for example, true gives "v2", "didomi_iab_config_v2" and
            // "didomi_iab_config_v2.json".
            String content = downloadIabVendorList(
                    preferVersion2 ? "v2" : "v1",
                    preferVersion2 ? "didomi_iab_config_v2" : "didomi_iab_config",
                    preferVersion2 ? "didomi_iab_config_v2.json" : "didomi_iab_config.json"
            );

            iabConfiguration = preferVersion2 ? parseIabConfigurationV2(content) : parseIabConfigurationV1(content);
        }

        this.iabConfigurationHelper.initialize(this.sdkConfiguration, this.sdkConfigurationHelper, iabConfiguration, preferVersion2);

        return iabConfiguration;
    }

    /**
     * V1 and V2 read the same master asset and differ only in the target class. That class decides
     * whether purposes come from the "purposes" or the "purposesV2" key and whether special
     * features are read.
     */
    private SDKConfiguration loadSdkConfigurationV1(Application application) throws Exception {
        GsonBuilder gsonSDKConfig = new GsonBuilder();
        gsonSDKConfig.registerTypeAdapter(SDKConfiguration.class, new GSONInterfaceAdapter<>(SDKConfigurationTCFV1.class));
        gsonSDKConfig.registerTypeAdapter(Vendor.class, new GSONInterfaceAdapter<>(VendorTCFV1.class));
        Gson gsonSdk = gsonSDKConfig.create();

        return gsonSdk.fromJson(
                readFileFromAssets(application, "didomi_master_config.json"),
                SDKConfigurationTCFV1.class);
    }

    private SDKConfiguration loadSdkConfigurationV2(Application application) throws Exception {
        GsonBuilder gsonSDKConfig = new GsonBuilder();
        gsonSDKConfig.registerTypeAdapter(SDKConfiguration.class, new GSONInterfaceAdapter<>(SDKConfigurationTCFV2.class));
        gsonSDKConfig.registerTypeAdapter(Vendor.class, new GSONInterfaceAdapter<>(VendorTCFV1.class));
        Gson gsonSdk = gsonSDKConfig.create();

        return gsonSdk.fromJson(
                readFileFromAssets(application, "didomi_master_config.json"),
                SDKConfigurationTCFV2.class);
    }

    /**
     * A cached SDK configuration is returned whatever preferVersion2 says, so a version change
     * between load calls does not reparse it.
     */
    private SDKConfiguration loadSdkConfiguration(Application application, boolean preferVersion2) throws Exception {
        SDKConfiguration sdkConfiguration = this.sdkConfiguration;
        if (sdkConfiguration != null) {
            return sdkConfiguration;
        }

        return preferVersion2 ? loadSdkConfigurationV2(application) : loadSdkConfigurationV1(application);
    }

    /**
     * Must run after appConfiguration is set, since both the requirement flag and the timeout are
     * read from it.
     */
    private String downloadIabVendorList(String pathPart, String iconCache, String localFileName) throws Exception {
        // Check the app configuration to see if we consider the GVL being mandatory or not
        final boolean required = appConfiguration.getApp().getVendors().getIab().getRequireUpdatedGVL();

        // And get the timeout that we will prefer waiting on (it is a value in seconds no matter which version)
        final int timeoutInMillis = appConfiguration.getApp().getVendors().getIab().getUpdateGVLTimeout() * 1000;

        // Build a declaration for a file that will be downloaded from the GVL endpoint
        // Generate it in a manner that takes in consideration the requirement on the GVL.
        // The logic should be :
        // the GVL is not required : use it if it is downloaded in time or use the local version otherwise
        // the GVL is required : use only the GVL online version
        RemoteFile iabConfig = new RemoteFile(
                contextHelper.getDidomiIABConfigurationURL(pathPart),
                true,
                iconCache,
                cacheDurationSeconds,
                required ? null : localFileName,
                false,
                timeoutInMillis,
                (timeoutInMillis == 0) && required
        );

        String content = remoteFilesHelper.getContent(iabConfig);
        // A null result is turned into an exception, which load catches and reports as a
        // configuration failure.
        if (content == null) {
            Log.e("Unable to download the IAB vendors list");
            throw new Exception("Unable to download the IAB vendors list");
        }

        return content;
    }

    /**
     * Order matters here: each step reads fields assigned by the steps before it, so reordering
     * would hit null fields. Any failure is logged with its cause and rethrown as a plain
     * Exception carrying only a message, so callers see one error type for every stage.
     */
    public void load(Application application) throws Exception {
        try {
            appConfiguration = loadAppConfiguration();
            // The helpers are created fresh on each call, before loadIabConfiguration passes them
            // to initialize.
            sdkConfigurationHelper = new SDKConfigurationHelper();
            iabConfigurationHelper = new IABConfigurationHelper();
            boolean preferVersion2 = shouldUseV2();
            sdkConfiguration = loadSdkConfiguration(application, preferVersion2);
            iabConfiguration = loadIabConfiguration(preferVersion2);
        } catch (Exception ex) {
            Log.e("Unable to load the configuration for the Didomi SDK", ex);
            throw new Exception("Unable to load the configuration for the Didomi SDK");
        }
    }

    private void updateCanBeEnabled(AppConfiguration appConfiguration) {
        if (appConfiguration == null) {
            return;
        }
        // Expects the app, vendors and iab sections to be present, since the flag is written
        // directly on the IAB section object.
        appConfiguration.getApp().getVendors().getIab().canBeEnabled = configLoadedFromDidomi;
    }

    @Nullable
    public static String readFileFromAssets(Application application, String fileName) throws Exception {
        String jsonString = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(application.getAssets().open(fileName)));

            String tmp;
            while ((tmp = reader.readLine()) != null) {
                jsonString = jsonString.concat(tmp);
            }
        } catch (IOException e) {
            Log.e("Unable to read the configuration file", e);
            throw new Exception("Unable to read the configuration file");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("Unable to close the stream reader for the configuration file", e);
                }
            }
        }

        return jsonString;
    }

    public AppConfiguration getAppConfiguration() {
        return appConfiguration;
    }

    @Nullable
    public String getDeploymentId() {
        // Needs a loaded app configuration, because it dereferences it without a check.
        return getAppConfiguration().getApp().getDeploymentId();
    }

    public IABConfiguration getIabConfiguration() {
        return iabConfiguration;
    }

    /**
     * Both version checks delegate to the IAB section of the app configuration, so they work only
     * once that configuration is loaded.
     */
    public boolean shouldUseV1() {
        return getAppConfiguration().getApp().getVendors().getIab().shouldUseVersion(1);
    }

    public boolean shouldUseV2() {
        return getAppConfiguration().getApp().getVendors().getIab().shouldUseVersion(2);
    }

    public String getApiKey() {
        return apiKey;
    }

    public SDKConfiguration getSdkConfiguration() {
        return sdkConfiguration;
    }

    /**
     * Downloads the device storage disclosures file from an url contained in the vendor section
     * and parses it to the corresponding model
     *
     * @param vendor concerned vendor
     */
    public void completeVendorDeviceStorageDisclosures(Vendor vendor) {
        // Vendors without a disclosure URL are left untouched.
        String url = vendor.getDeviceStorageDisclosureUrl();

        if (url == null) {
            return;
        }

        // No cache file, a zero duration and no local fallback, so the content can come only from
        // the URL.
        RemoteFile remoteDeviceStorageDisclosures = new RemoteFile(
                url,
                true,
                null,
                0,
                null
        );

        String content = remoteFilesHelper.getContent(remoteDeviceStorageDisclosures);

        DeviceStorageDisclosures vendorDeviceStorageDisclosures;
        Gson gson = new GsonBuilder().create();
        try {
            vendorDeviceStorageDisclosures = gson.fromJson(
                    content,
                    DeviceStorageDisclosures.class);
        } catch (Exception e) {
            Log.e("Error while loading vendor device storage disclosures : " + e);
            vendorDeviceStorageDisclosures = null;
        }
        // The vendor receives either null (no content or a parse error) or a model whose isValid
        // returned true. A parsed but invalid model is replaced by null.
        vendor.updateDeviceStorageDisclosures(
                vendorDeviceStorageDisclosures == null || vendorDeviceStorageDisclosures.isValid() ? vendorDeviceStorageDisclosures : null
        );
    }

    public boolean isConfigLoadedFromDidomi() {
        return configLoadedFromDidomi;
    }
}
