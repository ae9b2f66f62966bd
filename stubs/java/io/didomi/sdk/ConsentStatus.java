package io.didomi.sdk;

/**
 * Stand-in for the consent SDK's status of one purpose or vendor in the stored consent.
 */
public enum ConsentStatus {
    ENABLE,
    DISABLE,
    UNKNOWN
}
