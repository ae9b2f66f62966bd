package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: the user opened the purposes.
 */
public class PreferencesClickViewPurposesEvent extends Event {
}
