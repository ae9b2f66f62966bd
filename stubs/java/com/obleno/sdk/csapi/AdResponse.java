package com.obleno.sdk.csapi;

// Stand-in for the audio-ads SDK's ad response (com.obleno.sdk.csapi.AdResponse); no ad response ever comes.
public class AdResponse {
}
