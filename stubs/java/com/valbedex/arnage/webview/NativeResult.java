package com.valbedex.arnage.webview;

// Stand-in for the video-ads SDK's native result (com.valbedex.arnage.webview.NativeResult); no service here answers
// the page with one.
public class NativeResult {
}
