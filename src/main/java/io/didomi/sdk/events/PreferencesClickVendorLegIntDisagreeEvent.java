package io.didomi.sdk.events;

/**
 * The user has disagreed to a vendor's legitimate interest in the preferences
 */
public class PreferencesClickVendorLegIntDisagreeEvent  extends Event  {
    private String vendorId;

    /**
     * Stores the vendor id as given, without validation; no setter changes it later.
     */
    public PreferencesClickVendorLegIntDisagreeEvent(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorId() {
        return vendorId;
    }
}
