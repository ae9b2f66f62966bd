/*
 * The with methods only store their values, and build hands every stored field to the
 * VendorConsent constructor.
 */
package com.iab.gdpr_android.consent.implementation.v1;

import com.iab.gdpr_android.consent.VendorConsent;

import java.util.Date;
import java.util.Set;

/**
 * Stand-in for the IAB TCF v1 consent library: collects the fields of a v1.1 consent string.
 * Only the bit field encoding of vendors (type 0) is written.
 */
public class VendorConsentBuilder {
    private Date created;
    private Date lastUpdated;
    private int consentScreenId;
    private int maxVendorId;
    private int vendorListVersion;
    private int cmpId;
    private int cmpVersion;
    private String consentLanguage;
    private Set<Integer> allowedPurposeIds;
    private Set<Integer> allowedVendorIds;

    public VendorConsentBuilder withConsentRecordCreatedOn(Date created) {
        this.created = created;
        return this;
    }

    public VendorConsentBuilder withConsentRecordLastUpdatedOn(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
        return this;
    }

    public VendorConsentBuilder withConsentScreenID(int consentScreenId) {
        this.consentScreenId = consentScreenId;
        return this;
    }

    public VendorConsentBuilder withMaxVendorId(int maxVendorId) {
        this.maxVendorId = maxVendorId;
        return this;
    }

    public VendorConsentBuilder withVendorListVersion(int vendorListVersion) {
        this.vendorListVersion = vendorListVersion;
        return this;
    }

    public VendorConsentBuilder withCmpID(int cmpId) {
        this.cmpId = cmpId;
        return this;
    }

    public VendorConsentBuilder withCmpVersion(int cmpVersion) {
        this.cmpVersion = cmpVersion;
        return this;
    }

    public VendorConsentBuilder withConsentLanguage(String consentLanguage) {
        this.consentLanguage = consentLanguage;
        return this;
    }

    public VendorConsentBuilder withAllowedPurposeIds(Set<Integer> allowedPurposeIds) {
        this.allowedPurposeIds = allowedPurposeIds;
        return this;
    }

    public VendorConsentBuilder withVendorEncodingType(int vendorEncodingType) {
        // Any type but 0 throws here, unlike the IAB library, which also accepts 1 for range
        // encoding.
        if (vendorEncodingType != 0) {
            throw new IllegalArgumentException("Only the bit field vendor encoding is written");
        }
        return this;
    }

    public VendorConsentBuilder withBitField(Set<Integer> allowedVendorIds) {
        this.allowedVendorIds = allowedVendorIds;
        return this;
    }

    public VendorConsent build() {
        return new VendorConsent(created, lastUpdated, cmpId, cmpVersion, consentScreenId, consentLanguage,
                vendorListVersion, allowedPurposeIds, maxVendorId, allowedVendorIds);
    }
}
