/*
 * Read-only settings for the auth code: site id, environment, two origin strings, the app package
 * name and a debug flag, all fixed at construction.
 */
package fr.synonia.auth.api

class NRjAuthAppConfig(val idSite: Int,
                       val environment: NRJAuthEnvironment,
                       val opportunityInscOrigin: String,
                       val supportInscOrigin: String,
                       val appPackage: String,
                       val debug: Boolean)
