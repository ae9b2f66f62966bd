package com.valbedex.arnage.webview.bridgeclient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valbedex.arnage.webview.CallbackContext;

import org.json.JSONArray;
import org.json.JSONObject;

// Stand-in for the video-ads SDK's in-app browser (com.valbedex.arnage.webview.bridgeclient.ChildBrowser): opens an
// ad's link in the device's browser.
public class ChildBrowser extends BridgeClient {
    private final Context context;

    public ChildBrowser(Context context) {
        this.context = context;
    }

    public void showWebPage(String url, JSONObject options) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The placeholder page (assets/arnage.js) calls no action of this service.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        return false;
    }
}
