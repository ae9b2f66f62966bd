/*
 * Builds Retrofit service implementations for a given base URL and OkHttp client. Before JSON
 * parsing, the response conversion turns an empty body into null. The companion build method
 * registers a private converter factory ahead of Gson, so each response body converter Retrofit
 * uses is the Gson one wrapped in a length check.
 */
package fr.synonia.auth.network

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.lang.reflect.Type

@Suppress("UNCHECKED_CAST")
class ServiceBuilder<S> {
    companion object {
        fun <S> build(serviceClass: Class<S>, url: String, okHttpClient: OkHttpClient) : S {
            val client_builder = okHttpClient
            val builder = Retrofit.Builder()
            builder.baseUrl(url)
            // The order matters: Retrofit asks converter factories in the order they were added.
            // nextResponseBodyConverter skips this factory to reach Gson, which this factory then
            // wraps.
            builder.addConverterFactory(NullableBodyConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create()))
                    .client(client_builder)
            return builder.build().create(serviceClass) as S
        }
    }

    /**
     * Wraps the next response body converter so that an empty body is converted to null.
     */
    private class NullableBodyConverterFactory : Converter.Factory() {
        override fun responseBodyConverter(
                type: Type, annotations: Array<Annotation>,
                retrofit: Retrofit
        ): Converter<ResponseBody, Any?>? {
            val converter = retrofit.nextResponseBodyConverter<Any?>(this, type, annotations)
            return NullOnEmptyBodyConverter<ResponseBody, Any?>(converter)
        }

        private class NullOnEmptyBodyConverter<F, T>(val converter: Converter<ResponseBody, Any?>) : Converter<ResponseBody, Any?> {
            @Throws(IOException::class)
            override fun convert(body: ResponseBody): Any? {
                // Only a reported length of exactly zero gives null. An unknown length (-1) still
                // goes to the wrapped converter.
                return if (body.contentLength() == 0L) null else converter.convert(body)
            }
        }

    }

}
