/*
 * Hosts a VideoView, wrapped in an IFreewheelPlayer, next to a script view of the base class, and
 * ties ad playback to content playback. Player events go to the script side as dispatchFromNative
 * calls. Script messages come back through onAdMessage and onStateMessage and are fanned out to
 * the registered listener collections. Transport calls (start, pause, seek) go to the player while
 * no ad runs, and ad commands go out as script calls. Completion listeners fire only after both
 * playerEnded and allAdsDone are set, and those two flags are set on separate event paths. The
 * expected order is construct, then init(activity), then onInitAppView, which exposes the player
 * to the script and starts playback.
 */
package com.valbedex.arnage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.valbedex.arnage.common.IAdVideo;
import com.valbedex.arnage.common.Listener.AbstractFreewheelPlayerEventListener;
import com.valbedex.arnage.common.Listener.VpaidEventListener;
import com.valbedex.arnage.common.PlayerAdsManager.FreewheelPlayer;
import com.valbedex.arnage.common.PlayerAdsManager.IFreewheelPlayer;
import com.valbedex.arnage.common.ProgressView;
import com.valbedex.arnage.common.ProxyUtil;
import com.valbedex.arnage.core.StickyView;
import com.valbedex.arnage.core.player.VideoPlayer;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;

public class AdVideo extends StickyView implements IAdVideo
{
    /**
     * A loggable TAG for this class.
     */
    private static final String TAG = "Arnage.AdVideoCore";

    /**
     * Loading progressView.
     */
    private ProgressView mProgressView;
    
    /**
     * Flag to indicate whether all the ads have successfully completed or not
     */
    private boolean allAdsDone = false;

    /**
     * Flag to indicate whether the player has successfully completed or not
     */
    private boolean playerEnded = false;
    
    /**
     * Freewheel player to handling ads and video.
     */
    protected IFreewheelPlayer mFreewheelPlayer;

    /**
     * Listener List : Vpaid events.
     */
    protected Collection<VpaidEventListener> vpaidEventListeners = new ArrayList<VpaidEventListener>();

    /**
     * Listener List : when content complete.
     */
    protected Collection<MediaPlayer.OnCompletionListener> mOnCompletionListeners = new ArrayList<MediaPlayer.OnCompletionListener>();

    /**
     * Listener List : when there's an error.
     */
    protected Collection<MediaPlayer.OnErrorListener> mOnErrorListeners = new ArrayList<MediaPlayer.OnErrorListener>();

    /**
     * Listener List : when the ad is ready.
     */
    protected Collection<OnReadyListener> mOnReadyListeners = new ArrayList<OnReadyListener>();

    /**
     * Listener List : when VideoPlayer is prepared for playback.
     */
    protected Collection<MediaPlayer.OnPreparedListener> mOnPreparedListeners = new ArrayList<MediaPlayer.OnPreparedListener>();

    /**
     * Listener List : when an ad dispatch a message.
     */
    protected Collection<OnMessageListener> mOnMessageListeners = new ArrayList<OnMessageListener>();

    /**
     * Flag to know whether the ad is running or not.
     */
    protected boolean mIsAdRunning = false;

    /**
     * Constructs a new AdVideo view.
     * 
     * @param context
     *            Activity context.
     */
    @SuppressLint("NewApi")
	public AdVideo(Context context)
    {
        super(context, "player-ads-manager");
        setBackgroundColor(Color.BLACK);
        // This constructor builds its own VideoView and attaches a fresh MediaController to it.
        // The second constructor uses the caller's VideoView as given and attaches no controller.
        VideoView videoView = new VideoView(context);
        MediaController mediaController = new MediaController(context);
        videoView.setMediaController(mediaController);
        // setFreewheelPlayer stores the field and registers both internal listeners. It has to run
        // before the next line, because addPlayerInView reads mFreewheelPlayer.
        setFreewheelPlayer(new FreewheelPlayer(videoView));
        addPlayerInView(mFreewheelPlayer.getVideoView());
    }


    /**
     * These deprecated capability checks answer true whatever the player's state.
     */
    @Override
    @Deprecated
    public boolean canPause()
    {
        return true;
    }

    @Override
    @Deprecated
    public boolean canSeekBackward()
    {
        return true;
    }

    @Override
    @Deprecated
    public boolean canSeekForward()
    {
        return true;
    }

    @Deprecated
    public VideoPlayer getVideoPlayer()
    {
        // Always null, because this class holds no VideoPlayer.
        return null;
    }

    /**
     * Adds a new Vpaid event listener.
     * 
     * @param listener
     *            Listener to add.
     */
    private void addVpaidEventListener(VpaidEventListener listener)
    {
        vpaidEventListeners.add(listener);
    }

    /**
     * Dispatches the event to every listener.
     * 
     * @param event
     *            Fired event.
     */
    private void fireVpaidEventListener(String event)
    {
        // Each listener is called with a null data argument. The only registration in this class
        // is the internal listener added by setFreewheelPlayer, once per non-null player.
        for (VpaidEventListener listener : vpaidEventListeners)
            listener.dispatch(event, null);
    }

    /**
     * Remove Vpaid event listener.
     * 
     * @param listener
     *            Listener to remove.
     */
    private void removeVpaidEventListener(VpaidEventListener listener)
    {
        vpaidEventListeners.remove(listener);
    }

    /**
     * Adds the player in the View.
     * 
     * @param view
     *            Player to add.
     */
    protected void addPlayerInView(View view)
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Fills the parent in both directions and centres the view; -1 is RelativeLayout.TRUE.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        view.setLayoutParams(layoutParams);
        addView(view);
    }

    @Override
    public boolean dispose()
    {
        // Destroys the script view if one exists and always returns true, so onBackPressed and
        // onDestroy report the event as handled. It does not stop the VideoView, which is why
        // stopPlayback stops it before calling here.
        if (appView != null)
            appView.destroy();
        return true;
    }

    /**
     * Calls the listener when the ads and the player has finished
     */
    public void fireCompletionIfNeeded(MediaPlayer mp) {

    	//only send completion once the last ad and the video have both finished
    	if (playerEnded && allAdsDone){
    		fireOnCompletionListeners(mp);
		}
    }

    /**
     * Calls the listener when playback has finished.
     * 
     * @param mp
     *            Not used parameter, present for compatibility with
     *            MediaPlayer.OnCompletionListener.
     */
    public void fireOnCompletionListeners(MediaPlayer mp) {
        // The loop runs over the ArrayList itself, so a listener that adds or removes listeners
        // during onCompletion makes the iterator throw ConcurrentModificationException. The same
        // holds for the other fire methods.
        for (MediaPlayer.OnCompletionListener listener : mOnCompletionListeners) {
            listener.onCompletion(mp);
        }
    }

    /**
     * Calls the listener when an error occurs.
     * 
     * @param mp
     *            Not used parameter, present for compatibility with
     *            MediaPlayer.OnErrorListener.
     * @param what
     *            Error code.
     * @param extra
     *            Extra error code.
     */
    public void fireOnErrorListeners(MediaPlayer mp, int what, int extra)
    {
        for (MediaPlayer.OnErrorListener listener : mOnErrorListeners)
            listener.onError(mp, what, extra);
    }

    /**
     * Calls the listeners when an ad dispatch a message.
     * 
     * @param message
     *            Message dispatched.
     * @param args
     *            Array of arguments.
     */
    public void fireOnMessageListeners(String message, Object args)
    {
        for (OnMessageListener listener : mOnMessageListeners)
            listener.onMessage(message, args);
    }

    /**
     * Calls the listeners when the player is prepared for playback.
     * 
     * @param mp
     *            Not used parameter, present for compatibility with
     *            MediaPlayer.OnPreparedListener.
     */
    public void fireOnPreparedListeners(MediaPlayer mp)
    {
        for (MediaPlayer.OnPreparedListener listener : mOnPreparedListeners)
            listener.onPrepared(mp);
    }

    /**
     * Calls the listeners when the ad is ready.
     */
    public void fireOnReadyListener()
    {
        for (OnReadyListener listener : mOnReadyListeners)
        {
            listener.onReady();
        }
    }

    @Override
    public int getAudioSessionId()
    {
        // VideoView.getAudioSessionId exists only from API 18, so older devices get -1.
        if (Build.VERSION.SDK_INT >= 18)
            return mFreewheelPlayer.getVideoView().getAudioSessionId();
        return -1;
    }

    @Override
    public int getBufferPercentage()
    {
        return mFreewheelPlayer.getVideoView().getBufferPercentage();
    }

    @Override
    public int getCurrentPosition()
    {
        // The player's time is treated as seconds and truncated to whole milliseconds, e.g.
        // 12.3456 becomes 12345.
        return (int) (mFreewheelPlayer.getCurrentTime() * 1000.0F);
    }

    @Override
    public int getDuration()
    {
        return (int) (mFreewheelPlayer.getDuration() * 1000.0F);
    }

    public void init(Activity activity)
    {
        // Same as the two-argument init with a null arguments bundle.
        init(activity, null);
    }

    @Override
    public boolean isAdRunning()
    {
        return mIsAdRunning;
    }

    @Override
    public boolean isPlaying()
    {
        return mFreewheelPlayer.getVideoView().isPlaying();
    }

    @Override
    protected void onAdMessage(String event, JSONArray args) throws Exception
    {
        // On a successful load the progress view is hidden, the player's controls are disabled,
        // and the prepared listeners fire, with a null MediaPlayer, before the ready listeners.
        if(event.equals("loadSucceeded"))
        {
            if (mProgressView != null)
                mProgressView.setVisibility(View.INVISIBLE);
            mFreewheelPlayer.disableControls();
            fireOnPreparedListeners(null);
            fireOnReadyListener();
        }
        else if(event.equals("loadFailed"))
        {
            // A failed load gives the controls back and reports -1 for both error codes.
            mFreewheelPlayer.enableControls();
            fireOnErrorListeners(null, -1, -1);
        }
        else if (args.length() > 0 && args.getString(0) != null && args.getString(0).equals("PlayerAdsManager:VpaidEvent")){
                fireVpaidEventListener(event);
        }
    	fireOnMessageListeners(event, args);  // This must be fired always..  Otherwise the listener misses some of the messages
    }

    @Override
    public boolean onBackPressed()
    {
        return dispose();
    }

    @Override
    public boolean onDestroy()
    {
        return dispose();
    }

    @Override
    protected void onError(String message, int errCode)
    {
        // The script's error code becomes the "what" value with -1 as extra; the message text is
        // not passed on.
        fireOnErrorListeners(null, errCode, -1);
    }

    @Override
    protected void onInitAppView() {
        mFreewheelPlayer.setUIActivity(mActivity);
        // The player object is exposed to the script under this name. Then start() begins content
        // playback, unless an ad is already marked as running.
        appView.addJavascriptInterface(mFreewheelPlayer, "IFreewheelPlayerBridge");
        start();
    }

    @Override
    @Deprecated
    public void onStateMessage(String eventName, JSONArray args) throws Exception
    {
        Log.d("STATE_MESSAGE", eventName);

        if (eventName.equals("performClick"))
        {
            performClick();
        }
        else if (eventName.equals("error"))
        {
            // The first argument is used when present, "???" when the array is empty, and the
            // whole array's text when reading the first element throws. The result goes to
            // setFatalError with code -2.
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

            setFatalError("Script error. ('" + parameters + "')", -2);
        }
        else if(eventName.equals("loading"))
        {
            // Only the first "loading" message removes the progress view; later ones find the
            // field null and return.
            if (mProgressView == null)
                return;
            removeView(mProgressView);
            mProgressView = null;
        }
        else if(eventName.equals("visibility"))
        {
            // A false flag hides the script view. A true flag changes nothing here, because the
            // view is shown only by the Vpaid adStarted handler.
            if (args.getBoolean(0) == false)
                appView.getView().setVisibility(View.INVISIBLE);
        }
        else if(eventName.equals("transparency"))
        {
            appView.setTransparency(args.getBoolean(0));
        }
    }

    @Override
    public void pause()
    {
        // While an ad is running, pausing goes to the script instead of the content player.
        if (isAdRunning())
            pauseAd();
        else
            mFreewheelPlayer.pause();
    }

    @Override
    public void pauseAd()
    {
        sendJavascript("com.valbedex.mobile.component.pauseAd();");
    }

    public void removeOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener)
    {
        mOnCompletionListeners.remove(onCompletionListener);
    }

    public void removeOnErrorListener(MediaPlayer.OnErrorListener onErrorListener)
    {
        mOnErrorListeners.remove(onErrorListener);
    }

    public void removeOnMessageListener(OnMessageListener onMessageListener)
    {
        mOnMessageListeners.remove(onMessageListener);
    }

    public void removeOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener)
    {
        mOnPreparedListeners.remove(onPreparedListener);
    }

    public void removeOnReadyListener(OnReadyListener onReadyListener)
    {
        mOnReadyListeners.remove(onReadyListener);
    }

    @Override
    public void resumeAd()
    {
        sendJavascript("com.valbedex.mobile.component.resumeAd();");
    }

    @Override
    public void seekTo(int msec)
    {
        // Integer division drops the sub-second part, so 2999 ms seeks to 2 s.
        mFreewheelPlayer.seek(msec / 1000);
    }

    protected void setFreewheelPlayer(IFreewheelPlayer player)
    {
        // A null player is ignored and the previous player stays in place. Each non-null player
        // adds another Vpaid listener to the collection.
        if (player != null) {
            mFreewheelPlayer = player;
            mFreewheelPlayer.addIFreewheelPlayerEventListener(new FreewheelPlayerEventListenerToJS(this));
            addVpaidEventListener(new VpaidEventListenerInternal(this));
        }
    }

    @Override
    public void setMediaController(MediaController controller)
    {
        mFreewheelPlayer.getVideoView().setMediaController(controller);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener)
    {
        // The set methods add to a collection and never replace an entry, so registering the same
        // listener twice calls it twice. Each remove call drops one occurrence.
        mOnCompletionListeners.add(onCompletionListener);
    }

    public void setOnCompletionListenerProxy(Object implementor)
    {
        // Each Proxy variant passes the result of ProxyUtil.newInstance for the listener interface
        // to the typed setter.
        setOnCompletionListener(ProxyUtil.newInstance(implementor, MediaPlayer.OnCompletionListener.class));
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener)
    {
        mOnErrorListeners.add(onErrorListener);
    }

    public void setOnErrorListenerProxy(Object implementor)
    {
        setOnErrorListener(ProxyUtil.newInstance(implementor, MediaPlayer.OnErrorListener.class));
    }

    @Override
    public void setOnMessageListener(OnMessageListener onMessageListener)
    {
        mOnMessageListeners.add(onMessageListener);
    }

    public void setOnMessageListenerProxy(Object implementor)
    {
        setOnMessageListener(ProxyUtil.newInstance(implementor, OnMessageListener.class));
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener)
    {
        mOnPreparedListeners.add(onPreparedListener);
    }

    public void setOnPreparedListenerProxy(Object implementor)
    {
        setOnPreparedListener(ProxyUtil.newInstance(implementor, MediaPlayer.OnPreparedListener.class));
    }

    @Override
    public void setOnReadyListener(OnReadyListener onReadyListener)
    {
        mOnReadyListeners.add(onReadyListener);
    }

    public void setOnReadyListenerProxy(Object implementor)
    {
        setOnReadyListener(ProxyUtil.newInstance(implementor, OnReadyListener.class));
    }

    @Override
    public void setVideoPath(String videoPath)
    {
        mFreewheelPlayer.getVideoView().setVideoPath(videoPath);
    }

    @Override
    public void setVideoURI(Uri uri)
    {
        mFreewheelPlayer.getVideoView().setVideoURI(uri);
    }

    @Override
    public void skipAd()
    {
        sendJavascript("com.valbedex.mobile.component.skipAd();");
    }

    @Override
    public void start()
    {
        // During an ad nothing happens here; ads are driven by startAd and resumeAd.
        if (!isAdRunning())
            mFreewheelPlayer.play();
    }

    @Override
    public void startAd()
    {
        sendJavascript("com.valbedex.mobile.component.startAd();");
    }

    @Override
    public void stopAd()
    {
        sendJavascript("com.valbedex.mobile.component.stopAd();");
    }

    @Override
    public void stopPlayback()
    {
        // The VideoView is stopped first, because dispose only destroys the script view.
        mFreewheelPlayer.getVideoView().stopPlayback();
        dispose();
    }

    @Override
    public void init(Activity activity, Bundle arguments)
    {
        // init progress view
        mProgressView = new ProgressView(getContext());
        // A full-size progress view is added first; it goes away on the first "loading" state
        // message or becomes invisible on "loadSucceeded".
        addView(mProgressView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        super.init(activity, arguments);
        // This relies on the base init having created appView. The script view stays hidden until
        // the Vpaid adStarted handler shows it.
        appView.getView().setVisibility(View.INVISIBLE);
    }

    /**
     * Constructs a new AdVideo view.
     *
     * @param context Activity context.
     */
    public AdVideo(Context context, VideoView mediaPlayer)
    {
        super(context, "player-ads-manager");
        setBackgroundColor(Color.BLACK);
        setFreewheelPlayer(new FreewheelPlayer(mediaPlayer));
        addPlayerInView(mFreewheelPlayer.getVideoView());
    }
    
	/**
	 * Forwards each player event to the script as dispatchFromNative with the event's name; the
	 * data argument is ignored. The ended and error events also feed the completion check.
	 */
	private class FreewheelPlayerEventListenerToJS extends
			AbstractFreewheelPlayerEventListener {

		private AdVideo _jsContext;

		FreewheelPlayerEventListenerToJS(AdVideo context) {
			_jsContext = context;
		}

		@Override
		protected void closed(Object data) {
			_jsContext
					.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"closed\")");
		}

		@Override
		protected void created(Object data) {
			_jsContext
					.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"created\")");
		}

		@Override
		protected void ended(Object data) {

			// An end reported while mIsAdRunning is true does not mark the content as finished.
			if(!isAdRunning()){
				playerEnded = true;
			}

			_jsContext
					.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"ended\")");

			_jsContext.fireCompletionIfNeeded(null);
		}

		@Override
		protected void error(Object data) {

			// An error counts as the content's end, so completion can still fire once all ads are
			// done.
			if(!isAdRunning()){
				playerEnded = true;
			}

			_jsContext
					.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"error\")");

			_jsContext.fireCompletionIfNeeded(null);

		}

		@Override
		protected void loaded(Object data) {
			_jsContext
					.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"loaded\")");
		}

		@Override
		protected void paused(Object data) {
			_jsContext
					.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"paused\")");
		}

		@Override
		protected void playing(Object data) {
			_jsContext
					.sendJavascript("com.valbedex.mobile.component.dispatchFromNative(\"playing\")");
		}
	}
	
	/**
	 * Keeps the ad state in step with Vpaid events. adLoaded marks an ad as running, adStarted
	 * shows the script view over a transparent background, adSlotComplete hides the view and
	 * clears the running flag, and allAdsDone sets its flag and runs the completion check.
	 */
	private class VpaidEventListenerInternal extends VpaidEventListener {

		private AdVideo _adVideo;

		VpaidEventListenerInternal(AdVideo jsContext) {
			_adVideo = jsContext;
		}

		@Override
		protected void adLoaded(Object event) {
			_adVideo.mIsAdRunning = true;
		}
		@Override
		protected void adStarted(Object event) {
			_adVideo.appView.getView().setVisibility(View.VISIBLE);
            appView.getView().setBackgroundColor(0x00000000);
		}
		@Override
		protected void adSlotComplete(Object event) {
			_adVideo.appView.getView().setVisibility(View.INVISIBLE);
			_adVideo.mIsAdRunning = false;
		}

		@Override
		protected void allAdsDone(Object event) {

			_adVideo.allAdsDone = true;
			_adVideo.fireCompletionIfNeeded(null);

		}
	}

}
