/*
 * Auth error with a numeric code; the display message also becomes the exception message.
 */
package fr.synonia.auth.api

class NRJAuthApiError(val code: Int, val displayMessage: String) : NRJAuthException(displayMessage)
