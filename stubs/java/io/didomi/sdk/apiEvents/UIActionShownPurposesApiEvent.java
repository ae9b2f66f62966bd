package io.didomi.sdk.apiEvents;

/**
 * Stand-in for the consent SDK's "ui.action.shown.purposes" API event, sent for a share 0.01 of the users.
 */
public class UIActionShownPurposesApiEvent extends ApiEvent {
    public UIActionShownPurposesApiEvent(User user, Source source) {
        super("ui.action.shown.purposes", 0.01f, user, source, null);
    }
}
