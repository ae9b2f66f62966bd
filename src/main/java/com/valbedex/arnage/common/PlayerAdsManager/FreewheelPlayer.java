/*
 * Wraps a VideoView as a player whose JavascriptInterface methods let page script load, seek, play
 * and pause video and query its state. Playback changes become state events sent to the registered
 * listeners: a 200 ms polling timer reports play and pause, and the MediaPlayer listeners report
 * loaded, ended and error. A time passed to setSrcToTime is kept in mSeekTo until the new source
 * is prepared, then sought before LOADED fires. Methods that change the view post to the UI thread
 * through the activity from setUIActivity, which must be set before play, pause, setSrc or
 * enableControls.
 */
package com.valbedex.arnage.common.PlayerAdsManager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valbedex.arnage.common.Listener.AbstractFreewheelPlayerEventListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class FreewheelPlayer implements IFreewheelPlayer
{
	private static final String TAG				= "FreewheelPlayer";
	private static final String INSTANCE_OF		= "IFreewheelPlayer";

	private VideoView			_videoView;
	private PlayerState			_state;
	/**
	 * Timer thread started in the constructor; it runs the polling task every 200 ms with no
	 * initial delay.
	 */
	private Timer 			 	timer;
	private boolean				_isMutedMock;
	private boolean				_isControlsEnabled = true;
	private MediaController		_mediaController;
	private Activity			_UIActivity;
	/**
	 * -1 means no pending seek; setSrcToTime sets it and the prepared listener consumes it.
	 */
	private float 				mSeekTo = -1;

	private Collection<AbstractFreewheelPlayerEventListener> abstractFreewheelPlayerEventListeners = new ArrayList<AbstractFreewheelPlayerEventListener>();

	public FreewheelPlayer(VideoView videoView)
	{
		_isMutedMock = false;
		_UIActivity = null;
		_videoView = videoView;
		_state = PlayerState.PLAYER_CREATED;
		timer = new Timer();

		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run()
			{
				// A state other than PLAYING that finds the view playing becomes PLAYING, and
				// PLAYING that finds it stopped becomes PAUSED; other states, such as ENDED with a
				// stopped view, send nothing.
				if(_state != PlayerState.PLAYER_PLAYING && _videoView.isPlaying())
				{
					_state = PlayerState.PLAYER_PLAYING;
					fireIFreewheelPlayerEvent(PlayerState.PLAYER_PLAYING);
				}
				else if(_state == PlayerState.PLAYER_PLAYING && !_videoView.isPlaying())
				{
					_state = PlayerState.PLAYER_PAUSED;
					fireIFreewheelPlayerEvent(PlayerState.PLAYER_PAUSED);
				}
			}
		}, 0, 200);

		_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

			// Set by the chained setPlayer call at construction, giving this listener a reference
			// to the player.
			private FreewheelPlayer _player;

			@Override
			public void onPrepared(MediaPlayer mp)
			{
				// getDuration truncates to whole seconds, so a pending seek runs only for media at
				// least one second long; LOADED then waits for the seek to finish and the one-shot
				// seek listener removes itself.
				if (_player.mSeekTo != -1 && getDuration() != new Float(0)) {
					mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
						@Override
						public void onSeekComplete(MediaPlayer mp) {
							mp.setOnSeekCompleteListener(null);
							_player.fireIFreewheelPlayerEvent(PlayerState.PLAYER_LOADED);
						}
					});
					_player.seek(_player.mSeekTo);
					// Cleared so a later prepare of another source does not seek to the old time.
					_player.setSeekTo(-1);
				} else {
					_player.setSeekTo(-1);
					_player.fireIFreewheelPlayerEvent(PlayerState.PLAYER_LOADED);
				}
			}

			public MediaPlayer.OnPreparedListener setPlayer(FreewheelPlayer player) {
				_player = player;
				return this;
			}
		}.setPlayer(this));


		_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			private FreewheelPlayer _player;

			@Override
			public void onCompletion(MediaPlayer mp)
			{
				_player.fireIFreewheelPlayerEvent(PlayerState.PLAYER_ENDED);
			}

			public MediaPlayer.OnCompletionListener setPlayer(FreewheelPlayer player) {
				_player = player;
				return this;
			}
		}.setPlayer(this));


		_videoView.setOnErrorListener(new MediaPlayer.OnErrorListener(){

			private FreewheelPlayer _player;

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				_player.fireIFreewheelPlayerEvent(PlayerState.PLAYER_ERROR);
				// Returning true tells MediaPlayer the error is handled, so the completion
				// listener is not also called and ENDED does not follow ERROR.
				return true;
			}

			public MediaPlayer.OnErrorListener setPlayer(FreewheelPlayer player) {
				_player = player;
				return this;
			}
		}.setPlayer(this));

		// Android library doesn't provide a public access, so use reflection to get the mediaController
		try
		{
			Field mediaController = VideoView.class.getDeclaredField("mMediaController");
			mediaController.setAccessible(true);
			// If the field is absent or unreadable, _mediaController stays null and enableControls
			// only sets the flag.
			_mediaController = (MediaController) mediaController.get(_videoView);
		}
		catch(Exception e)
		{
			Log.w(TAG, "Cannot create mediaController");
		}
	}

	@Override
	public void addIFreewheelPlayerEventListener(AbstractFreewheelPlayerEventListener listener)
	{
		abstractFreewheelPlayerEventListeners.add(listener);
	}

	@Override
	@JavascriptInterface
	public boolean canPlayType(String mimeType)
	{
		return true;
	}

	@Override
	@JavascriptInterface
	public void disableControls()
	{
		// The flag stops repeated calls from removing the controller again.
		if (_isControlsEnabled)
			_videoView.setMediaController(null);
		_isControlsEnabled = false;
	}

	@Override
	@JavascriptInterface
	public void enableControls()
	{
		// Needs _UIActivity set; the controller is attached and shown on the UI thread.
		if (_mediaController != null && !_isControlsEnabled)
		{
			_UIActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					_videoView.setMediaController(_mediaController);
					_mediaController.show();
				}
			});
		}
		_isControlsEnabled = true;
	}

	protected void fireIFreewheelPlayerEvent(PlayerState state)
	{
		// The state is stored before listeners run, so getPlayerState inside a listener already
		// returns the new event name; each listener gets that name and null data.
		_state = state;
		for(AbstractFreewheelPlayerEventListener listener : abstractFreewheelPlayerEventListeners) listener.dispatch(state.getEventName(), null);
	}

	@Override
	@JavascriptInterface
	public float getCurrentTime()
	{
		// Float division keeps fractions, for example 2750 ms gives 2.75.
		return _videoView.getCurrentPosition() / 1000f;
	}

	@Override
	@JavascriptInterface
	public float getDuration()
	{
		// Integer division truncates to whole seconds, so any value from -999 to 999 ms gives 0.
		return _videoView.getDuration() / 1000;
	}

	@Override
	@JavascriptInterface
	public float getHeight()
	{
		return 0;
	}

	@Override
	@JavascriptInterface
	public String getPlayerState()
	{
		return _state.getEventName();
	}

	public float getSeekTo() {
		return mSeekTo;
	}

	@Override
	@JavascriptInterface
	public String getSrc()
	{
		try
		{
			Field videoUri = VideoView.class.getDeclaredField("mUri");
			videoUri.setAccessible(true);
			// Reads the view's private source Uri; any failure, including no source yet, gives an
			// empty string.
			return ((Uri)videoUri.get(_videoView)).toString();
		}
		catch(Exception ignore)
		{
			return "";
		}
	}

	@Override
	public VideoView getVideoView()
	{
		return _videoView;
	}

	@Override
	@JavascriptInterface
	public float getVolume()
	{
		AudioManager audioManager;
		if(_UIActivity != null)
		{
			audioManager = (AudioManager) _UIActivity.getSystemService(Context.AUDIO_SERVICE);
			// The cast applies to the numerator before dividing, so a music volume of 6 out of 15
			// gives 0.4; with no activity set the method returns 1.
			return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		else
		{
			return 1;
		}
	}

	@Override
	@JavascriptInterface
	public float getWidth()
	{
		return 0;
	}

	@Override
	@JavascriptInterface
	public boolean isControlsEnabled()
	{
		return _isControlsEnabled;
	}

	@Override
	@JavascriptInterface
	public boolean isInstanceOf(String type)
	{
		// Case-sensitive exact match against INSTANCE_OF.
		return type.equals(INSTANCE_OF);
	}

	@Override
	@JavascriptInterface
	public boolean isMuted()
	{
		return _isMutedMock;
	}

	@Override
	@JavascriptInterface
	public void mute(boolean toggle)
	{
		// Only records the flag that isMuted reports; no audio setting changes.
		_isMutedMock = toggle;
	}

	@Override
	@JavascriptInterface
	public void pause()
	{
		// Posted to the UI thread through _UIActivity, which must already be set.
		_UIActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	_videoView.pause();
		    }
		});
	}

	@Override
	@JavascriptInterface
	public void play()
	{
		_UIActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	_videoView.start();
		    }
		});
	}

	@Override
	public void removeIFreewheelPlayerEventListener(AbstractFreewheelPlayerEventListener listener)
	{
		abstractFreewheelPlayerEventListeners.remove(listener);
	}

	@Override
	@JavascriptInterface
	public void seek(float time)
	{
		// The multiply applies before the cast, so 12.7 seconds seeks to 12700 ms.
		_videoView.seekTo((int) (time * 1000));
	}

	public void setSeekTo(float mSeekTo) {
		this.mSeekTo = mSeekTo;
	}

	@Override
	@JavascriptInterface
	public void setSrc(final String url)
	{
		// An empty url is ignored and a null url throws; the path change itself runs on the UI
		// thread.
		if (!url.equals("")) {
			_UIActivity.runOnUiThread(new Runnable() {
				public void run() {
					_videoView.setVideoPath(url);
				}
			});
		}
	}

	@Override
	@JavascriptInterface
	public void setSrcToTime(final String url, final float time)
	{
		setSrc(url);
		// The prepared listener reads this time once the new source is ready, seeks there, then
		// fires LOADED.
		mSeekTo = time;
	}

	@Override
	@JavascriptInterface
	public void setVolume(float volume)
	{

	}

	@Override
	public void setUIActivity(Activity activity)
	{
		// This activity supplies the UI thread for view changes and the audio service for
		// getVolume.
		_UIActivity = activity;
	}

}
