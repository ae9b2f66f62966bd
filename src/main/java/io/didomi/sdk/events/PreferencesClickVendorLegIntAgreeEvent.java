package io.didomi.sdk.events;

/**
 * The user has agreed to a vendor's legitimate interest in the preferences
 */
public class PreferencesClickVendorLegIntAgreeEvent extends Event {
    private String vendorId;

    /**
     * Stores the vendor id as given, without validation; no setter changes it later.
     */
    public PreferencesClickVendorLegIntAgreeEvent(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorId() {
        return vendorId;
    }
}
