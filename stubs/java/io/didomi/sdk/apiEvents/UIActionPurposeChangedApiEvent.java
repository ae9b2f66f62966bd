package io.didomi.sdk.apiEvents;

/**
 * Stand-in for the consent SDK's "ui.action.purpose.changed" API event, sent for a share 0.01 of the users.
 */
public class UIActionPurposeChangedApiEvent extends ApiEvent {
    public UIActionPurposeChangedApiEvent(User user, Source source) {
        super("ui.action.purpose.changed", 0.01f, user, source, null);
    }
}
