package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: the user reset all purposes.
 */
public class PreferencesClickResetAllPurposesEvent extends Event {
}
