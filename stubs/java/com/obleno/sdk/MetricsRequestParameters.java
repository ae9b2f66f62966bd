package com.obleno.sdk;

// Stand-in for the audio-ads SDK's metrics parameters (com.obleno.sdk.MetricsRequestParameters); no metrics are sent.
public class MetricsRequestParameters {
}
