/*
 * Lists the two environments, Prod and Staging, that an app config can name.
 */
package fr.synonia.auth.api

enum class NRJAuthEnvironment { Prod, Staging }
