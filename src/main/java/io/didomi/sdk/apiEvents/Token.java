/*
 * Builds a consent token for serialisation. The constructor turns the two dates into strings and
 * turns each enabled/disabled pair of ID collections into a ConsentStatus. Gson then writes the
 * fields under their SerializedName keys.
 */
package io.didomi.sdk.apiEvents;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.DateHelper;
import io.didomi.sdk.models.ConsentStatus;

import java.util.Collection;
import java.util.Date;

/**
 * Model class for consent tokens
 */
@SuppressWarnings("CanBeFinal")
public class Token {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_id_type")
    private String userIdType;

    @SerializedName("created")
    private String created;

    @SerializedName("updated")
    private String updated;

    @SerializedName("purposes")
    private ConsentStatus purposes;

    /**
     * Written under the purposes_li key, kept apart from the plain purposes status built from the
     * first pair of collections.
     */
    @SerializedName("purposes_li")
    private ConsentStatus legitimatePurposes;

    @SerializedName("vendors")
    private ConsentStatus vendors;

    @SerializedName("vendors_li")
    private ConsentStatus vendorsLegInt;

    @SerializedName("issuer")
    private String issuer;

    /**
     * Collections come in pairs, enabled then disabled, in this order: purposes, legitimate
     * purposes, vendors, then vendor legitimate interest. Swapping two arguments swaps what the
     * token reports.
     */
    public Token(String userId,
                 String userIdType,
                 Date created,
                 Date updated,
                 Collection<String> purposesEnabled,
                 Collection<String> purposesDisabled,
                 Collection<String> legitimatePurposesEnabled,
                 Collection<String> legitimatePurposesDisabled,
                 Collection<String> vendorsEnabled,
                 Collection<String> vendorsDisabled,
                 Collection<String> vendorsLegIntEnabled,
                 Collection<String> vendorsLegIntDisabled) {
        this.userId = userId;
        this.userIdType = userIdType;
        this.created = DateHelper.toISOString(created);
        this.updated = DateHelper.toISOString(updated);
        this.purposes = new ConsentStatus(purposesEnabled, purposesDisabled);
        this.legitimatePurposes = new ConsentStatus(legitimatePurposesEnabled, legitimatePurposesDisabled);
        this.vendors = new ConsentStatus(vendorsEnabled, vendorsDisabled);
        this.vendorsLegInt = new ConsentStatus(vendorsLegIntEnabled, vendorsLegIntDisabled);
        // Every token gets the same issuer value, whatever the inputs.
        this.issuer = "didomi";
    }
}
