package com.valbedex.arnage.webview;

// Stand-in for the video-ads SDK's call context (com.valbedex.arnage.webview.CallbackContext): which service the page
// called and under which callback id.
public class CallbackContext {
    public final String service;
    public final String callbackId;

    CallbackContext(String service, String callbackId) {
        this.service = service;
        this.callbackId = callbackId;
    }
}
