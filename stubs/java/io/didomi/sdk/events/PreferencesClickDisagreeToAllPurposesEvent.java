package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: the user disagreed to all purposes.
 */
public class PreferencesClickDisagreeToAllPurposesEvent extends Event {
}
