/*
 * Layout that hosts one Arnage web view and relays messages between native code and its
 * JavaScript. init creates the view on the first call, and the view then sends its messages to
 * onMessage. onMessage handles error reports and the results of JavaScript evaluated with a
 * callback, and passes State and Ad messages to onCustomMessage, which forwards them on the UI
 * thread to the abstract handlers. A State.init message marks the native side ready and starts
 * Arnage, and State.arnageStarted releases JavaScript queued until then. A fatal error suppresses
 * later State and Ad messages until init is called again.
 */
package com.valbedex.arnage.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbedex.arnage.common.JSResultCallback;
import com.valbedex.arnage.webview.StickyWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StickyView extends RelativeLayout implements
        StickyWebView.AdStateMessageListener {

    /**
     * General Constants
     */
    public static final String STICKY_EXTRA_PREROLL = "ads/zones/preroll";
    public static final String STICKY_EXTRA_MIDROLL = "ads/zones/midroll";
    public static final String STICKY_EXTRA_POSTROLL = "ads/zones/postroll";
    public static final String STICKY_EXTRA_ZONEID = "environment/zoneId";
    public static final String STICKY_EXTRA_VIDEOURL = "videoURL";
    public static final String STICKY_EXTRA_MIDROLL_DELAY = "ads/midrollDelay";
    public static final String STICKY_EXTRA_REMAINING_MSG = "remainingAdTime";
    public static final String STICKY_EXTRA_PROTOCOL = "protocol";
    private static final String LOG_TAG = "Arnage.StickyView";

    /*****************************************************************************
     * Life cycle of the stickyView *
     *****************************************************************************/
    private static final int ACTIVITY_STARTING = 0;
    private static final int ACTIVITY_PAUSE = 1;
    private static final int ACTIVITY_RUNNING = 2;
    private static final int ACTIVITY_EXITING = 3;
    private int activityState = ACTIVITY_STARTING;

    protected boolean keepRunning = true;
    protected boolean mNativeReady = false;
    protected boolean mArnageReady = false;
    protected boolean mInitialized = false;
    protected String mLastError = null;
    /**
     * -1 means no specific code; every error raised within this class uses -1.
     */
    protected int mErrorCode = -1;
    protected String mType;
    protected StickyWebView appView;
    /**
     * Statements queued while Arnage is not ready, sent in arrival order on arnageStarted.
     */
    private List<String> mJSCallPending = new ArrayList<String>();
    protected Activity mActivity;
    protected Bundle mConfig;
    /**
     * Pending result callbacks keyed by decimal id; a concurrent map rejects null values, so
     * callers must pass a callback.
     */
    private Map<String, JSResultCallback> gJSCallbacks = new ConcurrentHashMap<String, JSResultCallback>();
    /**
     * Counter for callback ids, starting at 0.
     */
    private int gJSCallbackId = 0;

    public StickyView(Context context, String type) {
        super(context);
        mType = type;
    }

    private void onArnageReady() {
        mArnageReady = true;
        // Sets the flag first, so statements sent from now on go straight to the view instead of
        // the queue.
        for (String javascript : mJSCallPending) {
            appView.sendJavascript(javascript);
        }
        mJSCallPending.clear();
    }

    // Clear the resource cache. Note that webcore (resource cache) uses a
    // single cache for all the WebViews.
    public void clearCache() {
        if (appView != null) {
            appView.clearCache(true);
        }
    }

    public void clearHistory() {
        if (appView != null) {
            appView.clearHistory();
        }
    }

    /**
     * Creates the web view on the first call, or starts Arnage once the
     * native side has reported that it is ready.
     */
    public void init(Activity activity, Bundle config) {
        mConfig = config;
        mActivity = activity;
        // Clearing the error lets onCustomMessage accept messages again after a fatal error.
        mLastError = null;
        mErrorCode = -1;

        try {
            // Once the native side has reported init, later calls restart Arnage with the new
            // config; before that, calls after the first are ignored.
            if (mNativeReady) {
                appView.startArnage(mType, config);
            } else if (mInitialized) {
                return;
            } else {

                // Set before creating the view, so a failure below still blocks retries through
                // this branch.
                mInitialized = true;
                ActivityManager am = new ActivityManager(
                        mActivity, mConfig);
                appView = am.createWebView();
                onInitAppView();
                appView.setAdStateMessageListener(this);

                appView.getView().setVisibility(View.VISIBLE);
                LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                // The view fills this layout in both directions.
                addView(appView.getView(), params);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Initialization failed.", e);
            // Any creation failure becomes a fatal error with code -1.
            setFatalError("Initialization failed.", -1);
        }
    }

    protected void onInitAppView() {

    }

    /**
     * Receives the Ad event name without its prefix and the message arguments, on the UI thread;
     * exceptions it throws are logged, not propagated.
     */
    abstract protected void onAdMessage(String action, JSONArray args)
            throws Exception;

    /**
     * Called for every State message, including init and arnageStarted, before the built-in
     * handling of arnageStarted.
     */
    abstract protected void onStateMessage(String action, JSONArray args)
            throws Exception;

    /**
     * Invoked on the UI thread by setFatalError with the stored message and code.
     */
    abstract protected void onError(String error, int errorCode);

    /**
     * Dispatches "State.*" and "Ad.*" messages on the UI thread.
     *
     * @param customMessage
     * @param args
     */
    protected final void onCustomMessage(final String customMessage,
                                         final Object args) {

        // After a fatal error, all State and Ad messages are dropped until init clears mLastError.
        if (mLastError != null) {
            return;
        }

        /* Detect State messages arriving and to update locally */
        String stateMessage = null;

        if (customMessage.startsWith("State")) {
            // Keeps the part after the first dot, e.g. State.arnageStarted gives arnageStarted; a
            // name without a dot is kept whole, since indexOf returns -1.
            stateMessage = customMessage.substring(customMessage.indexOf('.') + 1);

            // The arguments are cast to JSONArray here, so a different type fails on this thread
            // before anything is posted.
            final JSONArray fmessageParams = (JSONArray) args;
            final String fState = stateMessage;

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (appView == null) {
                        return;
                    }

                    try {
                        onStateMessage(fState, fmessageParams);

                    } catch (Throwable t) {
                        Log.e(LOG_TAG, "State update failed. ('" + fState
                                + "')", t);
                    }

                    // The ready flush runs even when the subclass handler threw.
                    if ("arnageStarted".equals(fState)) {
                        onArnageReady();
                    }
                }
            });

        } else if (customMessage.startsWith("Ad")) {
            final String eventName = customMessage.substring(customMessage.indexOf('.') + 1);
            final JSONArray messageParams = (JSONArray) args;

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (appView == null) {
                        return;
                    }

                    try {

                        onAdMessage(eventName, messageParams);

                    } catch (Throwable t) {
                        Log.e(LOG_TAG, "Ad event failed. ('" + eventName + "')", t);
                    }
                }
            });
        }

        // Checked outside the posted task, so mNativeReady is set on the calling thread before the
        // UI thread starts Arnage.
        if ("init".equals(stateMessage)) {
            /* Arnage is ready to be started */

            mNativeReady = true;

            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Reads appView once, so the null check and the call use the same instance.
                    final StickyWebView arnageInstance = appView;

                    if (arnageInstance == null) {
                        return;
                    }

                    try {

                        arnageInstance.startArnage(mType, mConfig);

                    } catch (Throwable t) {
                        Log.e(LOG_TAG, "startArnage failed.", t);
                    }
                }
            });
        }
    }

    /**
     * Call this from Activity.onDestroy()
     */
    public boolean onDestroy() {
        // Returns true even when no view was created, unlike onPause and onResume.
        if (appView != null) {
            appView.destroy();
        }
        return true;
    }

    /**
     * Call this from Activity.onPause()
     */
    public boolean onPause() {
        if (appView != null) {
            appView.onPause();
            // False tells the caller that no view exists yet.
            return true;
        }
        return false;
    }

    /**
     * Call this from Activity.onResume()
     */
    public boolean onResume() {
        if (appView != null) {
            appView.onResume();
            return true;
        }
        return false;
    }

    /**
     * Only logs and reports the event as handled.
     */
    public boolean onNewIntent(Intent intent) {
        Log.i("ARNAGE-CORE", "onNewIntent is deprecated on arnage core");
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i("ARNAGE-CORE", "onCreateOptionsMenu is deprecated on arnage core");
        return true;
    }

    /**
     * Receives messages sent from the WebView.
     *
     * @param type The message name: "onReceivedError", "Callback.&lt;id&gt;" for
     *             results of sendJavascript with a callback, or a custom message.
     * @param data The arguments of the message.
     * @return Always null.
     */

    @Override
    public final Object onMessage(String type, Object data) {
        Log.v(LOG_TAG, String.format("onMessage(%s,%s)", type, data != null ? data.toString() : "null"));

        if ("onReceivedError".equals(type)) {
            JSONObject d = (JSONObject) data;
            // A missing field in the error data is only printed, and no fatal error is raised.
            try {
                this.onReceivedError(d.getInt("errorCode"),
                        d.getString("description"), d.getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.startsWith("Callback.")) {
            // E.g. Callback.0 yields id 0, the first id handed out by sendJavascript with a
            // callback.
            final String id = type.substring("Callback.".length());
            if (!gJSCallbacks.containsKey(id)) {
                Log.w(LOG_TAG, "Unknown js callback. ('" + id + "')");
                return null;
            }
            JSResultCallback cb = gJSCallbacks.get(id);
            // Removed before it runs, so each callback fires at most once and a repeated id is
            // logged as unknown.
            gJSCallbacks.remove(id);

            if (cb == null) {
                Log.w(LOG_TAG, "Unexpected js callback. ('" + id + "')");
                return null;
            }
            cb.onResult((JSONArray) data);
        } else {
            // Other names go to onCustomMessage, which ignores those not starting with State or
            // Ad.
            onCustomMessage(type, data);
        }

        return null;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.i("ARNAGE-CORE", "onPrepareOptionsMenu is deprecated on arnage core");
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("ARNAGE-CORE", "onOptionsItemSelected is deprecated on arnage core");
        return true;

    }

    public boolean onActivityResult_2(int requestCode, int resultCode,
                                      Intent intent) {
        Log.i("ARNAGE-CORE", "onActivityResult is deprecated on arnage core");
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i("ARNAGE-CORE", "onKeyUp is deprecated on arnage core");
        return true;

    }

    public void onReceivedError(int errorCode, String description,
                                String failingUrl) {
        // Code -1 is passed whatever the WebView error code was, which survives only in the
        // message text.
        this.setFatalError(
                String.format("onReceivedError(errorCode:%d,description:%s,failingUrl:%s)",
                        errorCode, description, failingUrl), -1);

    }

    /**
     * Silently dropped when no view has been created.
     */
    public void postMessage(String type, Object message) {
        if (appView != null) {
            appView.postMessage(type, message);
        }
    }

    protected void release() {
        // getHandler is null while the view is not attached to a window, and then no release
        // message is sent.
        final Handler handler = this.getHandler();
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        postMessage("onArnageRelease", null);
                    } catch (Throwable t) {
                        Log.e(LOG_TAG, "release failed.", t);
                    }

                }

            });
        }
    }

    public boolean isArnageReady() {
        return mArnageReady;
    }

    public void sendJavascript(final String statement) {

        // Before arnageStarted the statement is queued and later sent by onArnageReady instead.
        if (mArnageReady) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread, which the WebView requires for script evaluation.
                    appView.sendJavascript(statement);
                }
            });
        } else {
            mJSCallPending.add(statement);
        }
    }

    public void sendJavascript(final String js,
                               final JSResultCallback callback) {

        // Ids are decimal strings of an increasing counter: 0, 1, 2 and so on.
        final String callbackId = String.format("%d", gJSCallbackId++);

        gJSCallbacks.put(callbackId, callback);
        // The expression runs in a setTimeout; its result is stringified as a one-element string
        // array and sent back through the bridge with the id, and errors go to catchError.
        sendJavascript(String.format(
                "setTimeout(function() { try { var result = %s; NativeInterface.exec('%s','%s','%s',JSON.stringify([''+result])); } catch(err) { " + "catchError(err); } },0)",
                js, "Ad", callbackId, "Callback"));
    }

    public void setFatalError(String message, int errorCode) {
        // The message is stored before posting, so the posted task and onCustomMessage both see
        // it.
        Log.d(LOG_TAG, "fatal error : " + message);
        mLastError = message;
        mErrorCode = errorCode;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Tells the web side first, then the subclass, on the UI thread.
                    postMessage("onArnageError", null);
                    onError(mLastError, mErrorCode);
                } catch (Throwable t) {
                    Log.e(LOG_TAG, "setError failed.", t);
                }
            }
        });
    }

    public void loadUrl(String url) {
        if (appView != null) {
            appView.loadUrlNow(url);
        }
    }

}
