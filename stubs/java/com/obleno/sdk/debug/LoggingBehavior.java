package com.obleno.sdk.debug;

// Stand-in for the audio-ads SDK's log switches (com.obleno.sdk.debug.LoggingBehavior).
public enum LoggingBehavior {
    DEVELOPER_ERRORS,
    INFORMATIONAL,
    ERRORS,
    NETWORK_REQUESTS
}
