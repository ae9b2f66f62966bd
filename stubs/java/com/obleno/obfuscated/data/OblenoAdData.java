package com.obleno.obfuscated.data;

// Stand-in for the audio-ads SDK's ad data (com.obleno.obfuscated.data.OblenoAdData); no ad data ever comes.
public class OblenoAdData {
}
