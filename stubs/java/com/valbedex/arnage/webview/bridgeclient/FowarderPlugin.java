package com.valbedex.arnage.webview.bridgeclient;

import com.valbedex.arnage.webview.CallbackContext;
import com.valbedex.arnage.webview.StickyWebView;

import org.json.JSONArray;

// Stand-in for the video-ads SDK's forwarding service (com.valbedex.arnage.webview.bridgeclient.FowarderPlugin): hands
// the page's "State" and "Ad" calls to the ad view as "State.<action>" / "Ad.<action>".
public class FowarderPlugin extends BridgeClient {

    public FowarderPlugin(StickyWebView webView) {
        this.webView = webView;
    }

    /**
     * A result of StickyView.sendJavascript(js, callback) comes as exec(service, id, "Callback", result) and goes on
     * as "Callback.<id>".
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        String prefix = "Callback".equals(callbackContext.callbackId) ? "Callback" : callbackContext.service;
        webView.forwardAdMessage(prefix + "." + action, args);
        return true;
    }
}
