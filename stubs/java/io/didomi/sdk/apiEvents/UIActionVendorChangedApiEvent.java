package io.didomi.sdk.apiEvents;

/**
 * Stand-in for the consent SDK's "ui.action.vendor.changed" API event, sent for a share 0.01 of the users.
 */
public class UIActionVendorChangedApiEvent extends ApiEvent {
    public UIActionVendorChangedApiEvent(User user, Source source) {
        super("ui.action.vendor.changed", 0.01f, user, source, null);
    }
}
