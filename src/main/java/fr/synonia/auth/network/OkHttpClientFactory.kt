package fr.synonia.auth.network

import android.content.Context
import okhttp3.OkHttpClient

internal object OkHttpClientFactory {
    /**
     * The one client of the account and brands APIs; in debug each request is logged.
     */
    fun build(context: Context, debug: Boolean): OkHttpClient {
        val builder = OkHttpClient.Builder()
        if (debug) {
            builder.addInterceptor(DebugInterceptor())
        }
        return builder.build()
    }
}
