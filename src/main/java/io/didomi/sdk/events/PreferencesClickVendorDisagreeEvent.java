package io.didomi.sdk.events;

/**
 * The user has disagreed to a vendor in the preferences
 */
public class PreferencesClickVendorDisagreeEvent extends Event {
    private String vendorId;

    /**
     * Stores the id as given, without a null check; there is no setter.
     */
    public PreferencesClickVendorDisagreeEvent(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorId() {
        return vendorId;
    }
}
