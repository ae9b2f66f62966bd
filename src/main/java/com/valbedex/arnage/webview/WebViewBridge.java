package com.valbedex.arnage.webview;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class WebViewBridge {

	public static final String TAG = "Arnage.WebViewBridge";
	private static final String JAVA_INTERFACE_NAME = "NativeInterface";
	
	protected WebView mWebView;
	String loadedUrl;

	private BridgeManager bridge;
	private NativeToJsMessageQueue nativeToJsMessageQueue;

	public WebViewBridge(WebView webView) {
		mWebView = webView;

	    // Disable overscroll
	    mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
	    mWebView.addJavascriptInterface(this, JAVA_INTERFACE_NAME);
	    
		bridge = new BridgeManager(this);
		nativeToJsMessageQueue = new NativeToJsMessageQueue(mWebView, JAVA_INTERFACE_NAME);
	}

	/**
	 * Entry point for JavaScript -> Java (webview -> Java).
	 * 
	 * @param service
	 *            of the plugin
	 * @param action
	 *            of the plugin
	 * @param callbackId
	 *            on the Javascript side
	 * @param arguments
	 *            optional json object
	 */
	@JavascriptInterface
	public void exec(String service, String action, String callbackId, String arguments) {
		bridge.exec(service, action, callbackId, arguments);
	}

	/**
	 * Access to the bridge manager.
	 */
	public BridgeManager getBridgeManager() {
		return this.bridge;
	}

	public Context getContext() {
		return mWebView.getContext();
	}
	 
	public View getView() {
		return mWebView;
	}

	/**
	 * Queues a native result to be sent to the JavaScript side for the given callback.
	 */
	public void sendNativeResult(NativeResult result, String callbackId) {
		nativeToJsMessageQueue.addNativeResult(result, callbackId);
	}

	public Object postMessage(String id, Object data) {
		return bridge.postMessage(id, data);
	}

    public void sendJavascript(String statement) {
        nativeToJsMessageQueue.addJavaScript(statement);
	}
	
	public void loadUrl(String url) {
		loadUrlIntoView(url);
	}

	public void loadUrlIntoView(String url) {
		Log.d(TAG, ">>> loadUrl(" + url + ")");

		// Only blank pages and javascript: urls are loaded here
		if (!url.equals("about:blank") && !url.startsWith("javascript:")) {
			return;
		}
		mWebView.loadUrl(url);
	}

	public void onPause() {
		sendJavascript("document.fire(\"disappear\");");
	}

	public void onResume() {
		sendJavascript("document.fire(\"appear\");");
	}

	public Object onMessage(String id, Object data) {
		return null;
	} 

}
