/*
 * Nothing is logged until a behavior is added, and a behavior whose name ends in ERRORS logs at
 * error level, any other at info.
 */
package com.obleno.sdk.debug;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

// Stand-in for the audio-ads SDK's logger (com.obleno.sdk.debug.Logger): writes the enabled behaviors to the log.
public final class Logger {
    public enum Category {
        AUDIO_STREAM_ACCESS, REPORTING_ADS
    }

    private static final Set<LoggingBehavior> behaviors = Collections.synchronizedSet(EnumSet.noneOf(LoggingBehavior.class));

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        behaviors.add(behavior);
    }

    public static void removeLoggingBehavior(LoggingBehavior behavior) {
        behaviors.remove(behavior);
    }

    public static void clearLoggingBehaviors() {
        behaviors.clear();
    }

    public static Set<LoggingBehavior> getLoggingBehaviors() {
        return new HashSet<>(behaviors);
    }

    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return behaviors.contains(behavior);
    }

    /**
     * details: the category, then what the message is about.
     */
    public static void log(LoggingBehavior behavior, String tag, String message, Object... details) {
        if (behaviors.contains(behavior)) {
            Log.println(behavior.name().endsWith("ERRORS") ? Log.ERROR : Log.INFO, tag, details.length == 0 ? message : message + " " + Arrays.toString(details));
        }
    }
}
