package io.didomi.sdk.apiEvents;

/**
 * Stand-in for the consent SDK's API event kinds that ApiEventsFactory builds.
 */
public enum ApiEventType {
    PAGE_VIEW,
    CONSENT_ASKED,
    CONSENT_GIVEN,
    UI_ACTION_SHOWN_PURPOSES,
    UI_ACTION_SHOWN_VENDORS,
    UI_ACTION_PURPOSE_CHANGED,
    UI_ACTION_VENDOR_CHANGED
}
