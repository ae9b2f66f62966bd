package com.valbedex.arnage.webview;

import android.webkit.WebView;

// Stand-in for the video-ads SDK's native-to-page queue (com.valbedex.arnage.webview.NativeToJsMessageQueue): runs each
// statement in the page at once.
class NativeToJsMessageQueue {
    private final WebView webView;

    NativeToJsMessageQueue(WebView webView, String interfaceName) {
        this.webView = webView;
    }

    void addJavaScript(String statement) {
        webView.evaluateJavascript(statement, null);
    }

    /**
     * No service here answers the page (see NativeResult).
     */
    void addNativeResult(NativeResult result, String callbackId) {
    }
}
