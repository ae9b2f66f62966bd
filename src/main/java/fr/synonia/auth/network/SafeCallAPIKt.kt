/*
 * Runs a Retrofit call synchronously and turns the outcome into an ApiResult. safeCallApi executes
 * the call and returns a generic message for status codes 500 to 504. It passes other error bodies
 * to parseApiError, which reads them as JSON and collects per-field errors through mapFieldErrors.
 * Every server message goes through mapMessage, which swaps known texts for translated strings. A
 * non-null body becomes ApiValueResult, while thrown exceptions and null bodies become
 * ApiErrorResult.
 */
@file:JvmName("SafeCallAPIKt")

package fr.synonia.auth.network

import android.content.Context
import com.google.gson.Gson
import fr.synonia.auth.R
import fr.synonia.auth.api.NRJAuthApiError
import fr.synonia.auth.api.NRJAuthField
import fr.synonia.auth.api.NRJAuthFieldError
import fr.synonia.auth.api.NRJAuthFieldErrors
import fr.synonia.auth.network.model.APIError
import fr.synonia.auth.network.model.APIFieldErrors
import retrofit2.Call
import timber.log.Timber

/**
 * Adds one NRJAuthFieldError for each non-null error list and uses only that list's first message.
 * The output follows this fixed field order, and a null errors object gives an empty list.
 */
private fun mapFieldErrors(context: Context, errors: APIFieldErrors?): List<NRJAuthFieldError> {
    val result = mutableListOf<NRJAuthFieldError>()

    if (errors?.address != null) result.add(NRJAuthFieldError(NRJAuthField.Address, mapMessage(context, errors.address[0].message)))
    if (errors?.birthday != null) result.add(NRJAuthFieldError(NRJAuthField.BirthDay, mapMessage(context, errors.birthday[0].message)))
    if (errors?.city != null) result.add(NRJAuthFieldError(NRJAuthField.Town, mapMessage(context, errors.city[0].message)))
    if (errors?.civility != null) result.add(NRJAuthFieldError(NRJAuthField.Civility, mapMessage(context, errors.civility[0].message)))
    if (errors?.countryName != null) result.add(NRJAuthFieldError(NRJAuthField.Country, mapMessage(context, errors.countryName[0].message)))
    if (errors?.email != null) result.add(NRJAuthFieldError(NRJAuthField.Email, mapMessage(context, errors.email[0].message)))
    if (errors?.firstName != null) result.add(NRJAuthFieldError(NRJAuthField.FirstName, mapMessage(context, errors.firstName[0].message)))
    if (errors?.lastName != null) result.add(NRJAuthFieldError(NRJAuthField.LastName, mapMessage(context, errors.lastName[0].message)))
    if (errors?.phone != null) result.add(NRJAuthFieldError(NRJAuthField.PhoneNumber, mapMessage(context, errors.phone[0].message)))
    if (errors?.postalCode != null) result.add(NRJAuthFieldError(NRJAuthField.PostalCode, mapMessage(context, errors.postalCode[0].message)))
    // Username errors are reported against the Email field, so one response can yield two Email
    // entries.
    if (errors?.username != null) result.add(NRJAuthFieldError(NRJAuthField.Email, mapMessage(context, errors.username[0].message)))
    if (errors?.password != null) result.add(NRJAuthFieldError(NRJAuthField.Password1, mapMessage(context, errors.password[0].message)))

    return result
}

/**
 * Reads the body as APIError and prefers field errors, taking top-level ones first and then those
 * under errors.user. With no field errors, it falls back to the API code and the mapped message. A
 * null body makes fromJson return null, so the property access throws; that exception and any
 * malformed JSON end up caught and return null.
 */
private fun <T> parseApiError(context: Context, result: String?): ApiErrorResult<T>? {
    return try {
        val apiError = Gson().fromJson(result, APIError::class.java)
        val fieldErrors = mutableListOf<NRJAuthFieldError>()

        fieldErrors.addAll(mapFieldErrors(context, apiError.errors))
        // A field present both at top level and under user produces two entries.
        fieldErrors.addAll(mapFieldErrors(context, apiError.errors?.user))

        if (fieldErrors.isNotEmpty()) ApiErrorResult(NRJAuthFieldErrors(fieldErrors = fieldErrors))
        else ApiErrorResult(NRJAuthApiError(apiError.code, mapMessage(context, apiError.message)))
    } catch (_: Exception) {
        null
    }
}

/**
 * Compares the message with resource strings in order and returns the translation of the first
 * match, or the message unchanged when nothing matches. Case 05 matches on prefix and suffix, so
 * any text between them maps to the same translation. Each check reads resources, so the matching
 * follows the current locale's strings.
 */
internal fun mapMessage(context: Context, message: String): String {
    if (message == context.getString(R.string.nrjauth_message_caught_01)) return context.getString(R.string.nrjauth_message_translated_01)
    if (message == context.getString(R.string.nrjauth_message_caught_02)) return context.getString(R.string.nrjauth_message_translated_02)
    if (message == context.getString(R.string.nrjauth_message_caught_03)) return context.getString(R.string.nrjauth_message_translated_03)
    if (message == context.getString(R.string.nrjauth_message_caught_04)) return context.getString(R.string.nrjauth_message_translated_04)
    if (message.startsWith(context.getString(R.string.nrjauth_message_caught_05_start)) && message.endsWith(context.getString(R.string.nrjauth_message_caught_05_end))) return context.getString(R.string.nrjauth_message_translated_05)
    if (message == context.getString(R.string.nrjauth_message_caught_06)) return context.getString(R.string.nrjauth_message_translated_06)
    if (message == context.getString(R.string.nrjauth_message_caught_07)) return context.getString(R.string.nrjauth_message_translated_07)
    if (message == context.getString(R.string.nrjauth_message_caught_08)) return context.getString(R.string.nrjauth_message_translated_08)
    if (message == context.getString(R.string.nrjauth_message_caught_09)) return context.getString(R.string.nrjauth_message_translated_09)
    if (message == context.getString(R.string.nrjauth_message_caught_10)) return context.getString(R.string.nrjauth_message_translated_10)
    if (message == context.getString(R.string.nrjauth_message_caught_11)) return context.getString(R.string.nrjauth_message_translated_11)
    if (message == context.getString(R.string.nrjauth_message_caught_12)) return context.getString(R.string.nrjauth_message_translated_12)

    return message
}

/**
 * execute blocks the calling thread until the response arrives. Any exception, including one
 * thrown while reading the error body, is returned as an ApiErrorResult instead of propagating.
 */
internal fun <T, Y : Call<T>> safeCallApi(context: Context, retrofitCall: Y): ApiResult<T> {
    try {
        val response = retrofitCall.execute()

        // Case handled responses
        if (!response.isSuccessful) {
            // Codes 500 to 504 skip body parsing and keep their status code. A 505 or any 4xx goes
            // through parsing instead.
            if (response.code() in 500..504) return ApiErrorResult(NRJAuthApiError(response.code(), context.getString(R.string.nrjauth_message_error_unknown)))
            // A response body can be read only once, so the text is kept and used for both parsing
            // and the fallback.
            val finalResult = response.errorBody()?.string()

            parseApiError<T>(context, finalResult)?.let { return it }

            Timber.d("Unhandled error response: ${response.errorBody()}")
            // Used when parsing gives null. For example, a 404 with an HTML page yields code 404
            // with that HTML as the message, and a missing body gives an empty message.
            return ApiErrorResult(NRJAuthApiError(response.code(), finalResult ?: ""))
        }

        // Valid responses
        response.body()?.let { body ->
            return ApiValueResult(body)
        }
    } catch (e: Exception) {
        // Network and conversion failures arrive here, so callers only see them through the
        // returned ApiResult.
        return ApiErrorResult(e)
    }

    // Unhandled response
    return ApiErrorResult(Exception("Null response for : ${retrofitCall.request().url()}"))
}
