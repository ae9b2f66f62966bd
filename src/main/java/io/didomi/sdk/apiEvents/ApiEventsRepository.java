/*
 * Queues analytics events and posts them to the API's "events" endpoint on DidomiExecutor. Each
 * trigger method builds an event through ApiEventsFactory and hands it to requestToTriggerEvent.
 * That method samples by user id, refuses new events while a send is in flight, queues the event
 * and either posts it or waits for connectivity. The HTTP callbacks reset isSending, and success
 * empties the queue. onBackOnline resends whatever is still queued as one JSON array.
 */
package io.didomi.sdk.apiEvents;

import com.google.gson.Gson;

import io.didomi.sdk.ConsentRepository;
import io.didomi.sdk.ContextHelper;
import io.didomi.sdk.CountryHelper;
import io.didomi.sdk.DidomiExecutor;
import io.didomi.sdk.Log;
import io.didomi.sdk.config.ConfigurationRepository;
import io.didomi.sdk.remote.ConnectivityHelper;
import io.didomi.sdk.remote.ConnectivityListener;
import io.didomi.sdk.remote.HttpRequestHelper;
import io.didomi.sdk.remote.HttpResponseJSONListener;
import io.didomi.sdk.user.OrganizationUserRepository;
import io.didomi.sdk.user.UserRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class ApiEventsRepository implements HttpResponseJSONListener, ConnectivityListener {

    private Gson gson;

    /**
     * Events not yet confirmed as sent. The list is cleared only by onSuccess.
     */
    private ArrayList<ApiEvent> eventsArray;

    /**
     * Event types this instance has already triggered. Every type except CONSENT_GIVEN is created
     * at most once.
     */
    private Set<ApiEventType> triggeredEvents;

    /**
     * Set to true when an event is queued or a resend starts, and reset by onSuccess or onFailure.
     * While it is true, new events are dropped, not queued.
     */
    private boolean isSending;

    private ContextHelper contextHelper;
    private ConnectivityHelper connectivityHelper;
    private CountryHelper countryHelper;
    private ConfigurationRepository configurationRepository;
    private ConsentRepository consentRepository;
    private OrganizationUserRepository organizationUserRepository;
    private HttpRequestHelper httpRequestHelper;
    private UserRepository userRepository;

    public ApiEventsRepository(ContextHelper contextHelper, CountryHelper countryHelper, ConnectivityHelper connectivityHelper, HttpRequestHelper httpRequestHelper, ConfigurationRepository configurationRepository, ConsentRepository consentRepository, OrganizationUserRepository organizationUserRepository, UserRepository userRepository) {
        eventsArray = new ArrayList<>();
        triggeredEvents = new HashSet<>();
        isSending = false;

        this.contextHelper = contextHelper;
        this.countryHelper = countryHelper;
        this.connectivityHelper = connectivityHelper;
        this.httpRequestHelper = httpRequestHelper;
        this.configurationRepository = configurationRepository;
        this.consentRepository = consentRepository;
        this.organizationUserRepository = organizationUserRepository;
        this.userRepository = userRepository;

        gson = new Gson();
    }

    /**
     * Parses a base-16 string; for example, "7f" gives 127.
     */
    private static int hexToDec(final String hexadecimal) {
        return Integer.parseInt(hexadecimal,16);
    }

    /**
     * Called only after a successful POST. Because events are not queued while isSending is true,
     * the list holds only what was just sent.
     */
    private void removeEvents() {
        if (eventsArray.size() > 0) {
            eventsArray.clear();
        }
    }

    /**
     * The skip check runs before anything is queued, so a sampled-out event, or one that arrives
     * during a send, is lost rather than kept for later.
     */
    private void requestToTriggerEvent(final ApiEvent event) {
        if(shouldSkipEvent(event)) {
            return;
        }

        // push event to our array
        eventsArray.add(event);

        isSending = true;

        // When offline, the event stays queued and onFailure resets isSending. The next trigger or
        // onBackOnline then sends it.
        if (!connectivityHelper.isConnected()) {
            onFailure(null);
            return;
        }

        // The post runs off the caller's thread.
        DidomiExecutor.getInstance().execute(() -> triggerEvent(event));
    }

    private void sendEvents() {
        // Serializes the whole queue as a JSON array; the listener is this repository.
        DidomiExecutor.getInstance().execute(() -> httpRequestHelper.doPostCall(contextHelper.getAPIURL() + "events", gson.toJson(eventsArray), ApiEventsRepository.this));
    }

    /**
     * Does nothing when the queue is empty. Otherwise it marks a send in progress before posting,
     * so events triggered meanwhile are skipped.
     */
    private void sendRemainingEvents() {
        if (eventsArray.size() == 0) {
            return;
        }

        isSending = true;
        sendEvents();
    }

    /**
     * Samples users by the last two hex digits of a 36-character id. For example, an id ending in
     * "7f" gives 127/255 ≈ 0.498: it is sent at threshold 0.5 but not at 0.4. "ff" gives 1.0,
     * which passes only at threshold 1. "00" gives 0.0, which passes any threshold above 0. A null
     * or all-zero id, a threshold outside (0, 1] or non-hex digits all return false.
     */
    public static boolean shouldEventBeSent(final String userId, final double threshold) {
        boolean shouldBeSent = false;

        try {
            //first validation on the userId (to make sure it's a UUID)
            if (userId != null && userId.length() == 36 &&!userId.equals("00000000-0000-0000-0000-000000000000")) {
                //check that the threshold is between 1-0
                if (threshold > 0 && threshold <= 1) {
                    // A non-hex suffix throws NumberFormatException here, and the catch below
                    // turns it into false.
                    int hexSuffix = hexToDec(userId.substring(userId.length() - 2));
                    double result = hexSuffix / 255.0;
                    if (result <= threshold) {
                        shouldBeSent = true;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return shouldBeSent;
    }

    /**
     * More than one queued event means earlier sends failed, so the whole backlog goes out as an
     * array. A single event is posted on its own.
     */
    private void triggerEvent(ApiEvent event) {
        if (eventsArray.size() > 1) {
            sendEvents();
        } else {
            sendEvent(event);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ApiEvent> getEventsArray() {
        return eventsArray;
    }

    public Set<ApiEventType> getTriggeredEvents() {
        return triggeredEvents;
    }

    @Override
    public void onBackOnline() {
        // Skips when a send is already in flight, so the backlog is not posted twice.
        if (!isSending) {
            sendRemainingEvents();
        }
    }

    @Override
    public void onFailure(JSONObject json) {
        // Keeps the queue, so the events are retried later.
        isSending = false;
        Log.i("API events queued because previous sending failed");
    }

    @Override
    public void onSuccess(JSONObject json) {
        isSending = false;
        Log.i("API events sent");
        // Empties the queue only on success.
        removeEvents();
    }

    /**
     * Posts one event as a JSON object rather than an array. It changes neither isSending nor the
     * queue.
     */
    public void sendEvent(final ApiEvent event) {
        DidomiExecutor.getInstance().execute(() -> httpRequestHelper.doPostCall(contextHelper.getAPIURL() + "events", gson.toJson(event), ApiEventsRepository.this));
    }

    /**
     * Defaults to skipping, so any exception, including one from a null event or user, drops the
     * event.
     */
    public boolean shouldSkipEvent(final ApiEvent event) {
        boolean shouldSkip = true;

        try {
            // do a simple threshold checking
            if (shouldEventBeSent(event.getUser().getId(), event.getThresholdRate())) {
                // make sure there isn't an ongoing request
                if (!isSending) {
                    shouldSkip = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shouldSkip;
    }

    public void triggerConsentAskedEvent(Set<String> enabledPurposeIDs, Set<String> enabledLegitimatePurposeIDs, Set<String> enabledVendorIDs, Set<String> enabledLegitimateVendorIDs, String tcString) {
        if (!triggeredEvents.contains(ApiEventType.CONSENT_ASKED)) {
            ApiEvent event = ApiEventsFactory.create(ApiEventType.CONSENT_ASKED, new ConsentAskedApiEventParameters(enabledPurposeIDs, enabledLegitimatePurposeIDs, enabledVendorIDs, enabledLegitimateVendorIDs, tcString), contextHelper, countryHelper, configurationRepository, consentRepository, organizationUserRepository, userRepository.getUserId(), userRepository.getUserIdType());
            requestToTriggerEvent(event);
            // The type is recorded even when the event was skipped, so it is never attempted again
            // by this instance.
            triggeredEvents.add(ApiEventType.CONSENT_ASKED);
        }
    }

    public void triggerConsentGivenEvent(Set<String> enabledPurposeIDs, Set<String> disabledPurposeIDs, Set<String> enabledLegitimatePurposeIDs, Set<String> disabledLegitimatePurposeIDs, Set<String> enabledVendorIDs, Set<String> disabledVendorIDs, Set<String> enabledVendorsLegitimateIDs, Set<String> disabledVendorsLegitimateIDs, Set<String> previousEnabledPurposeIDs, Set<String> previousDisabledPurposeIDs, Set<String> previousEnabledLegitimatePurposeIDs, Set<String> previousDisabledLegitimatePurposeIDs, Set<String> previousEnabledVendorIDs, Set<String> previousDisabledVendorIDs, Set<String> previousEnabledVendorsLegitimateIDs, Set<String> previousDisabledVendorsLegitimateIDs) {
        // Consent-given is not deduplicated: each call builds and tries to send a new event with
        // the current and previous states.
        ApiEventParameters parameters = new ConsentGivenApiEventParameters(enabledPurposeIDs, disabledPurposeIDs, enabledLegitimatePurposeIDs, disabledLegitimatePurposeIDs, enabledVendorIDs, disabledVendorIDs, enabledVendorsLegitimateIDs, disabledVendorsLegitimateIDs, previousEnabledPurposeIDs, previousDisabledPurposeIDs, previousEnabledLegitimatePurposeIDs, previousDisabledLegitimatePurposeIDs, previousEnabledVendorIDs, previousDisabledVendorIDs, previousEnabledVendorsLegitimateIDs, previousDisabledVendorsLegitimateIDs);
        ApiEvent event = ApiEventsFactory.create(ApiEventType.CONSENT_GIVEN, parameters, contextHelper, countryHelper, configurationRepository, consentRepository, organizationUserRepository, userRepository.getUserId(), userRepository.getUserIdType());
        requestToTriggerEvent(event);
    }

    public void triggerPageViewEvent() {
        if (!triggeredEvents.contains(ApiEventType.PAGE_VIEW)) {
            ApiEvent event = ApiEventsFactory.create(ApiEventType.PAGE_VIEW, null, contextHelper, countryHelper, configurationRepository, consentRepository, organizationUserRepository, userRepository.getUserId(), userRepository.getUserIdType());
            requestToTriggerEvent(event);
            triggeredEvents.add(ApiEventType.PAGE_VIEW);
        }
    }

    public void triggerUIActionPurposeChangedEvent() {
        if (!triggeredEvents.contains(ApiEventType.UI_ACTION_PURPOSE_CHANGED)) {
            ApiEvent event = ApiEventsFactory.create(ApiEventType.UI_ACTION_PURPOSE_CHANGED, null, contextHelper, countryHelper, configurationRepository, consentRepository, organizationUserRepository, userRepository.getUserId(), userRepository.getUserIdType());
            requestToTriggerEvent(event);
            triggeredEvents.add(ApiEventType.UI_ACTION_PURPOSE_CHANGED);
        }
    }

    public void triggerUIActionShownPurposesEvent() {
        if (!triggeredEvents.contains(ApiEventType.UI_ACTION_SHOWN_PURPOSES)) {
            ApiEvent event = ApiEventsFactory.create(ApiEventType.UI_ACTION_SHOWN_PURPOSES, null, contextHelper, countryHelper, configurationRepository, consentRepository, organizationUserRepository, userRepository.getUserId(), userRepository.getUserIdType());
            requestToTriggerEvent(event);
            triggeredEvents.add(ApiEventType.UI_ACTION_SHOWN_PURPOSES);
        }
    }

    public void triggerUIActionShownVendorsEvent() {
        if (!triggeredEvents.contains(ApiEventType.UI_ACTION_SHOWN_VENDORS)) {
            ApiEvent event = ApiEventsFactory.create(ApiEventType.UI_ACTION_SHOWN_VENDORS, null, contextHelper, countryHelper, configurationRepository, consentRepository, organizationUserRepository, userRepository.getUserId(), userRepository.getUserIdType());
            requestToTriggerEvent(event);
            triggeredEvents.add(ApiEventType.UI_ACTION_SHOWN_VENDORS);
        }
    }

    public void triggerUIActionVendorChangedEvent() {
        if (!triggeredEvents.contains(ApiEventType.UI_ACTION_VENDOR_CHANGED)) {
            ApiEvent event = ApiEventsFactory.create(ApiEventType.UI_ACTION_VENDOR_CHANGED, null, contextHelper, countryHelper, configurationRepository, consentRepository, organizationUserRepository, userRepository.getUserId(), userRepository.getUserIdType());
            requestToTriggerEvent(event);
            triggeredEvents.add(ApiEventType.UI_ACTION_VENDOR_CHANGED);
        }
    }
}
