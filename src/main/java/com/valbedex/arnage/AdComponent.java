/*
 * An ad view built on StickyView that drives page script by calling into
 * com.valbedex.mobile.component through sendJavascript, and receives messages back through
 * onAdMessage and onStateMessage. Load outcomes are stored, so a loading listener registered late
 * still receives them. Play and pause requests go to the player listener, and other messages are
 * mapped by reflection onto methods of the component listener. dispose asks the script to dispose
 * and starts a timeout; whichever answers first reaches onComplete, which reports adsComplete and
 * releases the view on the UI thread. The Proxy variants wrap arbitrary objects into the listener
 * interfaces through ProxyUtil.
 */
package com.valbedex.arnage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.valbedex.arnage.common.IAdComponent;
import com.valbedex.arnage.common.JSResultCallback;
import com.valbedex.arnage.common.ProgressView;
import com.valbedex.arnage.common.ProxyUtil;
import com.valbedex.arnage.common.Util;
import com.valbedex.arnage.core.StickyView;
import com.valbedex.arnage.webview.BridgeManager;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The IAdComponent represents the main ad component which plays the ad. 
 * 
 * When the onLoadSucceeded method of the OnLoadingListener is called, means the ad is ready to be consumed. 
 * 
 * The dispose method has to be called to dispose the unused advertising resources which belong to the ad component.
 * 
 * As this object provides view of the real ad, it can be added to one of viewgroups to see the ad.
 */
@Deprecated
public class AdComponent extends StickyView implements IAdComponent{
	private static final String TAG = "Arnage.AdComponentCore";	
	
	/**
	 * Payload of loadSucceeded, replayed by setOnLoadingListener to a listener registered
	 * afterwards.
	 */
	private Object mLoadSucceededEvent;
	/**
	 * Set when loadFailed arrives; when it is non-null, setOnLoadingListener replays a failure
	 * instead of a success.
	 */
	private Object mLoadFailedEvent;
	/**
	 * True once either loadSucceeded or loadFailed arrived, so it means the outcome is known, not
	 * that loading succeeded.
	 */
	private boolean mLoaded;
	/**
	 * Once true, dispose does nothing and onComplete returns early.
	 */
	private boolean mComplete;
	private IAdComponent.OnComponentListener mOnComponentListener;
	private IAdComponent.OnRequestPlayerListener mOnRequestPlayerListener;
	private IAdComponent.OnLoadingListener mOnLoadingListener;	
	/**
	 * Spinner covering the component from init until the script sends the "loading" state message.
	 */
	private ProgressView mProgressView;
	/**
	 * Non-null while a dispose is waiting for the script; it stops dispose from scheduling a
	 * second timeout.
	 */
	private Timer mDisposeTimeout;
	
	/***
	 * Creates an ad component that plays the ad	
	 * @param context The context to be used by this AdComponent
	 */
	public AdComponent(Context context) {
		super(context, "component");
		setBackgroundColor(Color.TRANSPARENT);
		
	}
	
	/***
	 * Creates an ad component that plays the ad; the video view is not used.
	 * @param context The context to be used by this AdComponent
	 * @param view The video view
	 */
	public AdComponent(Context context, VideoView view) {
		super(context, "component");
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	public void addCuePoint(Bundle cuepoint) {
		try {
			// If the bundle cannot be converted to JSON, only a warning is logged and no script
			// call is made.
			sendJavascript(String.format("com.valbedex.mobile.component.addCuePoint(%s)", Util.toJSON(cuepoint)));
		} catch (JSONException e) {
			Log.w(TAG, "Unexpected json data", e);
		}
		
	}
	
	@Override
	public void dispose() {
		if (mComplete) {
			return;
		}
		
		// Without a web view there is no script to wait for, so completion is reported at once.
		if (appView == null) {
			onComplete();
			return;
		}
		
		if (mDisposeTimeout != null) {
			return;
		}
		
		// If the script never answers, onComplete runs after disposeTimeout milliseconds from the
		// config, 5000 by default. It runs on the timer's own thread.
		mDisposeTimeout = new Timer();
		mDisposeTimeout.schedule(new TimerTask() {
			
			@Override
			public void run() {
				onComplete();
				
			}
		}, mConfig.getInt("disposeTimeout",5000));
		
		BridgeManager bridge = appView.getBridgeManager();
		if (bridge != null) {
			bridge.postMessage( "onDispose",null);
		}
		
		// A script that is not ready cannot answer dispose, so completion is forced now;
		// onComplete also cancels the timer just scheduled.
		if (isArnageReady()) {
			sendJavascript("com.valbedex.mobile.component.dispose()");
		} else {
			onComplete();
		}
		
	}
	
	@Override
	public void init(Activity parentActivity, Bundle params) {
		// Clears the load and completion state before the progress view is added and the base
		// class initialises.
		mLoaded = false;
		mLoadFailedEvent = null;
		mComplete = false;
		mProgressView = new ProgressView(getContext()); 
		addView(mProgressView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		super.init(parentActivity, params);
		
	}

	@Override
	public void onAdContainerSizeChanged(int aWidth, int aHeight, String anchor) {
		// For example 320, 50 and "top" produce onAdContainerSizeChanged(320,50,'top').
		sendJavascript(String.format("com.valbedex.mobile.component.onAdContainerSizeChanged(%d,%d,'%s')", aWidth, aHeight, anchor));
		
	}
	

	@Override
	protected void onAdMessage(String msgName, JSONArray msgBody) throws Exception {
		// Both load outcomes set mLoaded and keep their payload for replay in
		// setOnLoadingListener.
		if (msgName.equals("loadSucceeded")) {
			mLoaded = true;
			mLoadSucceededEvent = msgBody;
			if (mOnLoadingListener != null) {
				mOnLoadingListener.onLoadSucceeded(msgBody);
			}
		} else if (msgName.equals("loadFailed")) {
			mLoaded = true;
			mLoadFailedEvent = msgBody;
			if (mOnLoadingListener != null) {
				mOnLoadingListener.onLoadFailed(msgBody);
			}
		} else if (msgName.equals("requestPlay")) {
			if (mOnRequestPlayerListener != null) {
				mOnRequestPlayerListener.onRequestPlay(msgBody);
			}
			
		} else if (msgName.equals("requestPause")) {
			if (mOnRequestPlayerListener != null) {
				mOnRequestPlayerListener.onRequestPause(msgBody);
			}
		} else if (mOnComponentListener == null) {
			return;
		} else {
			// Marks completion here so that a later dispose or onComplete does nothing.
			if (msgName.equals("adsComplete")) {
				mComplete = true;
			}
			// Event names like "xxx" will be translated to "onXxx"
			String method = "on" + msgName.substring(0, 1).toUpperCase() + msgName.substring(1) ;
			Method  m = null; 
			try {
				// For example "adsComplete" becomes onAdsComplete. It is looked up as a public
				// method with one Object parameter, and a failed lookup leaves m null.
				m = mOnComponentListener.getClass().getMethod(method, Object.class);				
			} catch(Throwable e) {
				//ignore
			}
			if (m!=null) {
				// Exceptions from the invoked method propagate, since onAdMessage declares throws
				// Exception.
				m.invoke(mOnComponentListener, msgBody);
			} else {
				// If the mapping method is missing then go through onMessage method
				mOnComponentListener.onMessage(msgName, msgBody);
			}
		}
	}
	

	@Override
	public boolean onBackPressed() {
		// default behaviour of the back button at the component type will cause close ad.
		boolean result =!mComplete;
		dispose();
		return result;
	}
	
	protected void onComplete() {
		// Cancels and clears any pending dispose timeout, whether completion came from the script
		// or from the timer itself.
		if (mDisposeTimeout!=null) {
			mDisposeTimeout.cancel();
		}
		mDisposeTimeout = null;
		if (mComplete) {
			return;
		}
		// Set before the runnable is posted, so a second call returns above instead of notifying
		// twice.
		mComplete = true;
		
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mOnComponentListener != null) {
					mOnComponentListener.onAdsComplete(null);
				}
				release();				
			}
		});
		
	}
	
	@Override
	protected void onError(String errorMessage, int errorCode) {
		// Errors from the base class reach the loading listener as a load failure carrying only
		// the message.
		if (mOnLoadingListener != null) {
			mOnLoadingListener.onLoadFailed(errorMessage);
		}
		
	}
	
	@Override
	public void onPlayerStart(PreventDefaultCallback callback) {
		onPlayerStateChanged("playerstart", null, callback);
		
	}
	
	public void onPlayerStartProxy(Object callback) {
		// Wraps any object that has the callback's methods into a PreventDefaultCallback, so
		// callers need not implement the interface.
		onPlayerStart(ProxyUtil.newInstance(callback, PreventDefaultCallback.class));
	}
	
	@Override
	public void onPlayerStateChanged(String state) {
		onPlayerStateChanged(state, null, null);
		
	}
	
	public void onPlayerStateChangedProxy(String state, Bundle data, Object callback) {
		onPlayerStateChanged(state, data, ProxyUtil.newInstance(callback, PreventDefaultCallback.class));
	}
	
	@Override
	public void onStateMessage(String type, JSONArray data) throws Exception {
		if (type.equals("performClick")) {
			performClick();
		} else if (type.equals("init")) {
			// The script's init state triggers playback through playWithBody.
			sendJavascript("com.valbedex.mobile.component.playWithBody()");
		} else if (type.equals("error")) {
			String src;
			try {
				// The first array element names the failing source. An empty array gives "???",
				// and an element that cannot be read as a string makes the whole array text the
				// source.
				src = (data.length() >= 1) ? data.getString(0) : "???";
			} catch (Exception e) {
				src = data.toString();
			}
			setFatalError("Script error. ('" + src + "')", -2);
		} else if (type.equals("loading")) {
			// Later loading messages do nothing once the spinner is gone.
			if (mProgressView == null) { return; }
			removeView(mProgressView);
			mProgressView = null; 
		} else if (type.equals("visibility")) {
			if (data.getBoolean(0)) {
				appView.getView().setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE hides the web view but keeps its layout space.
				appView.getView().setVisibility(View.INVISIBLE);
			}
		} else if (type.equals("transparency")) {
			appView.setTransparency(data.getBoolean(0));
		}
		
	}
	
	@Override
	public void onVolumeLevelChanged(float volume) {
		// Locale.US keeps a dot as the decimal separator, so 0.5f is sent as 0.500000; a comma
		// would split the value into two script arguments.
		sendJavascript(String.format(Locale.US, "com.valbedex.mobile.component.onVolumeLevelChanged(%f)", volume));
		
	}
	
	@Override
	public void removeCuePoint(int position) {
		sendJavascript(String.format("com.valbedex.mobile.component.removeCuePoint(%d)", position));
		
	}
	
	@Override
	public void setOnComponentListener(IAdComponent.OnComponentListener onComponentListener) {
		mOnComponentListener = onComponentListener;
		
	}
	
	public void setOnComponentListenerProxy(Object onComponentListener) {
		setOnComponentListener(ProxyUtil.newInstance(onComponentListener, OnComponentListener.class));
	}
	
	@Override
	public void setOnLoadingListener(IAdComponent.OnLoadingListener onLoadingListener) {
		// If the load outcome is already known, it is replayed at once. Before that point, a
		// stored mLastError is reported as a failure instead. A null listener only clears the
		// field.
		mOnLoadingListener = onLoadingListener;
		if (mLoaded) {
			if (onLoadingListener == null){
				return;
			}
			if (mLoadFailedEvent != null) {
				onLoadingListener.onLoadFailed(mLoadFailedEvent);
			} else {
				onLoadingListener.onLoadSucceeded(mLoadSucceededEvent);
			}
			return;
		}
		if (mLastError != null && onLoadingListener != null) {
			onLoadingListener.onLoadFailed(mLastError);
		}
		
	}
	
	public void setOnLoadingListenerProxy(Object onLoadingListener) {
		setOnLoadingListener(ProxyUtil.newInstance(onLoadingListener, OnLoadingListener.class));
	}
	
	@Override
	public void setOnRequestPlayerListener(IAdComponent.OnRequestPlayerListener onRequestPlay) {
		mOnRequestPlayerListener = onRequestPlay;
		
	}
	
	public void setOnRequestPlayerListenerProxy(Object onRequestPlay) {
		setOnRequestPlayerListener(ProxyUtil.newInstance(onRequestPlay, OnRequestPlayerListener.class));
	}

	@Override
	public void onPlayerStateChanged(String state, Bundle data) {
		onPlayerStateChanged(state, data, null);
		
	}
	
	@Override
	public void onPlayerStateChanged(String state, PreventDefaultCallback callback) {
		onPlayerStateChanged(state, null, callback);
		
	}
	
	@Override
	public void onPlayerStateChanged(String state, Bundle data, final PreventDefaultCallback callback) {
		try {
			// For example "pause" with no data produces onPlayerStateChanged('pause',null).
			String js = String.format("com.valbedex.mobile.component.onPlayerStateChanged('%s',%s)", state,
					data != null ? Util.toJSON(data) : "null");
			if (callback == null) {
				sendJavascript(js);
			} else {
				// With a callback, the first element of the script's result decides
				// preventDefault. An unreadable result leaves it false.
				sendJavascript(js, new JSResultCallback() {
					@Override
					public void onResult(JSONArray json) {
						boolean preventDefault = false;
						try {
							preventDefault = json.getBoolean(0);
						} catch (JSONException e) {
							Log.w(TAG, "Unexpected json data", e);
						}
						callback.onPreventDefault(preventDefault);
					}
				});
			}
		} catch (Exception e) {
			// If serialisation fails, nothing is sent and the callback is never invoked.
			Log.w(TAG, "Unexpected json data", e);
		}
		
	}
	
}
