/*
 * Wraps Retrofit calls: getApiResult runs one synchronously and returns its body, while
 * responseAPiWithCallback enqueues it and routes every outcome to a CustomRetrofitCallBack.
 */
package fr.synonia.nrj.rest

import fr.synonia.nrj.models.callbacks.CustomRetrofitCallBack
import java.io.EOFException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

fun <T> getApiResult(callFunc: Call<T>): T? = callFunc.execute().body()

fun <T> responseAPiWithCallback(callFunc: Call<T>, callback: CustomRetrofitCallBack<T>) {
    callFunc.enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            // An EOFException is reported as a success with a null body rather than as a failure.
            if (t is EOFException) {
                callback.onResponse(null)
            } else {
                callback.onFail(t, t.localizedMessage);
            }
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            if (response.isSuccessful) {
                callback.onResponse(response.body())
            } else {
                // Non-2xx responses pass the Response itself as the failure object.
                callback.onFail(response, response.message())
            }
        }
    })
}
