/*
 * Holds a custom purpose's id together with its name, description and legal description maps, read
 * by Gson under the serialized keys shown; identity rests on the id alone.
 */
package io.didomi.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A data class for a custom purpose
 */

public class CustomPurpose {

    @SerializedName("id")
    private String purposeId;

    @SerializedName("name")
    private Map<String, String> name;

    @SerializedName("description")
    private Map<String, String> description;

    @SerializedName("descriptionLegal")
    private Map<String, String> descriptionLegal;

    public CustomPurpose(String id, Map<String, String> name, Map<String, String> description) {
        // Leaves descriptionLegal null.
        this(id, name, description, null);
    }

    public CustomPurpose(String id, Map<String, String> name, Map<String, String> description,
                         Map<String, String> descriptionLegal) {
        this.purposeId = id;
        this.name = name;
        this.description = description;
        this.descriptionLegal = descriptionLegal;
    }

    /**
     * Two custom purposes are equal when their ids are equal
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof CustomPurpose)) {
            return false;
        }

        CustomPurpose cp = (CustomPurpose) obj;

        // Only ids are compared, so two purposes with the same id but different texts are equal
        // and collapse to one entry in a HashSet.
        return cp.getId().equals(this.getId());
    }

    @Override
    public int hashCode() {
        // Matches equals, since equal ids give equal hashes; a null id hashes to 0.
        return purposeId == null ? 0 : purposeId.hashCode();
    }

    public Map<String, String> getDescription() {
        return description;
    }

    public Map<String, String> getDescriptionLegal() {
        return descriptionLegal;
    }

    public String getId() {
        return purposeId;
    }

    public Map<String, String> getName() {
        return name;
    }
}
