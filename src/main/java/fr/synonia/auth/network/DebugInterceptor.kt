/*
 * OkHttp interceptor that logs each request's method and URL through NRJAuth.logD before sending
 * it, logs again once the response arrives, and returns that response unchanged.
 */
package fr.synonia.auth.network

import fr.synonia.auth.api.NRJAuth
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

internal class DebugInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val verb = chain.request().method().lowercase(Locale.getDefault())
        val url = chain.request().url().uri()

        NRJAuth.logD("--> Request url: ${verb.uppercase(Locale.getDefault())} $url")

        val response = chain.proceed(chain.request())

        NRJAuth.logD("<-- END : ${verb.uppercase(Locale.getDefault())} $url")

        return response
    }
}
