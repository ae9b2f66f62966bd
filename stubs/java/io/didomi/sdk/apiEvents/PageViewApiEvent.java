package io.didomi.sdk.apiEvents;

/**
 * Stand-in for the consent SDK's "pageview" API event, sent for a share 0.01 of the users.
 */
public class PageViewApiEvent extends ApiEvent {
    public PageViewApiEvent(User user, Source source) {
        super("pageview", 0.01f, user, source, null);
    }
}
