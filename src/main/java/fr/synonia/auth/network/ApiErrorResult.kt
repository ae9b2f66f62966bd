/*
 * Failure case of ApiResult, carrying the exception that describes the error.
 */
package fr.synonia.auth.network

internal data class ApiErrorResult<T>(val error: Exception): ApiResult<T>()
