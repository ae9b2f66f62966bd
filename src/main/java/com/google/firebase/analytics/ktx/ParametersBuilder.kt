/*
 * Collects typed key-value pairs into one Android Bundle; each param overload stores its value
 * with the matching Bundle putter, so writing a key again replaces the earlier value.
 */
package com.google.firebase.analytics.ktx

import android.os.Bundle

class ParametersBuilder internal constructor() {

    val bundle: Bundle = Bundle()

    fun param(key: String, value: String) {
        bundle.putString(key, value)
    }

    fun param(key: String, value: Double) {
        bundle.putDouble(key, value)
    }

    fun param(key: String, value: Long) {
        bundle.putLong(key, value)
    }

    fun param(key: String, value: Bundle) {
        bundle.putBundle(key, value)
    }

    fun param(key: String, value: Array<Bundle>) {
        bundle.putParcelableArray(key, value)
    }
}
