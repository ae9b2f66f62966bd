package io.didomi.sdk.remote

/**
 * Defines the details of the remote / cache / fallback files
 */
internal data class RemoteFile @JvmOverloads constructor(
    // The URL of the remote file
    val remoteFileURL: String?,
    // Whether to check the remote file content as JSON
    val validateRemoteFileAsJSON: Boolean,
    // Name of the cache file
    val cacheFileName: String?,
    // Cache expiration
    val cacheFileExpirationInSeconds: Int,
    // Name of the fallback file path in the assets
    val fallbackFilePathInAssets: String?,
    // Whether to copy the remote file to cache as soon as possible
    val isUpdateCacheImmediately: Boolean = true,
    // Timeout when updating cache if at a later stage
    var updateTimeout: Long = 0,
    // Whether to wait until the cache has been updated
    var isBlockUntilUpdated: Boolean = false
) {

    // The remote file content, if remote content is considered
    var remoteFileContent: String? = null

    // Key under which the last update date of the cache file is stored
    val cacheFileDateKey = "Didomi_CacheDate_" + cacheFileName

    // Is caching enabled for this file
    val isCacheEnabled: Boolean
        get() = !cacheFileName.isNullOrEmpty()

    // Is a fallback file set up as an asset package
    val isFallbackEnabled: Boolean
        get() = !fallbackFilePathInAssets.isNullOrEmpty()

    // Is a remote source set
    val isRemoteEnabled: Boolean
        get() = !remoteFileURL.isNullOrEmpty()

    /**
     * True when the caller either blocks until the cache is updated or has a positive timeout.
     * With the defaults (timeout 0, not blocking) this is false, so cache updates are not retried
     * unless one of these two values is changed.
     */
    fun shouldRetryCacheUpdate(): Boolean {
        return isBlockUntilUpdated || updateTimeout > 0
    }
}
