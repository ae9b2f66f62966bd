/*
 * Passes typed custom crash keys straight to a FirebaseCrashlytics instance through one overloaded
 * key method, with no buffering, so each call takes effect immediately and a later call for the
 * same key comes after an earlier one.
 */
package com.google.firebase.crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The internal constructor limits creation to this module; each builder stays bound to the
 * Crashlytics instance it was given.
 */
class KeyValueBuilder internal constructor(private val crashlytics: FirebaseCrashlytics) {
    fun key(key: String, value: Boolean) {
        crashlytics.setCustomKey(key, value)
    }

    fun key(key: String, value: Double) {
        crashlytics.setCustomKey(key, value)
    }

    fun key(key: String, value: Float) {
        crashlytics.setCustomKey(key, value)
    }

    fun key(key: String, value: Int) {
        crashlytics.setCustomKey(key, value)
    }

    fun key(key: String, value: Long) {
        crashlytics.setCustomKey(key, value)
    }

    fun key(key: String, value: String) {
        crashlytics.setCustomKey(key, value)
    }
}
