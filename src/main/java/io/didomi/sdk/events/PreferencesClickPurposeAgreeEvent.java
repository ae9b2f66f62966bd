package io.didomi.sdk.events;

/**
 * The user has agreed to a purpose in the preferences
 */
public class PreferencesClickPurposeAgreeEvent extends Event {
    private String purposeId;

    /**
     * Stores the id as given, without a null check; there is no setter.
     */
    public PreferencesClickPurposeAgreeEvent(String purposeId) {
        this.purposeId = purposeId;
    }

    public String getPurposeId() {
        return purposeId;
    }
}
