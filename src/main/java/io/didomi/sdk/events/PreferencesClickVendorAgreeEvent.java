package io.didomi.sdk.events;

/**
 * The user has agreed to a vendor in the preferences
 */
public class PreferencesClickVendorAgreeEvent extends Event {
    private String vendorId;

    /**
     * Stores the id as given, without a null check; there is no setter.
     */
    public PreferencesClickVendorAgreeEvent(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorId() {
        return vendorId;
    }
}
