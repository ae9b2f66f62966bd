/*
 * Lazily creates one shared Picasso instance that logs load failures and downloads through OkHttp
 * with a disk cache, then returns that instance on later calls.
 */
package fr.synonia.nrj.utils;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import fr.synonia.nrj.BaseApplication;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class PicassoUtils {

    private static Picasso picassoInstance = null;

    private PicassoUtils() {
        throw new AssertionError("No instances.");
    }

    /**
     * Only the first call's context is used; later calls return the stored instance.
     */
    public static Picasso with(Context context) {

        if (picassoInstance == null) {

            // Logs image loading failures
            Picasso.Builder builder = new Picasso.Builder(context.getApplicationContext());
            builder.listener((picasso, uri, exception) -> RSLog.e("PICASSO", exception.getLocalizedMessage()));


            OkHttpClient.Builder okHttpClient = new OkHttpClient().newBuilder();
            Cache cache = null;
            File cacheDir = new File(BaseApplication.Companion.getContext().getCacheDir().getAbsolutePath(), "picasso");
            try {
                // 25 MiB, that is 26 214 400 bytes, in a picasso folder under the app cache
                // directory.
                cache = new Cache(cacheDir, 25 * 1024 * 1024);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the cache cannot be created, images are still fetched, just without disk caching.
            if (cache != null) {
                okHttpClient.cache(cache);
            }

            picassoInstance = builder
                    .downloader(new OkHttp3Downloader(okHttpClient.build()))
                    .build();
        }
        return picassoInstance;

    }
}
