/*
 * Abstract base for a named processing item. Subclasses supply the id, the texts and a key prefix.
 * The three key builders join these as prefix, underscore, id and a suffix, so prefix "feature"
 * with id "1" gives "feature_1_name", "feature_1_description" and "feature_1_description_legal".
 */
package io.didomi.sdk.models;

public abstract class DataProcessing {
    public abstract String getDescription();

    public abstract String getDescriptionLegal();

    public abstract String getIabId();

    public abstract String getId();

    public abstract String getName();

    public String getTranslationKeyForDescription() {
        return getTranslationKeyPrefix() + "_" + getId() + "_description";
    }

    public String getTranslationKeyForDescriptionLegal() {
        return getTranslationKeyPrefix() + "_" + getId() + "_description_legal";
    }

    public String getTranslationKeyForName() {
        return getTranslationKeyPrefix() + "_" + getId() + "_name";
    }

    public abstract String getTranslationKeyPrefix();
}
