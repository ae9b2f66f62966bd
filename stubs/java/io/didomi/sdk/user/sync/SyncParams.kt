package io.didomi.sdk.user.sync

import io.didomi.sdk.config.app.SyncConfiguration
import io.didomi.sdk.models.ConsentStatus
import java.util.Date

/**
 * Stand-in for the consent SDK's inputs of a user sync with the consent server.
 */
data class SyncParams(
    val config: SyncConfiguration,
    val apiBaseURL: String,
    val agent: String,
    val apiKey: String,
    val domain: String,
    val sdkVersion: String,
    val sourceType: String,
    val userId: String,
    val organizationUserId: String?,
    val created: String,
    val updated: String,
    val consentPurposes: ConsentStatus,
    val liPurposes: ConsentStatus,
    val consentVendors: ConsentStatus,
    val liVendors: ConsentStatus,
    val tcfcs: String?,
    val tcfv: Int,
    val lastSyncDate: Date?
)
