package io.didomi.sdk.apiEvents;

/**
 * Stand-in for the consent SDK's "consent.given" API event, sent for a share 1 of the users.
 */
public class ConsentGivenApiEvent extends ApiEvent {
    public ConsentGivenApiEvent(User user, Source source, ConsentGivenApiEventParameters parameters) {
        super("consent.given", 1f, user, source, parameters);
    }
}
