/*
 * Fetches bitmaps over HTTP and keeps decoded ones in an in-memory LRU cache keyed by URL.
 * loadImage answers a cache hit at once on the caller's thread. Otherwise it launches a coroutine
 * that calls openStream, decodes the body, stores the bitmap and reports back on the main
 * dispatcher. A null URL, a non-200 response, a body that does not decode or a thrown exception
 * leads to onLoadFailed.
 */
package fr.synonia.auth.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The default is 8 * 1024 * 1024 = 8,388,608 bytes.
 */
class ImageLoader (cacheSize : Int = 8 * 1024 * 1024) {

    interface SliceImageLoaderListener {
        fun onLoadSucceeded(bitmap: Bitmap)
        fun onLoadFailed(filePath: String?)
    }

    /**
     * cacheSize is passed to LruCache as its maxSize, measured in bitmap bytes.
     */
    private val cache = object : LruCache<String, Bitmap>(cacheSize) {
        // Example: a 1024x1024 ARGB_8888 bitmap is 4,194,304 bytes, so two of them fill the
        // default cache and a third evicts the least recently used.
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    @Throws(IOException::class)
    private fun openStream(url: String): InputStream? {
        val httpCon: HttpURLConnection = URL(url).openConnection() as HttpURLConnection
        httpCon.requestMethod = "GET"
        httpCon.connect()

        // Any status other than 200, including other 2xx codes, yields null.
        return if (httpCon.responseCode != 200) {
            httpCon.disconnect()
            null
        } else {
            httpCon.inputStream
        }
    }

    private fun getCachedBitmap(url: String): Bitmap? {
        return cache.get(url)
    }

    fun loadImage(url: String?, listener: SliceImageLoaderListener) {
        if(url == null) {
            listener.onLoadFailed(url)
            return
        }

        val cacheBm = getCachedBitmap(url)
        if(cacheBm != null) {
            listener.onLoadSucceeded(cacheBm)
            return
        }

        var file : InputStream? = null
        // GlobalScope with no dispatcher runs the network work on Dispatchers.Default, off the
        // main thread.
        GlobalScope.launch {
            try {
                file = openStream(url)
                file?.run {
                    // decodeStream returns null when the bytes are not a decodable image.
                    val bm = BitmapFactory.decodeStream(this, null, null)
                    if (bm != null) {
                        cache.put(url, bm)
                        withContext(Dispatchers.Main) {
                            listener.onLoadSucceeded(bm)
                        }
                    }
                    this.close()
                    // A loaded image must not be reported as a failure as well
                    if (bm != null) {
                        return@launch
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                file?.close()
            }
            // This is reached only when no bitmap was delivered: a null stream, a null bitmap or a
            // caught exception.
            withContext(Dispatchers.Main) {
                listener.onLoadFailed(url)
            }
        }
    }

    companion object
}
