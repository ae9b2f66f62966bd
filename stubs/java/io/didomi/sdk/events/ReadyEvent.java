package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: the SDK is initialized.
 */
public class ReadyEvent extends Event {
}
