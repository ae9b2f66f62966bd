/*
 * Vendor record for the older format, built by Gson or the constructor. It stores the id, name,
 * policy URL, namespace data and the purpose and leg-int purpose lists. Getters for features,
 * flexible purposes, special items, cookie lifetime and storage disclosures return fixed null,
 * false or fresh empty values, and the matching setters keep nothing. The stored list getters
 * replace a null with a kept empty list. mergeWithDidomiVendor moves the vendor's own id into
 * iabId and takes over the other vendor's id and namespaces.
 */
package io.didomi.sdk.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.Vendor;

import java.util.ArrayList;
import java.util.List;

public class VendorTCFV1 implements Vendor {
    @SerializedName("namespaces")
    private VendorNamespaces namespaces;
    @SerializedName("iabId")
    private String iabId;
    /**
     * Gson accepts either "purposes" or "purposeIds" for this field.
     */
    @SerializedName(alternate = {"purposeIds"}, value = "purposes")
    private List<String> purposeIds;
    @SerializedName("policyUrl")
    private String policyUrl;
    @SerializedName("name")
    private String name;
    @SerializedName("namespace")
    private String namespace;
    /**
     * Gson accepts either "legIntPurposes" or "legIntPurposeIds" for this field.
     */
    @SerializedName(alternate = {"legIntPurposeIds"}, value = "legIntPurposes")
    private List<String> legIntPurposeIds;
    @SerializedName("id")
    private String id;
    /**
     * Transient, so Gson neither reads nor writes it. No setter exists, so it is only ever created
     * empty by its getter.
     */
    private transient List<String> essentialPurposeIds;

    public VendorTCFV1(String id, String name, String policyUrl, String namespace, List<String> purposeIds, List<String> legIntPurposeIds, String iabId, VendorNamespaces namespaces) {
        this.id = id;
        this.name = name;
        this.policyUrl = policyUrl;
        this.namespace = namespace;
        this.purposeIds = purposeIds;
        this.legIntPurposeIds = legIntPurposeIds;
        this.iabId = iabId;
        this.namespaces = namespaces;
    }

    @Override
    public Long getCookieMaxAgeSeconds() {
        // This format has no cookie lifetime, so callers must handle null.
        return null;
    }

    @Override
    public String getDeviceStorageDisclosureUrl() {
        return null;
    }

    @Override
    public DeviceStorageDisclosures getDeviceStorageDisclosures() {
        return null;
    }

    @Override
    public List<String> getEssentialPurposeIds() {
        // Creates and keeps an empty list on first access, so items a caller adds to the returned
        // list stay on this vendor.
        if (this.essentialPurposeIds == null) {
            this.essentialPurposeIds = new ArrayList<>();
        }
        return this.essentialPurposeIds;
    }

    @Override
    public List<String> getFeatureIds() {
        // A new list on every call, so any change a caller makes to it is lost. The same holds for
        // the other fixed empty-list getters.
        return new ArrayList<>();
    }

    @Override
    public List<String> getFlexiblePurposeIds() {
        return new ArrayList<>();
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
        // A key absent from the JSON leaves this field null. Replacing it here lets callers
        // iterate without null checks.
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
        // Same null-to-empty rule as the other stored lists, which also covers a null passed to
        // setPurposeIds.
        if (this.purposeIds == null) {
            this.purposeIds = new ArrayList<>();
        }
        return this.purposeIds;
    }

    @Override
    public List<String> getSpecialFeatureIds() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getSpecialPurposeIds() {
        return new ArrayList<>();
    }

    @Override
    public boolean getUsesNonCookieAccess() {
        return false;
    }

    @Override
    public boolean hasEssentialPurposesOnly() {
        // True only with no purposes, no leg-int purposes and at least one essential purpose. For
        // example, [], [] and ["x"] give true, while [], [] and [] give false. Each call also
        // fills any null list with an empty one.
        return getPurposeIds().isEmpty() && getLegIntPurposeIds().isEmpty() && !getEssentialPurposeIds().isEmpty();
    }

    @Override
    public boolean isDeviceStorageDisclosureComplete() {
        // Reports complete because getDeviceStorageDisclosureUrl returns null here, which
        // VendorTCFV2 also treats as complete.
        return true;
    }

    @Override
    public boolean isIABVendor() {
        // The single namespace "iab" is checked first. Otherwise, a non-null iab2 entry in
        // namespaces also counts.
        if ("iab".equals(this.namespace)) {
            return true;
        }
        return this.namespaces != null && this.namespaces.getIab2() != null;
    }

    @Override
    public void mergeWithDidomiVendor(@NonNull Vendor vendor) {
        // Order matters: the own id is copied into iabId before the other vendor's id overwrites
        // it. For example, id "52" merged with id "v-x" ends as iabId "52" and id "v-x". Name,
        // policy URL and purpose lists are left unchanged.
        this.iabId = this.id;
        this.id = vendor.getId();
        this.namespace = vendor.getNamespace();
        this.namespaces = vendor.getNamespaces();
    }

    @Override
    public void setFlexiblePurposeIds(List<String> flexiblePurposeIds) {
        // This class keeps no flexible-purpose field, so the value is dropped.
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
        // (no field: nothing kept)
    }

    public String toString() {
        return "VendorTCFV1:{id=" + this.id + "}";
    }

    @Override
    public void updateDeviceStorageDisclosures(DeviceStorageDisclosures disclosures) {
        // (no disclosures URL: nothing to keep)
    }
}
