package com.valbedex.arnage.webview;

import android.util.Log;

import com.valbedex.arnage.webview.bridgeclient.BridgeClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

// Stand-in for the video-ads SDK's bridge manager (com.valbedex.arnage.webview.BridgeManager): hands each exec call
// of the page to the service it names, and native messages to every service.
public class BridgeManager {
    private final Map<String, BridgeClient> services = new HashMap<>();

    public BridgeManager(WebViewBridge bridge) {
    }

    public void addService(String name, BridgeClient service) {
        services.put(name, service);
    }

    public void exec(String service, String action, String callbackId, String arguments) {
        BridgeClient client = services.get(service);
        if (client == null) {
            Log.w(WebViewBridge.TAG, "Unknown service. ('" + service + "')");
            return;
        }
        try {
            client.execute(action, arguments, new CallbackContext(service, callbackId));
        } catch (JSONException e) {
            Log.w(WebViewBridge.TAG, "Bad arguments. ('" + arguments + "')", e);
        }
    }

    public Object postMessage(String id, Object data) {
        for (BridgeClient service : services.values()) {
            service.onMessage(id, data);
        }
        return null;
    }
}
