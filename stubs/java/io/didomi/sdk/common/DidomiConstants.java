package io.didomi.sdk.common;

/**
 * Stand-in for the consent SDK's keys in the default SharedPreferences.
 */
public class DidomiConstants {
    public static final String DIDOMI_FALLBACK_ID = "Didomi_Fallback_Id";
}
