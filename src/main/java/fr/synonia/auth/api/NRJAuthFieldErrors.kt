/*
 * Exception holding field errors; its message is the first error's text, or a fixed fallback when
 * the list is empty.
 */
package fr.synonia.auth.api

class NRJAuthFieldErrors(val fieldErrors: List<NRJAuthFieldError>):
    NRJAuthException(fieldErrors.getOrNull(0)?.displayMessage ?: "NRJAuthFieldError: no field errors")
