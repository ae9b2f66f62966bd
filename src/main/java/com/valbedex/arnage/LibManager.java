/*
 * Keeps one process-wide instance tied to the first Activity it is given, and starts a background
 * lookup of the advertising ID and the limit-tracking flag. It also copies bundled assets from the
 * class path into a private directory, one per library version, so they can be loaded by file URI.
 * getAssetUri takes its target from getDirectory and its source from getAssetStream, and it copies
 * only when the file is missing or empty. The version and rendering-mode constants are returned by
 * plain instance getters.
 */
package com.valbedex.arnage;

import android.app.Activity;

import com.valbedex.arnage.aduserinfo.AdvertisingIdClient;
import com.valbedex.arnage.common.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LibManager
{
    private static LibManager sInstance;

    public final Activity mActivity;

    public static final String BUILD_DATE = "24/08/2018 11:29:49.655";

    public static final String RENDERING_MODES_SUPPORTED = "all";

    public static final String VERSION = "2.2.6.0";

    protected static final String TAG = "Arnage.LibCore";

    /**
     * Advertising ID retrieved from the device
     */
    public static volatile String advertisingId = null;

    /**
     * true if tracking limited
     */
    private volatile boolean limitTracking = false;

    /**
     * The first call fixes the Activity for the life of the process; later calls return the same
     * instance and ignore their argument.
     */
    public static LibManager getInstance(final Activity activity)
    {
        if (null == sInstance) {
            sInstance = new LibManager(activity);
        }

        return sInstance;
    }

    private LibManager(final Activity activity)
    {
        this.mActivity = activity;

        /*
         * Init Advertising Id
         */
        new Thread(new Runnable()
        {
           public void run()
           {
               try
               {
                   // The lookup runs off the calling thread, so getAdvertisingID returns null and
                   // isTrackingLimited returns false until it finishes; any exception leaves both
                   // at those values.
                   AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);

                   // We've found it :
                   advertisingId = adInfo.getId();

                   // True if the user must limit tracking
                   limitTracking = adInfo.isLimitAdTrackingEnabled();
               }
               catch (Exception e)
               {
                   e.printStackTrace();
               }
           }
        }).start();

    }

    public String getAdvertisingID() {
        return advertisingId;
    }

    public static InputStream getResourceAsStream(final String resourceName) {
        // Resolved through the class loader that loaded AdView, so assets must be packaged on that
        // loader's path; it returns null when the name is not found.
        return AdView.class.getClassLoader().getResourceAsStream(resourceName);
    }

    public InputStream getAssetStream(final String assetName) throws IOException
    {
        // The prefix maps "a/b.js" to the resource "assets/a/b.js"; a null stream becomes an
        // IOException that names the asset.
        final InputStream input = getResourceAsStream("assets/" + assetName);
        if (null == input) {
            throw new IOException("'" + assetName + "' resource missing.");
        }
        return input;
    }

    public String getAssetUri(final String assetName) throws IOException
    {
        final File file = new File(getDirectory(), assetName);
        // A non-empty file is reused as is, so within one version directory an asset is extracted
        // once; a missing or zero-length file is copied again.
        if (!file.exists() || 0 == file.length()) {
            // Creates any subdirectories in the asset name, e.g. "js" for "js/x.js".
            file.getParentFile().mkdirs();
            final InputStream input = getAssetStream(assetName);
            final OutputStream output = new FileOutputStream(file);
            Util.copyStream(input, output);
        }
        return "file://" + file.getAbsolutePath();
    }

    protected File getDirectory()
    {
        final String libVersionAsFileName = new String(this.getVersion()).replace('.', '-');
        final File baseDir = mActivity.getDir("stickyads", Activity.MODE_PRIVATE);
        final File dir = new File(baseDir, libVersionAsFileName);
        if (!dir.exists()) {
            // mkdir creates only one level; the base directory from getDir already exists.
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Returns true for every argument, null included.
     */
    public boolean isRenderingModeSupported(String renderingMode) {
        // if no extra parameters to check, we support all rendering modes
        return true;
    }

    /**
     *
     * @return true if the user must limit tracking, false if no
     */
    public boolean isTrackingLimited() {
        return limitTracking;
    }

    public String getBuildDate() {
        return BUILD_DATE;
    }

    public String getRenderingModesSupported() {
        return RENDERING_MODES_SUPPORTED;
    }

    public String getVersion() {
        return VERSION;
    }
}
