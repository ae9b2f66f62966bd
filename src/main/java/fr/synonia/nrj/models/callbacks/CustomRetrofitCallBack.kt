/*
 * Callback contract with a typed, possibly null success result and a failure case that passes an
 * error and a message.
 */
package fr.synonia.nrj.models.callbacks

interface CustomRetrofitCallBack<T> {
    fun onResponse(data: T?)
    fun onFail(error: Any, msg: String)
}
