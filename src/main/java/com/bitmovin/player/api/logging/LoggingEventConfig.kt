/*
 * Declares, per event base type, a logging tag and four lists that assign event types to the
 * debug, info, warning and error levels.
 */
package com.bitmovin.player.api.logging

import com.bitmovin.player.api.event.Event
import com.bitmovin.player.core.internal.InternalBitmovinApi
import events.EventType

@InternalBitmovinApi
interface LoggingEventConfig<T : Event> {
    val tag: String
    val debugEvents: List<EventType<T>>
    val infoEvents: List<EventType<T>>
    val warningEvents: List<EventType<T>>
    val errorEvents: List<EventType<T>>
}
