/*
 * Holds a purpose's texts and flags. Gson fills only the five serialized fields from JSON and
 * skips the transient flags and category, which only the constructors and setters set. Two
 * purposes are equal when their ids match, so id must be non-null before equals or hashCode runs.
 */
package io.didomi.sdk;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.models.DataProcessing;
import io.didomi.sdk.purpose.PurposeCategory;

/**
 * Stand-in for the consent SDK's purpose: read from the SDK configuration (IAB purposes), made
 * from a custom purpose or a special feature. The flags say how the required vendors use it.
 */
public class Purpose extends DataProcessing {
    @SerializedName("id")
    private String id;
    @SerializedName("iabId")
    private String iabId;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("descriptionLegal")
    private String descriptionLegal;
    private transient boolean custom;
    private transient boolean essential;
    private transient boolean specialFeature;
    private transient boolean consent;
    private transient boolean legitimateInterest;
    private transient PurposeCategory category;

    public Purpose(String id, String iabId, String name, String description, boolean custom) {
        this.id = id;
        this.iabId = iabId;
        this.name = name;
        this.description = description;
        this.custom = custom;
    }

    public Purpose(String id, String iabId, String name, String description, String descriptionLegal,
                   boolean essential, boolean specialFeature) {
        this.id = id;
        this.iabId = iabId;
        this.name = name;
        this.description = description;
        this.descriptionLegal = descriptionLegal;
        this.essential = essential;
        this.specialFeature = specialFeature;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getIabId() {
        return iabId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getDescriptionLegal() {
        return descriptionLegal;
    }

    @Override
    public String getTranslationKeyPrefix() {
        return custom ? "custom_purpose" : "purpose";
    }

    public boolean isEssential() {
        return essential;
    }

    public void setEssential(boolean essential) {
        this.essential = essential;
    }

    public boolean isSpecialFeature() {
        return specialFeature;
    }

    public boolean isConsent() {
        return consent;
    }

    public void setConsent(boolean consent) {
        this.consent = consent;
    }

    public boolean isLegitimateInterest() {
        return legitimateInterest;
    }

    public void setLegitimateInterest(boolean legitimateInterest) {
        this.legitimateInterest = legitimateInterest;
    }

    public PurposeCategory getCategory() {
        return category;
    }

    public void setCategory(PurposeCategory category) {
        this.category = category;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Purpose && id.equals(((Purpose) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
