package com.obleno.obfuscated.settings;

// Stand-in for the audio-ads SDK's settings contract (com.obleno.obfuscated.settings.SettingsValidator).
public interface SettingsValidator {
    boolean isValid();
}
