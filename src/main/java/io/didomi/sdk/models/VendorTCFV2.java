/*
 * Vendor record for the newer format, built by Gson from the keys named below or through the
 * constructor. Besides id, name and namespaces, it keeps features, flexible purposes, special
 * purposes and special features, cookie lifetime, non-cookie access and a storage disclosure URL.
 * Each list getter swaps a null field for a kept empty list. Disclosures are never read from JSON.
 * They arrive through updateDeviceStorageDisclosures, which also sets the flag that
 * isDeviceStorageDisclosureComplete reads. Merging follows the same id swap as VendorTCFV1.
 */
package io.didomi.sdk.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.Vendor;

import java.util.ArrayList;
import java.util.List;

public class VendorTCFV2 implements Vendor {
    @SerializedName("cookieMaxAgeSeconds")
    private Long cookieMaxAgeSeconds;
    @SerializedName("deviceStorageDisclosureUrl")
    private String deviceStorageDisclosureUrl;
    /**
     * Transient, so Gson skips it. It stays null until updateDeviceStorageDisclosures sets it.
     */
    private transient DeviceStorageDisclosures deviceStorageDisclosures;
    /**
     * Records that an update happened even when it supplied null, so a null disclosures value can
     * be told apart from a missing update.
     */
    private transient boolean deviceStorageDisclosuresUpdated;
    @SerializedName("features")
    private List<String> featureIds;
    @SerializedName("flexiblePurposes")
    private List<String> flexiblePurposeIds;
    @SerializedName("iabId")
    private String iabId;
    @SerializedName("id")
    private String id;
    /**
     * Gson accepts either "legIntPurposes" or "legIntPurposeIds".
     */
    @SerializedName(alternate = {"legIntPurposeIds"}, value = "legIntPurposes")
    private List<String> legIntPurposeIds;
    /**
     * Transient and without a setter, so it is only created empty by its getter.
     */
    private transient List<String> essentialPurposeIds;
    @SerializedName("name")
    private String name;
    @SerializedName("namespace")
    private String namespace;
    @SerializedName("namespaces")
    private VendorNamespaces namespaces;
    /**
     * Gson accepts either "purposes" or "purposeIds".
     */
    @SerializedName(alternate = {"purposeIds"}, value = "purposes")
    private List<String> purposeIds;
    @SerializedName("policyUrl")
    private String policyUrl;
    @SerializedName("specialFeatures")
    private List<String> specialFeatureIds;
    @SerializedName("specialPurposes")
    private List<String> specialPurposeIds;
    /**
     * Boxed so that a missing key stays null; getUsesNonCookieAccess turns that null into false.
     */
    @SerializedName("usesNonCookieAccess")
    private Boolean usesNonCookieAccess;

    /**
     * Sets the flag to false explicitly; Gson-built instances get the primitive default false.
     * Both paths therefore start incomplete whenever a disclosure URL is present. Many parameters
     * share a type, so their order must match exactly.
     */
    public VendorTCFV2(String id, String name, String policyUrl, String namespace, List<String> purposeIds, List<String> legIntPurposeIds, List<String> featureIds, List<String> flexiblePurposeIds, List<String> specialPurposeIds, List<String> specialFeatureIds, String iabId, VendorNamespaces namespaces, Long cookieMaxAgeSeconds, Boolean usesNonCookieAccess, String deviceStorageDisclosureUrl) {
        this.deviceStorageDisclosuresUpdated = false;
        this.id = id;
        this.name = name;
        this.policyUrl = policyUrl;
        this.namespace = namespace;
        this.purposeIds = purposeIds;
        this.legIntPurposeIds = legIntPurposeIds;
        this.featureIds = featureIds;
        this.flexiblePurposeIds = flexiblePurposeIds;
        this.specialPurposeIds = specialPurposeIds;
        this.specialFeatureIds = specialFeatureIds;
        this.iabId = iabId;
        this.namespaces = namespaces;
        this.cookieMaxAgeSeconds = cookieMaxAgeSeconds;
        this.usesNonCookieAccess = usesNonCookieAccess;
        this.deviceStorageDisclosureUrl = deviceStorageDisclosureUrl;
    }

    @Override
    public Long getCookieMaxAgeSeconds() {
        // No default is applied, so this may be null when the JSON lacks the key.
        return this.cookieMaxAgeSeconds;
    }

    @Override
    public String getDeviceStorageDisclosureUrl() {
        return this.deviceStorageDisclosureUrl;
    }

    @Override
    public DeviceStorageDisclosures getDeviceStorageDisclosures() {
        return this.deviceStorageDisclosures;
    }

    @Override
    public List<String> getEssentialPurposeIds() {
        if (this.essentialPurposeIds == null) {
            this.essentialPurposeIds = new ArrayList<>();
        }
        return this.essentialPurposeIds;
    }

    @Override
    public List<String> getFeatureIds() {
        // Stores and returns an empty list in place of null, so caller changes to the returned
        // list persist. The same applies to the other list getters below.
        if (this.featureIds == null) {
            this.featureIds = new ArrayList<>();
        }
        return this.featureIds;
    }

    @Override
    public List<String> getFlexiblePurposeIds() {
        if (this.flexiblePurposeIds == null) {
            this.flexiblePurposeIds = new ArrayList<>();
        }
        return this.flexiblePurposeIds;
    }

    @Override
    @Nullable
    public String getIabId() {
        return this.iabId;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public List<String> getLegIntPurposeIds() {
        if (this.legIntPurposeIds == null) {
            this.legIntPurposeIds = new ArrayList<>();
        }
        return this.legIntPurposeIds;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getNamespace() {
        return this.namespace;
    }

    @Override
    public VendorNamespaces getNamespaces() {
        return this.namespaces;
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return this.policyUrl;
    }

    @Override
    public List<String> getPurposeIds() {
        if (this.purposeIds == null) {
            this.purposeIds = new ArrayList<>();
        }
        return this.purposeIds;
    }

    @Override
    public List<String> getSpecialFeatureIds() {
        if (this.specialFeatureIds == null) {
            this.specialFeatureIds = new ArrayList<>();
        }
        return this.specialFeatureIds;
    }

    @Override
    public List<String> getSpecialPurposeIds() {
        if (this.specialPurposeIds == null) {
            this.specialPurposeIds = new ArrayList<>();
        }
        return this.specialPurposeIds;
    }

    @Override
    public boolean getUsesNonCookieAccess() {
        // Resolves null to FALSE and writes that back, so after the first call the field is never
        // null. For example, a missing key returns false and the field then holds FALSE.
        Boolean usesNonCookieAccess = this.usesNonCookieAccess;
        if (usesNonCookieAccess == null) {
            usesNonCookieAccess = Boolean.FALSE;
        }
        this.usesNonCookieAccess = usesNonCookieAccess;
        return usesNonCookieAccess.booleanValue();
    }

    @Override
    public boolean isDeviceStorageDisclosureComplete() {
        // True when there is no URL, or once disclosures were supplied. For example, a URL set
        // with no update gives false, and after updateDeviceStorageDisclosures(null) gives true.
        return this.deviceStorageDisclosureUrl == null || this.deviceStorageDisclosuresUpdated;
    }

    @Override
    public boolean isIABVendor() {
        if ("iab".equals(this.namespace)) {
            return true;
        }
        return this.namespaces != null && this.namespaces.getIab2() != null;
    }

    @Override
    public void mergeWithDidomiVendor(@NonNull Vendor vendor) {
        // The own id moves to iabId before the other vendor's id replaces it. Other fields, such
        // as purpose lists, stay as they are.
        this.iabId = this.id;
        this.id = vendor.getId();
        this.namespace = vendor.getNamespace();
        this.namespaces = vendor.getNamespaces();
    }

    @Override
    public void setFlexiblePurposeIds(List<String> flexiblePurposeIds) {
        // Stores the reference as given; a null is later turned into an empty list by the getter.
        this.flexiblePurposeIds = flexiblePurposeIds;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setLegIntPurposeIds(List<String> legIntPurposeIds) {
        this.legIntPurposeIds = legIntPurposeIds;
    }

    @Override
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    @Override
    public void setPurposeIds(List<String> purposeIds) {
        this.purposeIds = purposeIds;
    }

    @Override
    public void setSpecialFeatureIds(List<String> specialFeatureIds) {
        this.specialFeatureIds = specialFeatureIds;
    }

    public String toString() {
        return "VendorTCFV2:{id=" + this.id + "}";
    }

    @Override
    public void updateDeviceStorageDisclosures(DeviceStorageDisclosures disclosures) {
        // Marks the update even if disclosures is null, so completeness depends only on the call
        // having happened.
        this.deviceStorageDisclosuresUpdated = true;
        this.deviceStorageDisclosures = disclosures;
    }

    @Override
    public boolean hasEssentialPurposesOnly() {
        // Special purposes, features and flexible purposes do not affect this result; only the
        // three lists read here count.
        return getPurposeIds().isEmpty() && getLegIntPurposeIds().isEmpty() && !getEssentialPurposeIds().isEmpty();
    }
}
