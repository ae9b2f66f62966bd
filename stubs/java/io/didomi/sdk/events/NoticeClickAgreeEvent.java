package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: the user agreed on the notice.
 */
public class NoticeClickAgreeEvent extends Event {
}
