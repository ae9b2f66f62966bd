package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: a user sync has ended, for this organization user.
 */
public class SyncDoneEvent extends Event {
    private final String organizationUserId;

    public SyncDoneEvent(String organizationUserId) {
        this.organizationUserId = organizationUserId;
    }
}
