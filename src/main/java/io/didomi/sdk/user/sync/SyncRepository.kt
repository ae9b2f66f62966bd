/*
 * Decides whether to sync a user's consent status with a remote endpoint, posts the local state
 * there, and applies any differing server state locally. doSync is the entry point: it checks
 * shouldSync, awaits getSyncData, passes the returned purposes and vendors to
 * sdkInstance.setUserStatus, and then saves the sync date and consent token. getSyncData turns the
 * callback-based HTTP helper into a suspend call. blockingSync and nonBlockingSync both run
 * doSync, either on the caller's thread or in a coroutine launched in GlobalScope.
 */
package io.didomi.sdk.user.sync

import com.google.gson.Gson
import io.didomi.sdk.ConsentRepository
import io.didomi.sdk.DateHelper
import io.didomi.sdk.Didomi
import io.didomi.sdk.Log
import io.didomi.sdk.events.EventsRepository
import io.didomi.sdk.events.SyncDoneEvent
import io.didomi.sdk.remote.HttpRequestHelper
import io.didomi.sdk.remote.HttpResponseStringListener
import io.didomi.sdk.user.sync.http.RequestSource
import io.didomi.sdk.user.sync.http.RequestToken
import io.didomi.sdk.user.sync.http.RequestUser
import io.didomi.sdk.user.sync.http.ResponseConsents
import io.didomi.sdk.user.sync.http.SyncRequest
import io.didomi.sdk.user.sync.http.SyncResponse
import io.didomi.sdk.utils.TimeMeasureHelper
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Holds no mutable state of its own; all persisted data goes through consentRepository and the SDK
 * instance.
 */
class SyncRepository(
    val httpRequestHelper: HttpRequestHelper,
    val consentRepository: ConsentRepository,
    val eventsRepository: EventsRepository,
    val sdkInstance: Didomi
) {

    /**
     * Shared by getSyncData to serialize the request and parse the response.
     */
    private val gson = Gson()

    /**
     * Performs a blocking sync
     */
    fun blockingSync(params: SyncParams) = runBlocking {
        // runBlocking suspends the calling thread until the HTTP callback resumes getSyncData, so
        // this returns only after the sync completes or its timeout passes.
        doSync(params)
    }

    /**
     * Perform a non-blocking sync
     */
    fun nonBlockingSync(params: SyncParams) {
        // The launched coroutine is not bound to any lifecycle, so the call returns at once and
        // the result is seen only through the SyncDoneEvent.
        GlobalScope.launch {
            doSync(params)
        }
    }

    suspend fun doSync(params: SyncParams) {
        // When the gate is false, nothing is fetched or saved, but the SyncDoneEvent below still
        // fires.
        if (shouldSync(
                params.config.enabled,
                params.organizationUserId,
                params.config.frequency,
                params.lastSyncDate
            )
        ) {
            // Get synced data from server
            TimeMeasureHelper.printStep("Syncing user status from server")
            // A null result covers several cases: a transport failure, a parse error, a response
            // whose synced flag is not false, or a missing user, token or consents in the
            // response.
            val consents = getSyncData(params)
            TimeMeasureHelper.printStep("Received updated user status from server: $consents")

            if (consents != null) {
                // A missing section gives a null set rather than an empty one, and toSet drops any
                // duplicate IDs from the server lists.
                val userAgreeToConsentPurposes = consents.consentPurposes?.enabled?.toSet()
                val userRejectConsentPurposes = consents.consentPurposes?.disabled?.toSet()
                val userAgreeToLegitimateInterestsPurposes = consents.liPurposes?.enabled?.toSet()
                val userObjectToLegitimateInterestsPurposes = consents.liPurposes?.disabled?.toSet()
                val userAgreeToConsentVendors = consents.consentVendors?.enabled?.toSet()
                val userRejectConsentVendors = consents.consentVendors?.disabled?.toSet()
                val userAgreeToLegitimateInterestsVendors = consents.liVendors?.enabled?.toSet()
                val userObjectToLegitimateInterestsVendors = consents.liVendors?.disabled?.toSet()
                sdkInstance.setUserStatus(
                    userAgreeToConsentPurposes,
                    userRejectConsentPurposes,
                    userAgreeToLegitimateInterestsPurposes,
                    userObjectToLegitimateInterestsPurposes,
                    userAgreeToConsentVendors,
                    userRejectConsentVendors,
                    userAgreeToLegitimateInterestsVendors,
                    userObjectToLegitimateInterestsVendors,
                    false
                )
                TimeMeasureHelper.printStep("Local user status was updated.")
            } else {
                TimeMeasureHelper.printStep("User status is already up to date from server. Doing nothing.")
            }

            // The date is saved even when consents is null, so the frequency check then holds off
            // the next sync for frequency seconds.
            consentRepository.setLastSyncDate(DateHelper.getCurrentDate())
            consentRepository.saveConsentToken()

            TimeMeasureHelper.printStep("Syncing done")
        }

        // Trigger SyncDoneEvent
        eventsRepository.triggerEvent(SyncDoneEvent(params.organizationUserId))
    }

    /**
     * Get data from the sync API endpoint
     */
    suspend fun getSyncData(params: SyncParams): ResponseConsents? {
        // Each listener path calls resume exactly once, and that call is what releases the
        // suspended doSync.
        return suspendCoroutine { cont ->
            // Create SyncRequest and serialize it
            val syncRequest = SyncRequest(
                source = RequestSource(
                    id = params.domain,
                    apiKey = params.apiKey,
                    version = params.sdkVersion,
                    type = params.sourceType
                ),
                user = RequestUser(
                    consentId = params.userId,
                    organizationUserId = params.organizationUserId.orEmpty(),
                    organizationUserIdAction = params.agent,
                    token = RequestToken(
                        params.created,
                        params.updated,
                        params.consentPurposes,
                        params.liPurposes,
                        params.consentVendors,
                        params.liVendors
                    ),
                    tcfConsentString = params.tcfcs,
                    tcfVendorConsents = params.tcfv,
                    lastSyncDate = params.lastSyncDate
                )
            )
            // A null organizationUserId is sent as an empty string, though shouldSync has already
            // required it to be non-empty.
            val syncReqJson = gson.toJson(syncRequest)

            // Make the HTTP request to the sync endpoint
            httpRequestHelper.doPostCall(
                params.apiBaseURL + "sync",
                syncReqJson,
                object : HttpResponseStringListener {
                    // A failed call is logged with both request and response and is treated as
                    // having no changes.
                    override fun onFailure(response: String?) {
                        Log.e("Error syncing data from server. Request: $syncReqJson / Response: $response")
                        cont.resume(null)
                    }

                    // Only an explicit synced == false applies server data; a null synced flag is
                    // handled the same as true.
                    override fun onSuccess(response: String) {
                        try {
                            // Parse server response
                            val syncResponse = gson.fromJson(response, SyncResponse::class.java)

                            // Return changed consents if required
                            if (syncResponse != null && syncResponse.synced == false) {
                                cont.resume(syncResponse.user?.token?.consents)
                            } else {
                                cont.resume(null)
                            }
                        } catch (ex: Exception) {
                            Log.e("Error parsing sync response from server", ex)
                            cont.resume(null)
                        }
                    }
                },
                params.config.timeout
            )
        }
    }

    companion object {
        /**
         * Every condition must hold. For example, enabled = true with organizationUserId = ""
         * returns false before the date is checked.
         */
        fun shouldSync(
            enabled: Boolean,
            organizationUserId: String?,
            frequency: Int,
            lastSyncDate: Date?
        ): Boolean {
            // Sync if:
            // * Sync is enabled
            // * User ID is available
            // * last sync is older than the frequency
            return (enabled
                    && organizationUserId != null
                    && organizationUserId.isNotEmpty()
                    && shouldSyncFromFrequency(frequency, lastSyncDate))
        }

        /**
         * A null lastSyncDate always syncs. With frequency 3600, a last sync 3599 seconds ago
         * gives false and one 3600 seconds ago gives true.
         */
        fun shouldSyncFromFrequency(
            frequency: Int,
            lastSyncDate: Date?
        ) = lastSyncDate == null
                || DateHelper.getNumberOfSecondsBetweenNowAndADate(lastSyncDate) >= frequency
    }

}
