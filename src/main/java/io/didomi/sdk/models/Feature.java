/*
 * Mutable holder for one feature, filled either by Gson from the JSON keys named in
 * @SerializedName or through the constructor. The inherited key builders use the prefix "feature"
 * with the id stored here, so changing the id through setId also changes every translation key.
 * toString prints the bare id.
 */
package io.didomi.sdk.models;

import com.google.gson.annotations.SerializedName;

public class Feature extends DataProcessing {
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
     * Arguments come in the order id, iabId, name, description, descriptionLegal, which differs
     * from the field order. All five are Strings, so swapped arguments still compile.
     */
    public Feature(String id, String iabId, String name, String description, String descriptionLegal) {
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
     * Prints only the id, not the name; a null id makes this return null.
     */
    public String toString() {
        return this.id;
    }


    /**
     * For id "3" this yields keys such as "feature_3_description".
     */
    public String getTranslationKeyPrefix() {
        return "feature";
    }
}
