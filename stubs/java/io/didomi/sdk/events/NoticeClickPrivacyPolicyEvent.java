package io.didomi.sdk.events;

/**
 * Stand-in for the consent SDK's event class: the user opened the privacy policy from the notice.
 */
public class NoticeClickPrivacyPolicyEvent extends Event {
}
