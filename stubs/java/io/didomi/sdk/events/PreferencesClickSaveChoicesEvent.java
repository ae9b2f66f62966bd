package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: the user saved the purpose choices.
 */
public class PreferencesClickSaveChoicesEvent extends Event {
}
