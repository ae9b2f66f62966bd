package com.obleno.obfuscated.view;

// Stand-in for the audio-ads SDK's companion view type (com.obleno.obfuscated.view.CompanionViewTarget).
public interface CompanionViewTarget {
}
