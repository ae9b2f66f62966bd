package com.valbedex.arnage.webview.bridgeclient;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.valbedex.arnage.webview.CallbackContext;
import com.valbedex.arnage.webview.StickyWebView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plugin interface must be implemented by any plugin classes.
 */
public abstract class BridgeClient {
    public StickyWebView webView;
    private String serviceName;

    public String getServiceName() {
        return serviceName;
    }

    public final void privateInitialize(String serviceName, Activity activity, StickyWebView webView) {
        this.serviceName = serviceName;
        this.webView = webView;
        initialize(activity, webView);
        pluginInitialize();
    }

    /**
     * Called after plugin construction and fields have been initialized.
     */
    protected void pluginInitialize() {
    }

    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param rawArgs         The exec() arguments in JSON form.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return                Whether the action was valid.
     */
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        return execute(action, new JSONArray(rawArgs), callbackContext);
    }

    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            The exec() arguments.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return                Whether the action was valid.
     */
    public abstract boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException;

    public Object onMessage(String id, Object data) {
        return null;
    }

    /**
     * Called after plugin construction and fields have been initialized,
     * before pluginInitialize.
     */
    public void initialize(Activity activity, StickyWebView webView) {
    }

    /**
     * Whether the bridge may be accessed from the given URL.
     * Defaults to the result of shouldAllowNavigation.
     * @param url                   The URL to check.
     */
    public Boolean shouldAllowBridgeAccess(String url) {
        return shouldAllowNavigation(url);
    }

    /**
     * Whether navigation to the given URL is allowed.
     * @param url                   The URL to check.
     * @return                      null by default.
     */
    public Boolean shouldAllowNavigation(String url) {
        return null;
    }

    /**
     * Whether the given URL may be opened externally.
     *
     * @param url               The URL to check.
     * @return                  null by default.
     */
    public Boolean shouldOpenExternalUrl(String url) {
        return null;
    }

    /**
     * Whether a resource request to the given URL is allowed.
     *
     * @param url               The URL that is being requested.
     * @return                  null by default.
     */
    public Boolean shouldAllowRequest(String url) {
        return null;
    }

    /**
     * Called when the plugin should reset its state.
     */
    public void onReset() {
    }

    /**
     * Called when the URL of the webview changes.
     * @param url               The URL that is being navigated to.
     * @return                  false by default.
     */
    public boolean onOverrideUrlLoading(String url) {
        return false;
    }

    /**
     * Called when the activity will start interacting with the user.
     */
    public void onStart() {
    }

    /**
     * Called when the activity will stop interacting with the user.
     */
    public void onStop() {
    }

    /**
     * Called when the system is about to start resuming a previous activity.
     * @param multitasking		Flag indicating if multitasking is turned on for app.
     */
    public void onPause(boolean multitasking) {
    }

    /**
     * Called when the activity receives a new intent.
     */
    public void onNewIntent(Intent intent) {
    }

    /**
     * Called when the activity will start interacting with the user.
     * @param multitasking		Flag indicating if multitasking is turned on for app.
     */
    public void onResume(boolean multitasking) {
    }

    /**
     * Called by the system when the device configuration changes while your activity is running.
     * @param newConfig		The new device configuration.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     * @param requestCode   The request code originally supplied to startActivityForResult(),
     *                      allowing you to identify who this result came from.
     * @param resultCode    The integer result code returned by the child activity through its setResult().
     * @param intent        An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * Allows plugins to provide files via custom URL schemes.
     */
    public Uri remapUri(Uri uri) {
        return null;
    }

    /**
     * The final call you receive before your activity is destroyed.
     */
    public void onDestroy() {
    }
}
