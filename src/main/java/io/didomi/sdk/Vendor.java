/*
 * Contract for a vendor: its id, name and namespaces, its consent, legitimate-interest, flexible,
 * essential and special purpose ids, feature ids, privacy policy and device-storage disclosure
 * data, and the operations to merge with another vendor and to report IAB membership.
 */
package io.didomi.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.didomi.sdk.models.DeviceStorageDisclosures;
import io.didomi.sdk.models.VendorNamespaces;

import java.util.List;

/**
 * A Vendor to consent to.
 */
public interface Vendor {

    String getId();

    void setId(String id);

    String getName();

    String getNamespace();

    void setNamespace(String namespace);

    List<String> getPurposeIds();

    void setPurposeIds(List<String> purposeIds);

    List<String> getLegIntPurposeIds();

    void setLegIntPurposeIds(List<String> legIntPurposeIds);

    List<String> getFlexiblePurposeIds();

    void setFlexiblePurposeIds(List<String> flexiblePurposeIds);

    List<String> getEssentialPurposeIds();

    List<String> getSpecialPurposeIds();

    List<String> getFeatureIds();

    List<String> getSpecialFeatureIds();

    void setSpecialFeatureIds(List<String> specialFeatureIds);

    String getPrivacyPolicyUrl();

    Long getCookieMaxAgeSeconds();

    boolean getUsesNonCookieAccess();

    String getDeviceStorageDisclosureUrl();

    DeviceStorageDisclosures getDeviceStorageDisclosures();

    void updateDeviceStorageDisclosures(DeviceStorageDisclosures disclosures);

    boolean hasEssentialPurposesOnly();

    VendorNamespaces getNamespaces();

    void mergeWithDidomiVendor(@NonNull Vendor vendor);

    boolean isDeviceStorageDisclosureComplete();

    boolean isIABVendor();

    /**
     * Unlike getId, this may return null, so callers must handle vendors that have no IAB id.
     */
    @Nullable
    String getIabId();

}
