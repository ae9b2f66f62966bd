/*
 * Logs verbose timing messages. startMeasure resets both the start and last-step timestamps. Each
 * later printStep reports the milliseconds since the previous step and since the start.
 */
package io.didomi.sdk.utils

import io.didomi.sdk.Log

object TimeMeasureHelper {
    const val tag = "TIME MEASUREMENT"
    var startTime: Long = 0
    private var lastMeasureTime: Long = 0

    @JvmOverloads
    @JvmStatic
    fun startMeasure(message: String = "Starting time measure") {
        startTime = System.currentTimeMillis()
        lastMeasureTime = startTime
        Log.v(
            "$tag - $message"
        )
    }

    @JvmStatic
    fun printStep(message: String) {
        val now = System.currentTimeMillis()
        Log.v(
            "$tag - ${now - lastMeasureTime}ms since last measure - ${now - startTime}ms since start -- Log : $message"
        )
        // Moving the step mark here makes the next step's first figure cover only the time since
        // this call.
        lastMeasureTime = now
    }
}
