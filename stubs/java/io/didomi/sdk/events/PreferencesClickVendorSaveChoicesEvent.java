package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: the user saved the vendor choices.
 */
public class PreferencesClickVendorSaveChoicesEvent extends Event {
}
