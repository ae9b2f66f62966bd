package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: the notice was hidden.
 */
public class HideNoticeEvent extends Event {
}
