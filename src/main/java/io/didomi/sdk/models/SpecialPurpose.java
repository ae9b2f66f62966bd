/*
 * Mutable holder for one special purpose, filled by Gson from the named JSON keys or through the
 * constructor. Its translation keys use the prefix "special_purpose" with the current id. Because
 * toString is not overridden, printing one shows the default Object form rather than its id.
 */
package io.didomi.sdk.models;

import com.google.gson.annotations.SerializedName;

public class SpecialPurpose extends DataProcessing {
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

    /**
     * Argument order is id, iabId, name, description, descriptionLegal. All five are Strings, so a
     * swap compiles unnoticed.
     */
    public SpecialPurpose(String id, String iabId, String name, String description, String descriptionLegal) {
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

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionLegal(String descriptionLegal) {
        this.descriptionLegal = descriptionLegal;
    }

    public void setIabId(String iabId) {
        this.iabId = iabId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * For id "1" the base class builds "special_purpose_1_name" and the matching description keys.
     */
    public String getTranslationKeyPrefix() {
        return "special_purpose";
    }
}
