/*
 * Sealed base for API call outcomes, subclassed by ApiValueResult and ApiErrorResult.
 */
package fr.synonia.auth.network

internal sealed class ApiResult<T>
