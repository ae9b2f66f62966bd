package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: the initialization failed, with the reason.
 */
public class ErrorEvent extends Event {
    private final String errorMessage;

    public ErrorEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
