/*
 * Holds the organization user ID and its authentication values in memory as public mutable
 * properties, kept only in these fields.
 */
package io.didomi.sdk.user

/**
 * A repository to keep the organization user ID and its authentication details
 */
class OrganizationUserRepository {

    /**
     * Set separately from the authentication values and starts as null.
     */
    var organizationUserId: String? = null
    var organizationUserIdAuthAlgorithm: String? = null
    var organizationUserIdAuthSid: String? = null
    var organizationUserIdAuthSalt: String? = null
    var organizationUserIdAuthDigest: String? = null

    /**
     * Replaces all four authentication fields at once; only the salt may be null, and
     * organizationUserId is left untouched.
     */
    @Suppress("LongParameterList")
    fun setAuthentication(
        organizationUserIdAuthAlgorithm: String,
        organizationUserIdAuthSid: String,
        organizationUserIdAuthSalt: String?,
        organizationUserIdAuthDigest: String
    ) {
        this.organizationUserIdAuthAlgorithm = organizationUserIdAuthAlgorithm
        this.organizationUserIdAuthSid = organizationUserIdAuthSid
        this.organizationUserIdAuthSalt = organizationUserIdAuthSalt
        this.organizationUserIdAuthDigest = organizationUserIdAuthDigest
    }
}
