/*
 * Gson-mapped node in a tree of categories and purposes. Each node may nest children and carries
 * an icon and name and description translation maps. The raw type string is mapped to an enum. The
 * getters for id, purposeId and icon replace null with an empty string, and getChildren never
 * returns null.
 */
package io.didomi.sdk.purpose;

import androidx.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * A class to represent the categories and purposes' relations
 */
public class PurposeCategory {

    @SerializedName("id")
    private String id;

    @SerializedName("purposeId")
    private String purposeId;

    @SerializedName("type")
    private String type;

    public enum Type {
        Unknown, Purpose, Category
    }

    /**
     * Package-private and may be null, for example when set through the testing constructor.
     * getChildren guards against that.
     */
    @SerializedName("children")
    Collection<PurposeCategory> children = new ArrayList<>();

    @SerializedName("icon")
    private String icon;

    @SerializedName("name")
    private Map<String, String> nameTranslations;

    @SerializedName("description")
    private Map<String, String> descriptionTranslations;

    /**
     * Get the category children
     */
    public Collection<PurposeCategory> getChildren() {
        // The empty list returned for null is new on each call and is not stored, so anything
        // added to it is lost.
        return null == children ? new ArrayList<>() : children;
    }

    public Map<String, String> getDescription() {
        return descriptionTranslations;
    }

    /**
     * Get the category icon
     */
    public String getIcon() {
        // The empty string is stored back into the field, so later calls return the same value
        // without the check.
        if (null == icon) {
            icon = "";
        }
        return icon;
    }

    /**
     * Get the category id
     */
    public String getId() {
        if (null == id) {
            id = "";
        }
        return id;
    }

    public Map<String, String> getName() {
        return nameTranslations;
    }

    /**
     * Get the purpose id
     */
    public String getPurposeId() {
        if (null == purposeId) {
            purposeId = "";
        }
        return purposeId;
    }

    /**
     * Get the type
     */
    public Type getType() {
        // The match is case-sensitive. "Purpose", null or any other string gives Type.Unknown.
        if ("purpose".equals(type)) {
            return Type.Purpose;
        } else if ("category".equals(type)) {
            return Type.Category;
        }
        return Type.Unknown;
    }

    @VisibleForTesting
    public PurposeCategory(String id, String purposeId, String type, Collection<PurposeCategory> children) {
        this.id = id;
        this.purposeId = purposeId;
        this.type = type;
        this.children = children;
    }

    /**
     * Leaves type null, so getType returns Unknown, and keeps the empty children list set by the
     * field initializer.
     */
    public PurposeCategory(String purposeId, String icon) {
        this.purposeId = purposeId;
        this.icon = icon;
    }
}
