package io.didomi.sdk.apiEvents;

/**
 * Stand-in for the consent SDK's "ui.action.shown.vendors" API event, sent for a share 0.01 of the users.
 */
public class UIActionShownVendorsApiEvent extends ApiEvent {
    public UIActionShownVendorsApiEvent(User user, Source source) {
        super("ui.action.shown.vendors", 0.01f, user, source, null);
    }
}
