package io.didomi.sdk.events;

/**
 * The user has disagreed to a purpose in the preferences
 */
public class PreferencesClickPurposeDisagreeEvent extends Event {
    private String purposeId;

    /**
     * Stores the id as given, without a null check; there is no setter.
     */
    public PreferencesClickPurposeDisagreeEvent(String purposeId) {
        this.purposeId = purposeId;
    }

    public String getPurposeId() {
        return purposeId;
    }
}
