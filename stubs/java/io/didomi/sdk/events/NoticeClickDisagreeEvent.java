package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: the user disagreed on the notice.
 */
public class NoticeClickDisagreeEvent extends Event {
}
