/*
 * Hosts ad creatives in a WebView wrapped by WebViewBridge, set up for JavaScript, a wide
 * viewport, autoplay without a gesture and an opaque black background. initWebView builds an
 * in-memory host page that embeds a JSON options object and a script tag for the arnage.js asset,
 * then loads it against BASEURL, which loadUrlNow maps to the stored page. startArnage gathers
 * player parameters, picks hardware or software rendering, sets transparency to match and queues a
 * startArnage(...) JavaScript call. initWebView must run first, since startArnage needs mActivity
 * and loading BASEURL needs _htmlData. Ad state messages reach the optional listener through
 * forwardAdMessage.
 */
package com.valbedex.arnage.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valbedex.arnage.LibManager;
import com.valbedex.arnage.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to host the webview where Arnage creatives are played
 */
public class StickyWebView extends WebViewBridge {
    private static final String TAG = "Arnage.StickyWebView";

    /**
     * Listener to callback the app with ad state update messages
     */
    public interface AdStateMessageListener {
        Object onMessage(String id, Object data);
    }

    /**
     * Marker URL: loadUrlNow given exactly this string loads _htmlData instead of fetching, and it
     * serves as the base URL the host page is resolved against.
     */
    public final static String BASEURL = "file://arnage.valbedex.com";

    /**
     * Tracks what setTransparency last applied; false matches the black background set in the
     * constructor.
     */
    private boolean mTransparency;
    /**
     * Host page built by initWebView; null until then.
     */
    private String _htmlData;
    /**
     * Set by initWebView and used later by startArnage for LibManager lookups and the hardware
     * check.
     */
    private Activity mActivity;
    private AdStateMessageListener mAdStateMessageListener;

    public StickyWebView(Context context) {
        super(new WebView(context));
        Log.w(TAG, "creating StickyWebView with default preferences");
        mWebView.clearFormData();

        WebSettings settings = mWebView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        // Lets creatives autoplay media; only takes effect on API 17 and up.
        setMediaPlaybackRequiresUserGesture(false);

        mWebView.requestFocus();
        mWebView.requestFocusFromTouch();

        mTransparency = false;
        mWebView.setBackgroundColor(Color.BLACK);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
    }

    public void clearCache(boolean includeDiskFiles) {
        mWebView.clearCache(includeDiskFiles);
    }

    public void clearHistory() {
        mWebView.clearHistory();
    }

    public void destroy() {
        mWebView.destroy();
    }

    /**
     * Call the ad message listener if set
     * @param id id bound with the message
     * @param data data attached to the message
     */
    public void forwardAdMessage(String id, Object data) {
        // The listener is optional, and whatever its onMessage returns is discarded.
        if (mAdStateMessageListener != null) {
            mAdStateMessageListener.onMessage(id, data);
        }
    }

    protected void loadConfiguration() {
        // Doesn't do anything
    }

    @Override
    public Context getContext() {
        // Unlike the base class, guards against a null WebView and returns null then.
        if (mWebView != null) {
            return mWebView.getContext();
        }
        return null;
    }

    /**
     * Check if the webview supports hardware acceleration
     * @param activity containing the webview
     */
    @SuppressLint("NewApi")
    public boolean hasHardwareAcceleration(Activity activity) {
        // GT-P51xx models below API 17 are treated as not accelerated
        if(android.os.Build.VERSION.SDK_INT < 0x00000011) {
            // The pattern needs "GT-P51" followed by exactly two characters, so "GT-P5110" matches
            // but "GT-P51100" does not.
            if(android.os.Build.MODEL.matches("^GT-P51..$")) {
                return false;
            }
        }

        // check what the system reports to be the case
        try {
            // isHardwareAccelerated exists from HONEYCOMB on; any Throwable is logged and the
            // check falls through to the window flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (mWebView.isHardwareAccelerated()) {
                    return true;
                }
            }
        } catch (Throwable t) {
            Log.d(TAG, t.getMessage());
        }

        // check the window flags
        final Window window = activity.getWindow();
        if (window != null) {
            // Hardware acceleration can also be switched on per window, so the window's layout
            // flags are tested next.
            if ((window.getAttributes().flags & LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0) {
                return true;
            }
        }

        // check the activity's manifest flags
        try {

            PackageManager packageManager = activity.getPackageManager();
            // Last fallback is the activity's manifest flag; if the lookup fails, the method
            // returns false.
            ActivityInfo activityInfo = packageManager.getActivityInfo(activity.getComponentName(), 0);
            if ((activityInfo.flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Chrome", "getActivityInfo(self) should not fail");
        }
        return false;
    }

    /**
     * Initialize the webview by building the host page and loading it
     * @param activity located activity
     * @param options options to load the arnage asset (optional parameters, tracker to use...)
     */
    public void initWebView(Activity activity, Bundle options) throws Exception {
        mActivity = activity;

        LibManager.getInstance(mActivity);

        Bundle arnageOptions = new Bundle();
        // options must not be null; debug mode adds console tracing at level 5, otherwise only the
        // SDK level is passed.
        if (options.getBoolean("debug", false)) {
            arnageOptions.putBoolean("debug", true);
            arnageOptions.putInt("trace/level", 5);
            arnageOptions.putString("trace/type", "console");
        }
        arnageOptions.putInt("android/sdkInt", android.os.Build.VERSION.SDK_INT);
        // The inner format yields e.g. "var arnageOptions = {"android/sdkInt":28};", which goes
        // into the first %s; the second %s is the asset URI of arnage.js. %% becomes a literal %,
        // giving the 100% sizes.
        _htmlData = String.format(
                "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\"><html><head><title>Sticky Arnage</title><meta name='viewport' content='width=device-width, height=device-height, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'><meta http-equiv='Content-Type' content='text/html;charset=utf-8' /><meta http-equiv='Content-Security-Policy' content=\"default-src * android-webview-video-poster:; style-src 'self' 'unsafe-inline'; img-src * data: blob: android-webview-video-poster:; script-src * 'unsafe-inline' 'unsafe-eval'\"><script type='text/javascript'>%s;</script><style type='text/css'>body, html { background:transparent; padding : 0px; margin : 0px; width : 100%%; height : 100%%; overflow:hidden; } body div, body video { -webkit-transform: translate3d(0,0,0); } </style><script type='text/javascript' src='%s'></script></head><body></body></html>",
                String.format("var arnageOptions = %s;", Util.toJSON(arnageOptions)), LibManager.getInstance(mActivity).getAssetUri("arnage.js"));

        // Goes through loadUrlNow so BASEURL resolves to the page just built.
        loadUrlNow(BASEURL);
    }

    /**
     * Check transparency status
     * @return transparency
     */
    public boolean isTransparent() {
        return mTransparency;
    }

    /**
     * Load a local url in the webview
     * @param url
     */
    public void loadUrlNow(String url) {
        // Only an exact match loads the host page; any other URL goes straight to WebView.loadUrl
        // without the filtering done by loadUrlIntoView.
        if (BASEURL.equals(url)) {
            // The empty history URL is passed as the last argument.
            mWebView.loadDataWithBaseURL(url, _htmlData, "text/html", "UTF-8", "");
        }
        else {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Set the listener on ad state update messages
     * @param adStateMessageListener listener to set
     */
    public void setAdStateMessageListener(AdStateMessageListener adStateMessageListener) {
        mAdStateMessageListener = adStateMessageListener;
    }

    /**
     * Choose hardware acceleration
     * @param hardareAcceleration whether hardware acceleration should be enabled
     */
    @SuppressLint("NewApi")
    public void setHardwareAcceleration(boolean hardareAcceleration) {
        if (Build.VERSION.SDK_INT >= 11) {
            // Below API 11 this does nothing, so the rendering mode stays as it was.
            mWebView.setLayerType(hardareAcceleration ? WebView.LAYER_TYPE_HARDWARE : WebView.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Choose whether media playback of autoplay needs a user gesture
     * @param required whether media playback requires user interaction
     */
    @SuppressLint("NewApi")
    public void setMediaPlaybackRequiresUserGesture(boolean required) {
        if (Build.VERSION.SDK_INT >= 17) {
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(required);
        }
    }

    /**
     * Change webview transparency
     * @param transparency
     */
    public void setTransparency(boolean transparency) {
        // Returning early avoids reapplying the layer type and background when nothing changes.
        if (mTransparency == transparency) {
            return;
        }

        mTransparency = transparency;
        if (mTransparency) {
            Log.v(TAG, "enable transparency");
            // A transparent background is paired with a software layer, while an opaque black
            // background is paired with a hardware layer.
            setHardwareAcceleration(false);
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }
        else {
            Log.v(TAG, "disable transparency");
            setHardwareAcceleration(true);
            mWebView.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Start an arnage ad
     * @param url
     * @param options
     * @throws JSONException
     */
    public void startArnage(String url, Bundle options) throws JSONException {
        // Works on a copy so the keys added below do not change the caller's bundle.
        Bundle startOptions = new Bundle(options);
        // Stores activityOwner as an explicit boolean, false when absent.
        startOptions.putBoolean("activityOwner", options.getBoolean("activityOwner", false));

        Bundle parameters = new Bundle();
        parameters.putString("focus", "true");
        parameters.putString("percentViewable", "100");
        parameters.putString("componentId", "arnage");
        parameters.putString("supportsFlash", "false");
        parameters.putString("supportsJavascript", "true");
        parameters.putString("componentVersion", LibManager.getInstance(mActivity).getVersion());
        // Uses the view's current size, e.g. "1080x607"; a view that has not been laid out yet
        // gives "0x0".
        parameters.putString("playerSize", "" + getView().getWidth() + "x" + getView().getHeight());


        String advertisingId = LibManager.getInstance(mActivity).getAdvertisingID();
        // limitTracking and deviceIfa are only sent when an advertising ID is available.
        if (advertisingId != null) {
            parameters.putBoolean("limitTracking", LibManager.getInstance(mActivity).isTrackingLimited());
            parameters.putString("deviceIfa", advertisingId);
        }
        startOptions.putBundle("parameters" , parameters);

        // If html5 rendering is unsupported, && skips the rest and rendering is software.
        // Otherwise hasHardwareAcceleration is evaluated as the default even when the option is
        // present, and the option wins if set.
        boolean hardwareAccelerated = LibManager.getInstance(mActivity).isRenderingModeSupported("html5")
                && options.getBoolean("hardwareAccelerated", hasHardwareAcceleration(mActivity));


        // Hardware rendering goes with an opaque view and software rendering with a transparent
        // one, through setTransparency.
        if (hardwareAccelerated) {
            setTransparency(false);
        }
        else {
            setTransparency(true);
        }
        // JSONObject.quote turns the URL into a JavaScript string literal, e.g. startArnage("u",
        // {...}, false); the call is queued, not run at once.
        sendJavascript(String.format("startArnage(%s,%s,%s);", JSONObject.quote(url), Util.toJSON(startOptions), hardwareAccelerated ? "true" : "false"));
    }

    @Override
    public WebView getView() {
        // Returns the WebView type itself rather than a plain View, so callers can use WebView
        // methods directly.
        return mWebView;
    }
}
