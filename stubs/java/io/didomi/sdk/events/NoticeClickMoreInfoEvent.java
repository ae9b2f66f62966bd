package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: the user asked for more information on the notice.
 */
public class NoticeClickMoreInfoEvent extends Event {
}
