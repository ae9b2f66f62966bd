/*
 * Hosts ad UI in an inherited web view (appView) on top of a player that implements
 * IFreewheelPlayer, and relays events both ways. setFreewheelPlayer registers one listener that
 * forwards player events into the page and one internal VPAID listener that shows the web view on
 * ad start and hides it on slot completion. init adds a progress view, disables the player's
 * controls, runs StickyView's init and then hides the web view. onInitAppView exposes the player
 * to the page as IFreewheelPlayerBridge. Page messages reach onAdMessage and onStateMessage: load
 * results toggle the player's controls, and tagged VPAID messages fan out to the registered
 * listeners. The public control methods each call one page function.
 */
package com.valbedex.arnage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valbedex.arnage.common.JSResultCallback;
import com.valbedex.arnage.common.Listener.AbstractFreewheelPlayerEventListener;
import com.valbedex.arnage.common.Listener.VpaidEventListener;
import com.valbedex.arnage.common.PlayerAdsManager.IFreewheelPlayer;
import com.valbedex.arnage.common.ProgressView;
import com.valbedex.arnage.core.StickyView;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;

public class PlayerAdsManager extends StickyView
{
    private ProgressView mProgressView;

    /**
     * Listeners are called in the order they were added; duplicates are kept, and remove drops one
     * occurrence.
     */
    protected Collection<VpaidEventListener> vpaidEventListeners = new ArrayList<VpaidEventListener>();

    /**
     * Set only through setFreewheelPlayer, which ignores null.
     */
    protected IFreewheelPlayer mFreewheelPlayer;

    public PlayerAdsManager(Context context, IFreewheelPlayer player)
    {
        super(context, "player-ads-manager");
        setBackgroundColor(Color.TRANSPARENT);
        setFreewheelPlayer(player);
    }

    /**
     * Delegates straight to the player; this manager keeps no copy of these listeners.
     */
    public void addIFreewheePlayerEventListener(AbstractFreewheelPlayerEventListener freewheelPlayerEventListener)
    {
        mFreewheelPlayer.addIFreewheelPlayerEventListener(freewheelPlayerEventListener);
    }

    public void addVpaidEventListener(VpaidEventListener vpaidEventListener)
    {
        vpaidEventListeners.add(vpaidEventListener);
    }

    public void dispose() {
        appView.destroy();
    }

    protected void fireVpaidEventListener(String eventType)
    {
        for (VpaidEventListener vpaidEventListener : vpaidEventListeners) {
            // Every listener, the internal one included, gets the event name with null data.
            vpaidEventListener.dispatch(eventType, null);
        }
    }

    public IFreewheelPlayer getFreewheelPlayer()
    {
        return mFreewheelPlayer;
    }

    @Override
    public void init(final Activity activity, Bundle config)
    {
        // The progress view fills the container until the page reports "loading", which removes
        // it, or "loadSucceeded", which hides it.
        addView(mProgressView = new ProgressView(getContext()), new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Controls stay disabled until the page reports its load result; only "loadFailed" enables
        // them again.
        mFreewheelPlayer.disableControls();

        // The web view is hidden right after this call and is shown again only when the internal
        // VPAID listener gets adStarted.
        super.init(activity, config);

        // hiding our view until we have something to display
        appView.getView().setVisibility(View.INVISIBLE);
    }

    public void isAdRunning(JSResultCallback callback)
    {
        // The answer comes back through the callback from the page's isAdPlaying function.
        sendJavascript("com.valbedex.mobile.component.isAdPlaying();", callback);
    }

    public void isAdSkippable(JSResultCallback callback)
    {
        sendJavascript("com.valbedex.mobile.component.isAdSkippable();", callback);
    }

    @Override
    protected void onAdMessage(final String message, final JSONArray arg) throws Exception
    {
        // Message names are checked first, so "loadSucceeded" and "loadFailed" never reach the
        // VPAID check; for other messages an empty arg makes getString(0) throw, and the exception
        // leaves this method.
        if (message.equals("loadSucceeded"))
        {
            // Null once a "loading" state message has removed the progress view.
            if (mProgressView != null)
                mProgressView.setVisibility(View.INVISIBLE);
            mFreewheelPlayer.disableControls();
        }
        else if (message.equals("loadFailed"))
        {
            mFreewheelPlayer.enableControls();
        }
        else if (arg.getString(0) != null && arg.getString(0).equals("PlayerAdsManager:VpaidEvent"))
        {
            // fire VPAID event listeners
            fireVpaidEventListener(message);
        }
    }


    public boolean onBackPressed()
    {
        // Always false, so the back press is never consumed here.
        return false;
    }


    @Override
    public boolean onDestroy()
    {
        return super.onDestroy();
    }

    /**
     * Errors reported through this hook are ignored.
     */
    @Override
    protected void onError(String error, int errorCode) {}

    @Override
    protected void onInitAppView()
    {
        // The player gets the activity before the page can reach it; addJavascriptInterface
        // exposes the player's JavaScript-annotated methods under the given name.
        mFreewheelPlayer.setUIActivity(this.mActivity);
        appView.addJavascriptInterface(mFreewheelPlayer, "IFreewheelPlayerBridge");
    }

    @Override
    public void onStateMessage(final String type, final JSONArray arg) throws Exception
    {
        // Every state message type is logged before dispatch.
        Log.d("STATE_MESSAGE", type);
        if (type.equals("performClick"))
        {
            performClick();
        }
        else if (type.equals("init"))
        {
            // nothing to do
        }
        else if (type.equals("error"))
        {
            // "???" remains when arg is empty; if reading the first element throws, the whole
            // array text is used, so ["x"] gives "Script error. ('x')" with code -2.
            String errorText = "???";
            try
            {
                if (arg.length() >= 1) {
                    errorText = arg.getString(0);
                }
            }
            catch (Exception e)
            {
                errorText = arg.toString();
            }
            setFatalError("Script error. ('" + errorText + "')", -2);
        }
        else if (type.equals("loading"))
        {
            /**
             * Once loading has started, we remove our progress view
             */
            if (null == mProgressView) {
                // Only the first "loading" has a view to remove; later ones return here.
                return;
            }
            removeView(mProgressView);
            mProgressView = null;
        }
        else if (type.equals("visibility"))
        {
            // Only false hides; true leaves visibility alone, so showing is left to adStarted.
            if(!arg.getBoolean(0))
            {
                appView.getView().setVisibility(View.INVISIBLE);
            }
        }
        else if (type.equals("transparency"))
        {
            appView.setTransparency(arg.getBoolean(0));
        }
    }

    public void pauseAd()
    {
        // A one-way call with no result callback, like resumeAd, skipAd and stopAd.
        sendJavascript("com.valbedex.mobile.component.pauseAd();");
    }

    public void removeIFreewheePlayerEventListener(AbstractFreewheelPlayerEventListener freewheelPlayerEventListener)
    {
        mFreewheelPlayer.removeIFreewheelPlayerEventListener(freewheelPlayerEventListener);
    }

    public void removeVpaidEventListener(VpaidEventListener vpaidEventListener)
    {
        vpaidEventListeners.remove(vpaidEventListener);
    }

    public void resumeAd()
    {
        sendJavascript("com.valbedex.mobile.component.resumeAd();");
    }

    protected void setFreewheelPlayer(IFreewheelPlayer player) {
        if (null != player)
        {
            mFreewheelPlayer = player;
            // Each non-null call adds a fresh pair of listeners, so setting a player twice
            // registers both pairs twice.
            player.addIFreewheelPlayerEventListener(new FreewheelPlayerEventListenerToJS(this));
            this.addVpaidEventListener(new VpaidEventListenerInternal(this));
        }
    }

    public void skipAd()
    {
        sendJavascript("com.valbedex.mobile.component.skipAd();");
    }

    public void stopAd()
    {
        sendJavascript("com.valbedex.mobile.component.stopAd();");
    }

    /**
     * Each player callback becomes a dispatchFromNative call with the event name; the data
     * argument is not passed on.
     */
    private class FreewheelPlayerEventListenerToJS extends AbstractFreewheelPlayerEventListener
    {
        private StickyView _jsContext;

        FreewheelPlayerEventListenerToJS(StickyView jsContext) {
            this._jsContext = jsContext;
        }

        @Override
        protected void closed(Object data)
        {
            _jsContext.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"closed\");");
        }

        @Override
        protected void created(Object data)
        {
            _jsContext.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"created\");");
        }

        @Override
        protected void ended(Object data)
        {
            _jsContext.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"ended\");");
        }

        @Override
        protected void error(Object data)
        {
            _jsContext.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"error\");");
        }

        @Override
        protected void loaded(Object data)
        {
            _jsContext.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"loaded\");");
        }

        @Override
        protected void paused(Object data)
        {
            _jsContext.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"paused\");");
        }

        @Override
        protected void playing(Object data)
        {
            _jsContext.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"playing\");");
        }
    }

    /**
     * Receives the VPAID events that fireVpaidEventListener relays from the page and drives the
     * web view's visibility.
     */
    private class VpaidEventListenerInternal extends VpaidEventListener
    {
        private PlayerAdsManager _playerAdsManager;

        VpaidEventListenerInternal(PlayerAdsManager playerAdsManager)
        {
            this._playerAdsManager = playerAdsManager;
        }

        @Override
        protected void adSlotComplete(Object data)
        {
            // hiding our view on slot complete
            _playerAdsManager.appView.getView().setVisibility(View.INVISIBLE);
        }

        /**
         * Both setVisibility and setBackgroundColor act on the same appView view, first through
         * the stored manager and then through the outer instance.
         */
        @Override
        protected void adStarted(Object data)
        {
            // displaying our view on adstart
            _playerAdsManager.appView.getView().setVisibility(View.VISIBLE);

            // force a transparent background
            PlayerAdsManager.this.appView.getView().setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
