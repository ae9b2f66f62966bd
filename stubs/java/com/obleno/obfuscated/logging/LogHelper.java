package com.obleno.obfuscated.logging;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

// Stand-in for the audio-ads SDK's log helper (com.obleno.obfuscated.logging.LogHelper): builds log
// messages and writes a caught exception through the SDK's Logger.
public final class LogHelper {

    private LogHelper() {
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder appendException(Throwable e, StringBuilder sb, String separator) {
        return sb.append(e.getClass().getSimpleName()).append(separator).append(e.getMessage());
    }

    public static void logError(Throwable e, StringBuilder sb, LoggingBehavior behavior, String tag) {
        Logger.log(behavior, tag, sb.append(e.getMessage()).toString());
    }

    public static void logFailure(Throwable e, StringBuilder sb, LoggingBehavior behavior, String tag) {
        logError(e, sb, behavior, tag);
    }
}
