package com.valbedex.arnage.webview.bridgeclient;

import android.util.Log;

import com.valbedex.arnage.webview.CallbackContext;

import org.json.JSONArray;

// Stand-in for the video-ads SDK's logging service (com.valbedex.arnage.webview.bridgeclient.LoggerPlugin): writes
// the page's log calls to the log.
public class LoggerPlugin extends BridgeClient {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        Log.d("Arnage.Page", action + " " + args);
        return true;
    }
}
