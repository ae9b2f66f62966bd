/*
 * Holds one shared OkHttpClient.Builder, set up eagerly when the class is first used: a 10 MB disk
 * cache in the app cache directory, 30-second timeouts, an interceptor that sets Cache-Control
 * based on connectivity, and header-level logging. Callers get the builder itself, not a built
 * client, so anything one caller adds to it stays there for every later caller. The application
 * context must be available from BaseApplication before this class is first touched.
 */
package fr.synonia.nrj.rest;

import android.util.Log;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.utils.NetworkUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

public class NRJOkHttpClient {
    /**
     * Created during class initialization, so the constructor reads the application context the
     * first time getInstance is called.
     */
    private static NRJOkHttpClient ourInstance = new NRJOkHttpClient();
    private final OkHttpClient.Builder okHttpBuilder;

    public static NRJOkHttpClient getInstance() {
        return ourInstance;
    }

    private NRJOkHttpClient() {
        Cache cache;
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpBuilder = okHttpClient.newBuilder();
        File httpCacheDirectory = new File(BaseApplication.Companion.getContext().getCacheDir().getAbsolutePath(), "HttpCache");
        try {
            cache = new Cache(httpCacheDirectory, 10 * 1024 * 1024); // 10MB
        } catch (Exception e) {
            e.printStackTrace();
            // If the cache can't be created, the builder runs with no disk cache and the offline
            // branch below can't be served from disk.
            cache = null;
        }

        if(cache!=null)
            okHttpBuilder.cache(cache);

        okHttpBuilder.connectTimeout(30, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(30, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(30, TimeUnit.SECONDS);


        // Online, max-age=60 lets responses cached within the last 60 seconds be reused. Offline,
        // only-if-cached with max-stale of 2,419,200 seconds (28 days) serves stale cached copies;
        // with nothing cached, OkHttp answers 504 instead of using the network.
        okHttpBuilder.interceptors().add((Interceptor) chain -> {
            HttpUrl.Builder urlBuilder = chain.request().url().newBuilder();
            Request.Builder requestBuilder = chain.request().newBuilder()
                    .url(urlBuilder.build());

            if (NetworkUtils.isConnected()) {
                requestBuilder.addHeader("Cache-Control", "public, max-age=" + 60);
            } else {
                requestBuilder.addHeader("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28);
            }
            return chain.proceed(requestBuilder.build());
        });


        // Change Loglevel to HttpLoggingInterceptor.Level.NONE to disable logging
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Log.d("AppLog",message));
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Added as an application interceptor after the Cache-Control one, so the logged request
        // headers include the added Cache-Control.
        okHttpBuilder.addInterceptor(logging);
    }

    /**
     * Returns the mutable shared builder; callers must call build() and should not add per-call
     * settings to it.
     */
    public OkHttpClient.Builder getOkHttpClient() {
        return okHttpBuilder;
    }
}
