package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: the user agreed to all purposes.
 */
public class PreferencesClickAgreeToAllPurposesEvent extends Event {
}
