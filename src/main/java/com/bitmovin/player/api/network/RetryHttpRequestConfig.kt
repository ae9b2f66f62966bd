package com.bitmovin.player.api.network

import java.io.IOException

/**
 * Sealed, so Retry, LinearIncreasingBackoffRetry and Custom are the only variants, and a when over
 * them needs no else branch. Retry and Custom are data classes compared by value. Two Custom
 * configs are equal only if their callbacks are equal, and for lambdas that means the same
 * instance. LinearIncreasingBackoffRetry is a data object, so it has one instance and its toString
 * is its name. Timeouts are Double milliseconds, so fractions such as 0.5 can be given.
 */
sealed interface RetryHttpRequestConfig {

    /**
     * Configure request retry with a list of timeouts.
     *
     * The list of timeouts represent timeouts in milliseconds between retries.
     * The first timeout in the list represents the wait time before the first retry of a failed request.
     * The second timeout represents the wait time before the second retry, and so on.
     *
     * The maximum number of retries is limited to the length of the timeouts list.
     *
     * For example, with the timeouts list [500, 1000, 2000], the following sequence of requests is generated:
     *
     * 1. Try **request**.
     * 1. On **error**: Wait for 500 ms.
     * 1. Try **request 1st retry**.
     * 1. On **error**: Wait for 1000 ms.
     * 1. Try **request 2nd retry**.
     * 1. On **error**: Wait for 2000 ms.
     * 1. Try **request 3rd retry**.
     * 1. On **error**: Do not retry.
     *
     * @property retryTimeouts List of timeouts in milliseconds between retries.
     * @constructor Create custom retry timeouts
     */
    data class Retry(val retryTimeouts: List<Double>) : RetryHttpRequestConfig


    /**
     * Retries the HTTP request using a linearly increasing timeout for retry attempts.
     * This strategy increases the timeout by a fixed amount for each subsequent retry.
     */
    data object LinearIncreasingBackoffRetry: RetryHttpRequestConfig



    /**
     * Custom retry timeout callback.
     *
     * The callback is called when a request fails with an exception.
     * The returned timeout between the next retry in milliseconds.
     * Return `null` to stop further retries.
     *
     * **Note:** You don't need to limit the number of retries, as the callback is only called for the next retry
     * if a request fails. It is up to the `RetryTimeoutCallback` implementation how often a retry should be performed.
     *
     * @property retryTimeoutCallback Implementation of the callback that determines the retry timeout.
     */
    data class Custom(
        val retryTimeoutCallback: RetryTimeoutCallback,
    ) : RetryHttpRequestConfig {
        /**
         * A retry timeout callback.
         *
         * This callback is used to determine the timeout between the next retry of a failed HTTP request.
         * If the callback returns a value > 0, the value is used as the timeout between the next retry.
         * If the return value is `null` or smaller than zero, the retry is stopped and the request fails.
         */
        fun interface RetryTimeoutCallback {
            /**
             * Returns the timeout between the next retry in milliseconds.
             *
             * If the returned value is `null` or smaller than zero, the retry is stopped and the request fails.
             *
             * @param retryContext Context data of the current retry request.
             */
            fun getTimeout(retryContext: RetryContext): Double?
        }

        /**
         * Context data of the current retry request.
         *
         * @property currentRetryCount Number of the current retry attempt.
         * @property httpRequestType Type of the HTTP request.
         * @property httpRequest Instance of the HTTP request.
         * @property exception Exception thrown when executing the HTTP request.
         * @constructor Constructor for the data class.
         */
        data class RetryContext(
            val currentRetryCount: Int,
            val httpRequestType: HttpRequestType,
            val httpRequest: HttpRequest,
            val exception: IOException,
        )
    }

}
