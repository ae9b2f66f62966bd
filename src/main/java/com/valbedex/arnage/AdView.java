/*
 * Hosts a script-driven ad in the base class's script view. Commands go out as sendJavascript
 * calls, and events come back through onAdMessage and onStateMessage to single listeners. Teardown
 * starts in stopAd, which arms a timeout, posts "onDispose" to the bridge and asks the script to
 * stop. An "AdStopped" message or the timeout then calls onComplete, which runs once and, on the
 * UI thread, runs mOnComplete and release. onError swaps mOnComplete so that teardown reports the
 * error instead of completion. init resets the flags and builds the default mOnComplete, so it is
 * meant to run before any teardown.
 */
package com.valbedex.arnage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbedex.arnage.common.IAdView;
import com.valbedex.arnage.common.ProgressView;
import com.valbedex.arnage.common.ProxyUtil;
import com.valbedex.arnage.core.StickyView;
import com.valbedex.arnage.webview.BridgeManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class AdView extends StickyView implements IAdView
{
    private static final String TAG = "ArnageCore.AdView";
    /**
     * Starts as true and flips on each "AdLinearChange" event; the event's arguments are not read.
     */
    private boolean isLinear = true;
    private boolean isExpanded = false;

    protected boolean keepRunning = true;

    public AdView(Context context)
    {
        super(context, "vpaid");
        setBackgroundColor(Color.TRANSPARENT);
    }

    private IAdView.OnCompleteListener mCompleteListener;
    /**
     * Guards onComplete so that its body runs at most once per init.
     */
    private boolean mComplete = false;

    private IAdView.OnReadyListener mReadyListener;

    private IAdView.OnLoadedListener mLoadedListener;
    private boolean mLoaded = false;

    private IAdView.OnErrorListener mErrorListener;

    private IAdView.OnMessageListener mMessageListener;

    /**
     * Action run at the end of teardown: the complete listener by default, or the error listener
     * after onError.
     */
    private Runnable mOnComplete;

    /**
     * Non-null while a stop is pending; stopAd uses it to ignore repeated calls.
     */
    private Timer mDisposeTimeout;

    private ProgressView mProgressView;


    @Override
    public boolean adExpanded() {
        return this.isExpanded;
    }

    @Override
    public boolean adLinear() {
        return this.isLinear;
    }

    @Override
    public void collapseAd()
    {
        sendJavascript("com.valbedex.mobile.ad.collapseAd();");
    }

    @Override
    public void expandAd()
    {
        sendJavascript("com.valbedex.mobile.ad.expandAd();");
    }

    @Override
    public void init(Activity activity, Bundle options)
    {
        // default values
        mComplete = false;
        mLoaded = false;

        // init progress view
        mProgressView = new ProgressView(getContext());
        addView(mProgressView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mOnComplete = new Runnable()
        {
            public void run()
            {
                // The listener field is read when the action runs, so a listener set after init is
                // still called.
                if (mCompleteListener != null)
                    mCompleteListener.onComplete();
            }
        };

        // init super
        super.init(activity, options);
    }

    @Override
    public boolean onBackPressed()
    {
        // Read before stopAd starts teardown. True only when no script view was ever created.
        final boolean loadErrored = (appView == null);
        // stopAd tears the ad down, which is the expected behavior
        // when a user press 'back'
        stopAd();
        return loadErrored;
    }

    protected void onComplete()
    {
        // Cancelling the timer stops a pending timeout once completion arrives some other way.
        if (mDisposeTimeout != null)
            mDisposeTimeout.cancel();
        mDisposeTimeout = null;

        // Can be reached from the Timer thread and from the message path. The check and the set
        // under one lock let only the first caller continue.
        synchronized (this)
        {
            if (mComplete)
                return;
            mComplete = true;
        }

        // The cast needs the context to be an Activity, because the completion action and release
        // run on its UI thread.
        if (getContext() == null)
            return;

        ((Activity)getContext()).runOnUiThread(new Runnable() {
            public void run()
            {
                if (mOnComplete != null)
                    mOnComplete.run();

                release();
            }
        });
    }

    @Override
    protected void onError(final String message, final int errCode)
    {
        // The error listener replaces the completion action. If teardown has already finished,
        // stopAd returns at once and this action never runs.
        mOnComplete = new Runnable() {
            public void run()
            {
                if (mErrorListener != null)
                    mErrorListener.onError(errCode, message);
            }
        };

        stopAd();
    }

    @Override
    protected void onAdMessage(final String event, final JSONArray args)
    {
        Log.d(TAG, "onAdMessage : "+event);

        if (event.equals("AdError"))
        {
            // Same fallback as elsewhere: the first argument, "???" for an empty array, or the
            // array text when reading fails. It is reported with code 0.
            String parameters = null;

            try
            {
                if (args.length() >= 1)
                    parameters = args.getString(0);
                else
                    parameters = "???";
            }
            catch(Exception e)
            {
                parameters = args.toString();
            }

            setFatalError(parameters, 0);
        }
        else if (event.equals("AdVastLoaded"))
        {
            // mLoaded lets a loaded listener registered later be called immediately.
            mLoaded = true;
            if (mLoadedListener != null)
                mLoadedListener.onLoaded();
        }
        else if (event.equals("AdStopped"))
        {
            onComplete();
        }
        else if (event.equals("AdLinearChange"))
        {
        	this.isLinear = !this.isLinear;
        }
        else if(event.equals("AdExpandedChange"))
        {
        	this.isExpanded = !this.isExpanded;
        }

        /* programmer's events */
        if (mMessageListener != null)
            mMessageListener.onMessage(event, args);
    }

    @Override
    public void onStateMessage(String eventName, JSONArray args) throws Exception
    {
        if (eventName.equals("performClick"))
        {
            performClick();
        }
        else if (eventName.equals("init"))
        {
            // Reaches only a ready listener stored before the view was ready; setOnReadyListener
            // calls later ones directly.
            if(mReadyListener != null)
                mReadyListener.onReady();
        }
        else if(eventName.equals("loading"))
        {
            if (mProgressView == null)
                return;
            removeView(mProgressView);
            mProgressView = null;
        }
        else if(eventName.equals("visibility"))
        {
            if (args.getBoolean(0) == true)
                appView.getView().setVisibility(View.VISIBLE);
            else
                appView.getView().setVisibility(View.INVISIBLE);
        }
        else if(eventName.equals("transparency"))
        {
            appView.setTransparency(args.getBoolean(0));
        }
    }

    @Override
    public void pauseAd()
    {
        sendJavascript("com.valbedex.mobile.ad.pauseAd();");
    }

    @Override
    public void resumeAd()
    {
        sendJavascript("com.valbedex.mobile.ad.resumeAd();");
    }

    @Override
    public void setOnCompleteListener(OnCompleteListener onCompleteListener)
    {
        mCompleteListener = onCompleteListener;
    }

    public void setOnCompleteListenerProxy(Object implementor)
    {
        setOnCompleteListener(ProxyUtil.newInstance(implementor, IAdView.OnCompleteListener.class));
    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener)
    {
        mErrorListener = onErrorListener;
        // A listener set after an error was recorded is called at once with the stored code and
        // message.
        if (mLastError != null && mErrorListener != null)
            mErrorListener.onError(mErrorCode, mLastError);
    }

    public void setOnErrorListenerProxy(Object implementor)
    {
        setOnErrorListener(ProxyUtil.newInstance(implementor, IAdView.OnErrorListener.class));
    }

    @Override
    public void setOnLoadedListener(OnLoadedListener onLoadedListener)
    {
        // user set listener after loading
        if (mLoaded)
        {
            // After loading, the listener is called immediately and not kept; before loading it is
            // stored for the "AdVastLoaded" event.
            if (onLoadedListener != null)
                onLoadedListener.onLoaded();
        }
        else
        {
            // set listener which will be call after loading
            mLoadedListener = onLoadedListener;
        }
    }

    public void setOnLoadedListenerProxy(Object implementor)
    {
        setOnLoadedListener(ProxyUtil.newInstance(implementor, IAdView.OnLoadedListener.class));
    }

    @Override
    public void setOnMessageListener(OnMessageListener onMessageListener)
    {
        mMessageListener = onMessageListener;
    }

    public void setOnMessageListenerProxy(Object implementor)
    {
        setOnMessageListener(ProxyUtil.newInstance(implementor, IAdView.OnMessageListener.class));
    }

    @Override
    public void setOnReadyListener(OnReadyListener onReadyListener)
    {
        // Same pattern as the loaded listener, using isArnageReady instead of a local flag.
        if (isArnageReady())
        {
            if(onReadyListener != null)
                onReadyListener.onReady();
        }
        else
        {
            mReadyListener = onReadyListener;
        }
    }

    public void setOnReadyListenerProxy(Object implementor)
    {
        setOnReadyListener(ProxyUtil.newInstance(implementor, IAdView.OnReadyListener.class));
    }

    @Override
    public void skipAd()
    {
    	sendJavascript("com.valbedex.mobile.ad.skipAd();");
    }

    @Override
    synchronized public void startAd()
    {
    	sendJavascript("com.valbedex.mobile.ad.startAd();");
    }

    @Override
    public void stopAd()
    {
        // Example: a first call with a script view present arms a timer for "disposeTimeout" (5000
        // ms by default), posts "onDispose" and sends stopAd. A second call before completion
        // returns at the timer check, and a call after completion returns here.
        if (mComplete)
            return;

        // load error didn't call onComplete
        if (appView == null)
        {
            onComplete();
            return;
        }

        // already stopping
        if (mDisposeTimeout != null)
            return;

        // Timeout for onDispose
        mDisposeTimeout = new Timer();
        mDisposeTimeout.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                onComplete();
            }
        }, mConfig.getInt("disposeTimeout", 5000));

        // notify the bridge that the ad is being disposed
        BridgeManager bridge = appView.getBridgeManager();
        if (bridge != null)
            bridge.postMessage("onDispose", null);

        // A script that is not ready cannot handle stopAd, so teardown finishes at once, and
        // onComplete cancels the timer just armed.
        if (isArnageReady())
            sendJavascript("com.valbedex.mobile.ad.stopAd();");
        else
            onComplete();
    }

    public View getView() {
        // The view itself serves as the ad's displayed view.
        return this;
    }



}
