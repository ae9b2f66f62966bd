/*
 * Event holding one category id set at construction; EventsRepository delivers it to
 * preferencesClickCategoryAgree.
 */
package io.didomi.sdk.events;

public class PreferencesClickCategoryAgreeEvent extends Event {
    private String categoryId;

    public PreferencesClickCategoryAgreeEvent(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
