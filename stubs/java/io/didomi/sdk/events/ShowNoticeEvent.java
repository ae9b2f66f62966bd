package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: the notice was shown.
 */
public class ShowNoticeEvent extends Event {
}
