package io.didomi.sdk.apiEvents;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the consent SDK's user part of an API event, as Gson writes it.
 */
public class User {
    @SerializedName("id")
    private final String id;
    @SerializedName("id_type")
    private final String idType;
    @SerializedName("country")
    private final String country;
    @SerializedName("token")
    private final Token token;
    @SerializedName("agent")
    private final String agent;
    @SerializedName("organization_user_id")
    private final String organizationUserId;
    @SerializedName("organization_user_id_algorithm")
    private final String organizationUserIdAlgorithm;
    @SerializedName("organization_user_id_sid")
    private final String organizationUserIdSid;
    @SerializedName("organization_user_id_salt")
    private final String organizationUserIdSalt;
    @SerializedName("organization_user_id_digest")
    private final String organizationUserIdDigest;
    @SerializedName("tcfcs")
    private final String consentString;
    @SerializedName("tcf_version")
    private final int tcfVersion;
    @SerializedName("addtl_consent")
    private final String additionalConsent;

    public User(String id, String idType, String country, Token token, String agent, String organizationUserId,
                String organizationUserIdAlgorithm, String organizationUserIdSid, String organizationUserIdSalt,
                String organizationUserIdDigest, String consentString, int tcfVersion, String additionalConsent) {
        this.id = id;
        this.idType = idType;
        this.country = country;
        this.token = token;
        this.agent = agent;
        this.organizationUserId = organizationUserId;
        this.organizationUserIdAlgorithm = organizationUserIdAlgorithm;
        this.organizationUserIdSid = organizationUserIdSid;
        this.organizationUserIdSalt = organizationUserIdSalt;
        this.organizationUserIdDigest = organizationUserIdDigest;
        this.consentString = consentString;
        this.tcfVersion = tcfVersion;
        this.additionalConsent = additionalConsent;
    }

    public String getId() {
        return id;
    }
}
