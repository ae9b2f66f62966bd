package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: the user agreed to all vendors.
 */
public class PreferencesClickAgreeToAllVendorsEvent extends Event {
}
