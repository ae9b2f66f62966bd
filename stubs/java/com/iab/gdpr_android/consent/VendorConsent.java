/*
 * Holds the values only: the constructor stores each argument as given in a public final field,
 * which the encoder reads directly.
 */
package com.iab.gdpr_android.consent;

import java.util.Date;
import java.util.Set;

/**
 * Stand-in for the IAB TCF v1 consent library: the fields of a v1.1 consent string, as
 * VendorConsentBuilder fills them and VendorConsentEncoder writes them.
 */
public class VendorConsent {
    public final Date created;
    public final Date lastUpdated;
    public final int cmpId;
    public final int cmpVersion;
    public final int consentScreenId;
    public final String consentLanguage;
    public final int vendorListVersion;
    public final Set<Integer> allowedPurposeIds;
    public final int maxVendorId;
    public final Set<Integer> allowedVendorIds;

    public VendorConsent(Date created, Date lastUpdated, int cmpId, int cmpVersion, int consentScreenId,
                         String consentLanguage, int vendorListVersion, Set<Integer> allowedPurposeIds,
                         int maxVendorId, Set<Integer> allowedVendorIds) {
        this.created = created;
        this.lastUpdated = lastUpdated;
        this.cmpId = cmpId;
        this.cmpVersion = cmpVersion;
        this.consentScreenId = consentScreenId;
        this.consentLanguage = consentLanguage;
        this.vendorListVersion = vendorListVersion;
        this.allowedPurposeIds = allowedPurposeIds;
        this.maxVendorId = maxVendorId;
        this.allowedVendorIds = allowedVendorIds;
    }
}
