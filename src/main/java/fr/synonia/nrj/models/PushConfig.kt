/*
 * Groups one device's app, permission, location, locale, model and OS details into a single
 * immutable record, with every property non-null.
 */
package fr.synonia.nrj.models

/**
 * GPS coordinates are Doubles, while permission flags and last_open are kept as plain strings.
 */
data class PushConfig(
        val device_tokenid: String,
        val app_id: String,
        val app_version: String,
        val device_auth_geoloc: String,
        val device_auth_notif: String,
        val device_brand: String,
        val device_city: String,
        val device_connection: String,
        val device_country: String,
        val device_gps_lat: Double,
        val device_gps_lon: Double,
        val device_lang: String,
        val device_model: String,
        val device_os_version_name: String,
        val device_os_version_number: String,
        val last_open: String
)
