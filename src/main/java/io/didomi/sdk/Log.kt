package io.didomi.sdk

/**
 * A utility class used for logging.
 */
object Log {

    // Log level
    @Suppress("WeakerAccess")
    @JvmStatic
    var level: Int = android.util.Log.INFO

    /**
     * Log a message in VERBOSE level
     */
    @JvmStatic
    @JvmOverloads
    fun v(msg: String, tr: Throwable? = null) {
        // A message is logged only when level is at or below its priority; with the default INFO,
        // v and d are dropped, and level = WARN (5) keeps only w and e.
        if (level <= android.util.Log.VERBOSE) {
            // All messages share the "Didomi" tag, and tr may be null.
            android.util.Log.v("Didomi", msg, tr)
        }
    }

    /**
     * Log a message in DEBUG level
     */
    @Suppress("unused")
    @JvmStatic
    @JvmOverloads
    fun d(msg: String, tr: Throwable? = null) {
        if (level <= android.util.Log.DEBUG) {
            android.util.Log.d("Didomi", msg, tr)
        }
    }

    /**
     * Log a message in INFO level
     */
    @Suppress("unused")
    @JvmStatic
    @JvmOverloads
    fun i(msg: String, tr: Throwable? = null) {
        if (level <= android.util.Log.INFO) {
            android.util.Log.i("Didomi", msg, tr)
        }
    }

    /**
     * Log a message in WARN level
     */
    @Suppress("WeakerAccess")
    @JvmStatic
    @JvmOverloads
    fun w(msg: String, tr: Throwable? = null) {
        if (level <= android.util.Log.WARN) {
            android.util.Log.w("Didomi", msg, tr)
        }
    }

    /**
     * Log a message in ERROR level
     */
    @Suppress("unused")
    @JvmStatic
    @JvmOverloads
    fun e(msg: String, tr: Throwable? = null) {
        if (level <= android.util.Log.ERROR) {
            android.util.Log.e("Didomi", msg, tr)
        }
    }
}
