/*
 * Empty common supertype of the event classes, accepted by EventsRepository.triggerEvent.
 */
package io.didomi.sdk.events;

public class Event {
}
