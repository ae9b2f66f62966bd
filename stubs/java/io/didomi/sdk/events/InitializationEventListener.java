package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's one-shot listener: EventsRepository unregisters it after the
 * ready or error event.
 */
public class InitializationEventListener extends EventListener {
}
