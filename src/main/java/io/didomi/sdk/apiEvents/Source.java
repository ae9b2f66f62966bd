/*
 * Holds the values that describe where an API event comes from. Gson maps each field to the JSON
 * key in its SerializedName annotation. All fields are set once in the constructor and are only
 * read afterwards.
 */
package io.didomi.sdk.apiEvents;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

/**
 * <p>POJO (Plain old Java Object) declaration of the "source" JSON object of API events</p>
 */

public class Source {
    @SerializedName("type")
    private final String type;

    @SerializedName("key")
    private final String key;

    @SerializedName("domain")
    private final String domain;

    @SerializedName("version")
    private final String version;

    @SerializedName("deployment_id")
    private final String deploymentId;

    /**
     * Only deploymentId is marked nullable; the other values are stored as passed, with no checks.
     */
    public Source(String type, String key, String domain, String version, @Nullable String deploymentId) {
        this.type = type;
        this.key = key;
        this.domain = domain;
        this.version = version;
        this.deploymentId = deploymentId;
    }

    @Nullable
    public String getDeploymentId() {
        return deploymentId;
    }

    public String getDomain() {
        return domain;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }
}
