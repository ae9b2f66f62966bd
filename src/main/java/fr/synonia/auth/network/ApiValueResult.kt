/*
 * Success case of ApiResult, holding the body returned by the call.
 */
package fr.synonia.auth.network

internal data class ApiValueResult<T>(val data: T): ApiResult<T>()
