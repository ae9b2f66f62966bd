package io.didomi.sdk.apiEvents;

/**
 * Stand-in for the consent SDK's "consent.asked" API event, sent for a share 0.01 of the users.
 */
public class ConsentAskedApiEvent extends ApiEvent {
    public ConsentAskedApiEvent(User user, Source source, ConsentAskedApiEventParameters parameters) {
        super("consent.asked", 0.01f, user, source, parameters);
    }
}
