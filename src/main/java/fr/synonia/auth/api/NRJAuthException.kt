/*
 * Open base exception for auth failures; its text becomes the exception message.
 */
package fr.synonia.auth.api

open class NRJAuthException(text: String) : Exception(text)
