package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: the stored consent has changed.
 */
public class ConsentChangedEvent extends Event {
}
