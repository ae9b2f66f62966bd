package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: the user opened the vendors from the notice.
 */
public class NoticeClickViewVendorsEvent extends Event {
}
