/*
 * Event holding one category id set at construction; EventsRepository delivers it to
 * preferencesClickCategoryDisagree.
 */
package io.didomi.sdk.events;

public class PreferencesClickCategoryDisagreeEvent extends Event {
    private String categoryId;

    public PreferencesClickCategoryDisagreeEvent(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
