package com.obleno.obfuscated.util;

// Stand-in for the audio-ads SDK's string builder helper (com.obleno.obfuscated.util.StringBuilders).
public final class StringBuilders {
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
