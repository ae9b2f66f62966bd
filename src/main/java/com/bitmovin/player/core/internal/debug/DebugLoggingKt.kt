/*
 * Logs events from an EventEmitter to Android's log when debug logging is turned on. The config
 * gives four lists of event classes, one per log level. One listener is registered for each class
 * in each list, and it prints the event's toString at that level under a shared tag.
 */
@file:JvmName("DebugLoggingKt")

package com.bitmovin.player.core.internal.debug

import android.util.Log
import com.bitmovin.player.api.DebugConfig
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventEmitter
import com.bitmovin.player.api.logging.LoggingEventConfig
import com.bitmovin.player.core.internal.InternalPlayerApi
import kotlin.reflect.KClass

private fun debugLogger(tag: String, event: Event) {
    Log.println(Log.DEBUG, tag, event.toString())
}

private fun infoLogger(tag: String, event: Event) {
    Log.println(Log.INFO, tag, event.toString())
}

private fun warningLogger(tag: String, event: Event) {
    Log.println(Log.WARN, tag, event.toString())
}

private fun errorLogger(tag: String, event: Event) {
    Log.println(Log.ERROR, tag, event.toString())
}

/**
 * Calls on once per class, so a class listed in two level lists is logged once for each.
 */
private fun <T: Event> EventEmitter<in T>.registerListeners(events: List<KClass<out T>>, block: (Event) -> Unit) {
    events.forEach { on(it, block) }
}

@InternalPlayerApi
fun <T: Event> maybeSetupDebugLogging(eventEmitter: EventEmitter<in T>, config: LoggingEventConfig<out T>) {
    // When logging is off, nothing is registered, and turning it on later does not affect this
    // emitter.
    if (!DebugConfig.isLoggingEnabled()) return

    // The emitter's hash code in hex tells instances apart: tag "Player" and hash code 255 give
    // "Player(ff)". A negative hash code keeps its minus sign.
    val tag = "${config.tag}(${eventEmitter.hashCode().toString(16)})"

    eventEmitter.registerListeners(config.debugEvents) { debugLogger(tag, it) }
    eventEmitter.registerListeners(config.infoEvents) { infoLogger(tag, it) }
    eventEmitter.registerListeners(config.warningEvents) { warningLogger(tag, it) }
    eventEmitter.registerListeners(config.errorEvents) { errorLogger(tag, it) }
}
