package io.didomi.sdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * Special feature as read by Gson. It has the same shape as Feature but a different key prefix. It
 * does not override toString.
 */
public class SpecialFeature extends DataProcessing {
    @SerializedName("description")
    private String description;
    @SerializedName("descriptionLegal")
    private String descriptionLegal;
    @SerializedName("iabId")
    private String iabId;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public SpecialFeature(String id, String iabId, String name, String description, String descriptionLegal) {
        this.id = id;
        this.iabId = iabId;
        this.name = name;
        this.description = description;
        this.descriptionLegal = descriptionLegal;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDescriptionLegal() {
        return this.descriptionLegal;
    }

    public String getIabId() {
        return this.iabId;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setDescription(String str) {
        this.description = str;
    }

    public void setDescriptionLegal(String str) {
        this.descriptionLegal = str;
    }

    public void setIabId(String str) {
        this.iabId = str;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setName(String str) {
        this.name = str;
    }

    /**
     * Keys become "special_feature_<id>_name"; changing this prefix changes every special-feature
     * lookup key.
     */
    public String getTranslationKeyPrefix() {
        return "special_feature";
    }
}
