/*
 * Resolves the text of a RemoteFile by trying a remote download, then an on-disk cache file, then
 * a bundled asset fallback. Cache age is a millisecond timestamp stored in SharedPreferences under
 * the file's date key. An expired cache is refreshed on the calling thread or, later, on the
 * Didomi executor once the SDK is ready. Downloads run synchronously through HttpRequestHelper and
 * store their result in the RemoteFile itself, which callers read back. When offline, a download
 * can wait on the shared lock until onBackOnline signals it or the file's update timeout runs out,
 * then retry a limited number of times.
 */
package io.didomi.sdk.remote;

import android.content.SharedPreferences;
import android.content.res.AssetManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiExecutor;
import io.didomi.sdk.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class automating remote & local files caching
 */
public class RemoteFilesHelper implements ConnectivityListener {

    private final SharedPreferences preferences;

    private final AssetManager assets;

    /**
     * Joined with each file's cache name by getCacheFilePath.
     */
    private final String cacheDirectory;

    private final HttpRequestHelper httpRequestHelper;

    private final ConnectivityHelper connectivityHelper;

    /**
     * Offline fetches wait on this monitor and onBackOnline notifies it. Both synchronize on it,
     * so a reconnection cannot be signalled between the connectivity check and the wait.
     */
    private final Object lock = new Object();

    public RemoteFilesHelper(SharedPreferences preferences, AssetManager assets, String cacheDirectory, ConnectivityHelper connectivityHelper, HttpRequestHelper httpRequestHelper) {
        this.preferences = preferences;
        this.assets = assets;
        this.cacheDirectory = cacheDirectory;
        this.connectivityHelper = connectivityHelper;
        this.httpRequestHelper = httpRequestHelper;
    }




    /**
     * Subtracts elapsed milliseconds from the file's update timeout; for example, a timeout of
     * 10000 with 3000 elapsed leaves 7000, and the result goes negative once the budget is spent.
     */
    private long remainingTimeout(@NonNull RemoteFile remoteFile, long start) {
        long elapsed = System.currentTimeMillis() - start;
        return remoteFile.getUpdateTimeout() - elapsed;
    }

    @NonNull
    private String getCacheFilePath(@NonNull RemoteFile remoteFile) {
        return cacheDirectory + File.separator + remoteFile.getCacheFileName();
    }

    /**
     * The order is remote, cache, fallback. With caching on, the remote is only used to refresh
     * the cache, which is then read. With caching off, getContentFromCache returns null, so a
     * failed download goes straight to the fallback asset.
     */
    public String getContent(@NonNull RemoteFile remoteFile) {
        if (remoteFile.getRemoteFileURL() == null || remoteFile.getRemoteFileURL().length() == 0) {
            // Return the local if no remote URL has been set
            return getContentFromFallback(assets, remoteFile);
        }
        String cacheFilePath = getCacheFilePath(remoteFile);

        // Trying the remote
        if (remoteFile.isCacheEnabled()) {
            refreshCacheIfNeeded(cacheFilePath, remoteFile);
        } else {
            // Return from remote if cache is not enabled
            // If we fail to retrieve the remote content, we will default to the fallback file
            String remoteContent = downloadRemoteContent(remoteFile, 0, 0, false);
            if (remoteContent != null) {
                return remoteContent;
            }
        }

        // Trying the cache
        String cachedContent = getContentFromCache(cacheFilePath, remoteFile);
        if (cachedContent != null) {
            return cachedContent;
        }

        // Trying the fallback file
        return getContentFromFallback(assets, remoteFile);
    }

    /**
     * A missing timestamp reads as 0, so a never-cached file always counts as expired. For
     * example, a stored 1000000 and a now of 4600000 give a period of 3600 seconds, which
     * refreshes when the expiration is 3600 or less.
     */
    public void refreshCacheIfNeeded(String cacheFilePath, @NonNull RemoteFile remoteFile) {
        if (!remoteFile.isRemoteEnabled() || !remoteFile.isCacheEnabled()) {
            return;
        }

        long updateTimestamp = preferences.getLong(remoteFile.getCacheFileDateKey(), 0);
        long nowTimestamp = System.currentTimeMillis();

        //We calculate the period between the last update of files and now, converting ms to seconds
        long period = (nowTimestamp - updateTimestamp) / 1000;

        if (period >= remoteFile.getCacheFileExpirationInSeconds()) {
            if (shouldUpdateCacheNow(remoteFile, cacheFilePath)) {
                writeRemoteContentToCache(cacheFilePath, remoteFile, updateTimestamp);
            } else {
                // Only refresh the cache in the background
                scheduleCacheRefresh(cacheFilePath, remoteFile, updateTimestamp);
            }
        }
    }

    /**
     * Besides the immediate-update flag, an inline refresh happens only when the file has an
     * update timeout or blocks until updated, and the cache file does not yet exist; otherwise the
     * caller keeps the stale cache while it refreshes in the background.
     */
    private boolean shouldUpdateCacheNow(RemoteFile remoteFile, String cacheFilePath) {
        if (remoteFile.isUpdateCacheImmediately()) {
            return true;
        }

        boolean timeoutIsNull = remoteFile.getUpdateTimeout() == 0L;
        if (!(timeoutIsNull && !remoteFile.isBlockUntilUpdated())) {
            // There's a timeout or a blocking "to update" request
            // We should update the cache now if the file doesn't exist
            return isCacheMissing(remoteFile, cacheFilePath);
        }

        // No timeout and no blocking request, then we don't request to update the cache immediately
        return false;
    }

    private boolean isCacheMissing(@NonNull RemoteFile remoteFile, String cacheFilePath) {
        return remoteFile.isCacheEnabled() && getCacheFile(cacheFilePath, remoteFile) == null;
    }

    /**
     * The refresh is deferred until Didomi reports ready; any exception while registering it is
     * logged and that refresh is dropped.
     */
    private void scheduleCacheRefresh(String cacheFilePath, RemoteFile remoteFile, long lastCacheUpdateTimestamp) {
        try {
            Didomi.getInstance().onReady(() -> updateCacheInBackground(remoteFile, cacheFilePath, lastCacheUpdateTimestamp));
        } catch (Exception e) {
            Log.e("Error while requesting cache refresh : ", e);
        }
    }

    private void updateCacheInBackground(RemoteFile remoteFile, String cacheFilePath, long lastCacheUpdateTimestamp) throws Exception {
        DidomiExecutor.getInstance().execute(() -> {
            updateCacheFromRemote(remoteFile, cacheFilePath, lastCacheUpdateTimestamp);
        });
    }

    private void updateCacheFromRemote(@NonNull RemoteFile remoteFile, String cacheFilePath, long lastCacheUpdateTimestamp) {
        // This flag makes the download use the full default timeout and keep retrying regardless
        // of the update timeout, and it stops the retry paths from scheduling yet another
        // background refresh. It stays set on the RemoteFile afterwards.
        remoteFile.setBlockUntilUpdated(true);

        writeRemoteContentToCache(cacheFilePath, remoteFile, lastCacheUpdateTimestamp);
    }

    private void writeRemoteContentToCache(String cacheFilePath, RemoteFile remoteFile, long lastCacheUpdateTimestamp) {
        // The last cache timestamp is sent as If-Modified-Since. An empty reply, such as a
        // not-modified response, stores nothing new, so the existing cache and its timestamp stay
        // as they are.
        String remoteFileContentStr = getContentFromRemoteFile(remoteFile, lastCacheUpdateTimestamp);
        if (remoteFileContentStr == null || remoteFileContentStr.length() == 0) {
            // No update of the content, return
            Log.d("No remote content to update for " + remoteFile.getRemoteFileURL());
            return;
        }
        // Write the content to the cache file
        setContentToCache(preferences.edit(), cacheFilePath, remoteFile, remoteFileContentStr);
    }

    /**
     * Lines are concatenated without separators. A null asset name, or a failure to open or read
     * the asset, returns null rather than partial content.
     */
    public String getContentFromFallback(AssetManager assets, @NonNull RemoteFile remoteFile) {
        // Build the access the local file
        String fallbackFileName = remoteFile.getFallbackFilePathInAssets();
        if (fallbackFileName == null) {
            Log.d("No fallback available");
            return null;
        }
        BufferedReader fallbackFileReader = null;
        String fallbackFileContent = "";
        try {
            fallbackFileReader = new BufferedReader(new InputStreamReader(assets.open(fallbackFileName)));
            String mLine;
            while ((mLine = fallbackFileReader.readLine()) != null) {
                fallbackFileContent = fallbackFileContent.concat(mLine);
            }
        } catch (IOException | NullPointerException e) {
            Log.e("Unable to read the content of the file assets/" + fallbackFileName, e);
            return null;
        } finally {
            if (fallbackFileReader != null) {
                try {
                    fallbackFileReader.close();
                } catch (IOException e) {
                    Log.e("Unable to close the stream reader for the file assets/" + fallbackFileName, e);
                }
            }
        }
        return fallbackFileContent;
    }

    @VisibleForTesting
    File getCacheFile(String cacheFilePath, @Nullable RemoteFile remoteFile) {
        if (remoteFile != null && remoteFile.isCacheEnabled()) {
            File cacheFile = new File(cacheFilePath);
            if (cacheFile.exists()) {
                return cacheFile;
            }
        }

        return null;
    }

    /**
     * Line breaks are dropped as the file is read back; a read error is logged and yields null,
     * letting getContent fall back to the asset.
     */
    public String getContentFromCache(String cacheFilePath, RemoteFile remoteFile) {
        File cacheFile = getCacheFile(cacheFilePath, remoteFile);
        if (cacheFile == null) {
            return null;
        }

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(cacheFile));
            StringBuilder builder = new StringBuilder();
            String mLine;
            while ((mLine = bufferedReader.readLine()) != null) {
                builder.append(mLine);
            }
            return builder.toString();
        } catch (IOException e) {
            Log.e("Error reading file " + cacheFilePath + " from cache", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e("Error closing file " + cacheFilePath + " from cache", e);
                }
            }
        }

        return null;
    }

    public String getContentFromRemoteFile(@NonNull RemoteFile remoteFile, long lastCacheUpdateTimestamp) {
        // A start of 0 starts the timeout clock now, and the file decides whether a failed
        // download is retried.
        return downloadRemoteContent(remoteFile, lastCacheUpdateTimestamp, 0, remoteFile.shouldRetryCacheUpdate());
    }

    public void setContentToCache(SharedPreferences.Editor preferencesEditor, String cacheFilePath, @NonNull RemoteFile remoteFile, String content) {
        // Check if this file should be cached
        if (!remoteFile.isCacheEnabled()){
            // The file should not be cached, return
            return;
        }

        BufferedWriter bufferedWriter = null;
        try {
            // FileWriter truncates any earlier cache content, and the timestamp is stored only if
            // writing raised no exception, so a failed write leaves the previous age in place.
            FileWriter fileWriter = new FileWriter(cacheFilePath);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(content);

            // Store the timestamp
            preferencesEditor.putLong(remoteFile.getCacheFileDateKey(), System.currentTimeMillis());
            preferencesEditor.apply();
        } catch (IOException e) {
            Log.e("Error writing cache file " + cacheFilePath, e);
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    Log.e("Error closing cache file " + cacheFilePath, e);
                }
            }
        }
    }

    /**
     * Returns the content stored in remoteFile after a synchronous request, or null. A start of 0
     * or less starts the clock now; retries pass the original start so they share one time budget.
     */
    private String downloadRemoteContent(@NonNull RemoteFile remoteFile, long lastCacheUpdateTimestamp, long start, boolean retryOnFailure) {
        if (!remoteFile.isRemoteEnabled()) {
            return null;
        }

        if (start <= 0) {
            start = System.currentTimeMillis();
        }

        if (!connectivityHelper.isConnected()) {
            // If there is no connection, trying again after some time if requested
            return retryOnFailure ? fetchRemoteContent(remoteFile, lastCacheUpdateTimestamp, start) : null;
        }

        int timeout = HttpRequestHelper.DEFAULT_TIMEOUT;
        // Non-blocking files with an update timeout are capped at both the time left and
        // DEFAULT_TIMEOUT. For example, a 10000 budget with 3000 elapsed gives 7000; a 60000
        // budget with 1000 elapsed is cut to 30000. A spent budget goes negative and returns null
        // without a request.
        if (!remoteFile.isBlockUntilUpdated() && remoteFile.getUpdateTimeout() != 0L) {
            timeout = (int)remainingTimeout(remoteFile, start);
            timeout = Math.min(timeout, HttpRequestHelper.DEFAULT_TIMEOUT);
        }
        if (timeout < 0) {
            return null;
        }

        final long startTime = start;
        // doGetCall runs the request and its callbacks on this thread before returning, which is
        // why the content can be read back from remoteFile right after the call.
        httpRequestHelper.doGetCall(remoteFile.getRemoteFileURL(), new HttpResponseStringListener() {

            @Override
            public void onSuccess(@NonNull String response) {
                // A body that fails JSON validation is not stored, so the file keeps whatever
                // content it had before.
                if (response != null && response.length() != 0) {
                    // If the file should be test for JSON, test it
                    if (remoteFile.getValidateRemoteFileAsJSON()) {
                        try {
                            JSONObject object = new JSONObject(response);
                        } catch (JSONException e) {
                            Log.e("Unable to parse the remote file " + remoteFile.getRemoteFileURL() + " as valid JSON", e);

                            // If there is a JSON error return a null string for this remote file
                            return;
                        }
                    }

                    // Cache the content
                    remoteFile.setRemoteFileContent(response);
                }
            }

            @Override
            public void onFailure(@NonNull String errorResponse) {
                Log.e("Unable to download the remote file " + remoteFile.getRemoteFileURL());

                // Try again after some time if requested
                if (retryOnFailure) {
                    // Retrying sleeps on this thread, so the download call does not return until
                    // the retries finish.
                    retryRemoteUpdate(remoteFile, lastCacheUpdateTimestamp, startTime);
                }
            }
        }, timeout, lastCacheUpdateTimestamp);
        return remoteFile.getRemoteFileContent() != null && remoteFile.getRemoteFileContent().length() > 0
                ? remoteFile.getRemoteFileContent()
                : null;
    }

    @VisibleForTesting
    Long getRetryDelay() {
        // Milliseconds between retries; also the minimum time budget a retry must have left.
        return 5000L;
    }

    @VisibleForTesting
    int getMaxRetries() {
        return 5;
    }

    /**
     * Blocking files always continue. Otherwise more than 0 ms must remain, or more than the retry
     * delay when checking whether another retry fits.
     */
    private boolean isUpdateNeeded(RemoteFile remoteFile, long start, boolean checkForRetry) {
        return remoteFile.isBlockUntilUpdated()
                || remainingTimeout(remoteFile, start) > (checkForRetry ? getRetryDelay() : 0L);
    }

    private void retryRemoteUpdate(RemoteFile remoteFile, long lastCacheUpdateTimestamp, long start) {
        // Each pass sleeps the retry delay and downloads again with retry off, so it cannot
        // recurse. For example, with a 12000 budget and 1000 elapsed, 11000 exceeds 5000 and a
        // retry runs near 6000. The remaining 6000 allows one more near 11000, after which 1000
        // remains and the loop stops, well short of five retries.
        int currentRetry = 0;
        while (remoteFile.getRemoteFileContent() == null
                && currentRetry < getMaxRetries()
                && isUpdateNeeded(remoteFile, start, true)) {
            // Wait the retry delay
            try {
                Thread.sleep(getRetryDelay());
            } catch (InterruptedException e) {
                Log.e("Error while waiting to update cache", e);
            }

            Log.d("Retrying to update cache after " + (System.currentTimeMillis() - start) + "ms");
            // Retry to download it
            downloadRemoteContent(remoteFile, lastCacheUpdateTimestamp, start, false);
            currentRetry++;
        }

        // Schedule a cache refresh when no content is available and the update is not blocking
        if (remoteFile.getRemoteFileContent() == null || remoteFile.getRemoteFileContent().isEmpty()) {
            if (!remoteFile.isBlockUntilUpdated()) {
                scheduleCacheRefresh(getCacheFilePath(remoteFile), remoteFile, lastCacheUpdateTimestamp);
            }
        }
    }

    private String fetchRemoteContent(@NonNull RemoteFile remoteFile, long lastCacheUpdateTimestamp, long start) {
        // No connection right now
        // Check if we are supposed to wait
        long timeout = remoteFile.getUpdateTimeout();
        // A blocking file or one without an update timeout leaves timeLeft at 0, which waits with
        // no limit until onBackOnline wakes it.
        long timeLeft = 0L;
        if (!remoteFile.isBlockUntilUpdated() && timeout > 0L) {
            timeLeft = remainingTimeout(remoteFile, start);
        }
        // A spent budget skips waiting and goes straight to the checks below, which then give up.
        if (timeLeft >= 0) {
            // Wait until there is a connection
            synchronized (lock) {
                try {
                    // Registering before checking connectivity means a reconnection in between
                    // still calls onBackOnline, which can only run after wait releases the lock.
                    connectivityHelper.addListener(this);
                    if (!connectivityHelper.isConnected()) {
                        if (timeLeft > 0L) {
                            lock.wait(timeLeft);
                        } else {
                            lock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    connectivityHelper.removeListener(this);
                }
            }
        }

        String cacheFilePath = getCacheFilePath(remoteFile);
        // Try to fetch the remote content again if there is still time
        if (isUpdateNeeded(remoteFile, start, false)) {
            Log.d("Connection retrieved, trying to update cache after " + (System.currentTimeMillis() - start) + "ms");
            // Further retries are allowed only while the update timeout still exceeds the elapsed
            // time, so a timeout of 0 never retries from here.
            downloadRemoteContent(remoteFile, lastCacheUpdateTimestamp, start, timeout > (System.currentTimeMillis() - start));
        }
        if (remoteFile.getRemoteFileContent() != null && remoteFile.getRemoteFileContent().length() > 0) {
            return remoteFile.getRemoteFileContent();
        }

        // Refresh the cache in the background
        if (!remoteFile.isBlockUntilUpdated()) {
            scheduleCacheRefresh(cacheFilePath, remoteFile, lastCacheUpdateTimestamp);
        }
        return null;
    }

    @Override
    public void onBackOnline() {
        synchronized (lock) {
            // Removing the listener makes each registration fire once; the next offline fetch
            // registers again.
            connectivityHelper.removeListener(this);
            // notifyAll wakes every waiting fetch.
            lock.notifyAll();
        }
    }
}
