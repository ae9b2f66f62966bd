/*
 * Sealed root that login states extend, allowing exhaustive when-expressions over them.
 */
package fr.synonia.auth.ui.login

sealed class LoginStatus
