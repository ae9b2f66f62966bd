package com.valbedex.arnage.core.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.lang.reflect.Field;

/**
 * Wraps a VideoView and forwards its MediaPlayer callbacks to one Listener. mMediaPlayer is set
 * only from onPrepared until stopPlayback, and most getters return 0 or false outside that window.
 */
public class VideoPlayer extends FrameLayout implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, View.OnClickListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener, MediaController.MediaPlayerControl {

	// Constants
	private final static String TAG = "Arnage.VideoPlayer";

	// Callback Listener
	public interface Listener {
		void onBufferingUpdate(VideoPlayer videoPlayer, int percent);

		void onClick(VideoPlayer videoPlayer);

		void onComplete(VideoPlayer videoPlayer);

		void onError(VideoPlayer videoPlayer, int what, int extra);

		void onInfo(VideoPlayer videoPlayer, int what, int extra);

		void onPause(VideoPlayer videoPlayer);

		void onPlaying(VideoPlayer videoPlayer);

		void onPrepared(VideoPlayer videoPlayer);

		void onSeekComplete(VideoPlayer videoPlayer);

		void onVideoSizeChanged(VideoPlayer videoPlayer, int width, int height);
	}

	// Listener
	private Listener mListener;

	// Video Attributes
	private VideoView mVideoView;
	private Uri mUri;
	private boolean mLooping;
	private Rect mRectangle;

	RelativeLayout.LayoutParams mLayoutParams;
	private MediaPlayer mMediaPlayer;
	/**
	 * Position saved when suspend() failed; stateResume seeks back to it and then clears it.
	 */
	private Integer mResumeAt;

	private int mAudioSessionId = 0;

	private int mBufferPercentage = 0;

	// Constructor Player
	public VideoPlayer(Context context) {
		super(context);
		initVideoPlayer();
		initVideoView(new VideoView(context));
	}

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoPlayer();
		initVideoView(new VideoView(context));

	}

	public VideoPlayer(Context context, VideoView videoView) {
		super(context);
		initVideoPlayer();
		if (videoView != null) {
			initVideoView(videoView);
		} else {
			initVideoView(new VideoView(context));
		}
	}

	public void attachVideo() {
		// addView is skipped when the VideoView already has a parent, because a view can have only
		// one parent.
		Log.e(TAG, "attach video : " + mUri);

		// Attach View if not attached
		if (mVideoView.getParent() == null)
			addView(mVideoView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, Gravity.CENTER));
	}

	@Override
	public boolean canPause() {
		if (mMediaPlayer == null) {
			return false;
		}
		return mVideoView.canPause();
	}

	/**
	 * Returns true if the video seeking backward capability exists.
	 * 
	 * @return
	 */
	public boolean canSeekBackward() {
		if (mMediaPlayer == null) {
			return false;
		}
		return mVideoView.canSeekBackward();
	}

	/**
	 * Returns true if the video skipping capability exists.
	 * 
	 * @return
	 */
	public boolean canSeekForward() {
		if (mMediaPlayer == null) {
			return false;
		}
		return mVideoView.canSeekForward();
	}

	// Detach Video View
	public void detachVideo() {
		Log.e(TAG, "detach video : " + mUri);
		removeView(mVideoView);
	}

	/**
	 * The audio session id for this video play.
	 */
	public int getAudioSessionId() {
		return mAudioSessionId;
	}

	/**
	 * Returns the buffering percentage of the video currently loaded.
	 * 
	 * @return The percentage of data buffered.
	 */
	public int getBufferPercentage() {
		if (mMediaPlayer == null) {
			return 0;
		}
		return mBufferPercentage;
	}

	/**
	 * Get the current Video Height
	 * 
	 * @return The height of the video.
	 */
	public int getCreativeHeight() {
		// Height of the view in pixels, not of the decoded video; getVideoHeight gives the latter.
		return mVideoView.getHeight();
	}

	/**
	 * Get the current Video Width
	 * 
	 * @return The width of the video.
	 */
	public int getCreativeWidth() {
		return mVideoView.getWidth();
	}

	/*
	 * @see android.widget.VideoView#getCurrentPosition()
	 */
	@Override
	public int getCurrentPosition() {
		if (mMediaPlayer == null) {
			return 0;
		}
		return mVideoView.getCurrentPosition();
	}

	/*
	 * @see android.widget.VideoView#getDuration()
	 */
	public int getDuration() {
		if (mMediaPlayer == null) {
			return 0;
		}
		return mVideoView.getDuration();
	}

	/**
	 * Get the jScript id that the JavaScript uses to communicate with the
	 * video player
	 *
	 */
	public String getJScriptId() {
		// Built from the view id, so players need distinct ids to be told apart.
		return "freewheel-" + getId();
	}

	/**
	 * The underlying player.
	 * 
	 * @return
	 */
	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * Get the video height
	 * 
	 * @return
	 */
	public int getVideoHeight() throws Exception {
		// A null player or a call in an invalid state throws; this is logged and 0 is returned.
		int videoHeight = 0;
		try {
			videoHeight = mMediaPlayer.getVideoHeight();
		} catch (Exception e) {
			Log.d(TAG, "getVideoHeight while in invalid state : " + e.toString());
		}
		return videoHeight;
	}

	/**
	 * Get the Video URI
	 * 
	 * @return
	 * @throws Exception
	 */
	public Uri getVideoURI() throws Exception {
		if (mUri == null) {
			// Reads VideoView's private mUri field by reflection when no URI was set through this
			// class. This throws if that field does not exist.
			Field field = VideoView.class.getDeclaredField("mUri");
			field.setAccessible(true);

			mUri = (Uri) field.get(mVideoView);
		}
		return mUri;
	}

	/**
	 * Get the video width.
	 * 
	 * @return
	 */
	public int getVideoWidth() throws Exception {
		int videoWidth = 0;
		try {
			videoWidth = mMediaPlayer.getVideoWidth();
		} catch (Exception e) {
			Log.d(TAG, "getVideoWidth while in invalid state : " + e.toString());
		}
		return videoWidth;
	}

	/**
	 * Get the current volume level
	 * 
	 * @return
	 * @throws Exception
	 */
	public int getVolume() throws Exception {

		AudioManager audioManager = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);

		if (audioManager == null) {
			return 0;
		}

		// Device volume of the music stream, not the per-player level set by setVolume.
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Attributes initialization
	 */
	protected void initVideoPlayer() {
		// Create Layout Param for Static Mode
		mLayoutParams = new RelativeLayout.LayoutParams(1, 1);
		// Starts as a 1x1 box in the top-left corner until setRect supplies a size and margins.
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	}

	/**
	 * Initialise views.
	 */
	protected void initVideoView(VideoView videoView) {
		mVideoView = videoView;

		// Add Listener
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnClickListener(this);
	}

	/**
	 * Check if the mp is set to loop.
	 * 
	 * @return
	 */
	public boolean isLooping() {
		// A null player or a call in an invalid state throws; this is logged and false is
		// returned.
		boolean looping = false;
		try {
			looping = mMediaPlayer.isLooping();
		} catch (Exception e) {
			Log.d(TAG, "isLooping while in invalid state : " + e.toString());
		}
		return looping;
	}

	/*
	 * @see android.widget.VideoView#isPlaying()
	 */
	@Override
	public boolean isPlaying() {
		if (mMediaPlayer == null) {
			return false;
		}
		return mVideoView.isPlaying();
	}

	/**
	 * Request a new layout when attached if a rectangle is set
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Restore Rectangle if lost
		if (mRectangle != null) {
			requestLayout();
		}
	}

	/*
	 * @see
	 * android.media.MediaPlayer.OnBufferingUpdateListener#onBufferingUpdate(
	 * android. media.MediaPlayer, int)
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mBufferPercentage = percent;
		if (mListener != null)
			mListener.onBufferingUpdate(this, percent);
	}

	@Override
	public void onClick(View v) {
		if (mListener != null)
			mListener.onClick(this);
	}

	/*
	 * @see
	 * android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media
	 * .MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mListener != null)
			mListener.onComplete(this);
	}

	/*
	 * @see
	 * android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer
	 * , int, int)
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mListener != null)
			mListener.onError(this, what, extra);
		// Returning false reports the error as not handled.
		return false;
	}

	/*
	 * @see
	 * android.media.MediaPlayer.OnInfoListener#onInfo(android.media.MediaPlayer
	 * , int, int)
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (mListener != null)
			mListener.onInfo(this, what, extra);
		// Returning false reports the info event as not handled.
		return false;
	}

	/*
	 * @see
	 * android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.
	 * MediaPlayer)
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Looping requested through setLooping before preparation is applied here.
		mMediaPlayer = mp;
		mBufferPercentage = 0;

		// Init callbacks
		mMediaPlayer.setLooping(mLooping);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mMediaPlayer.setOnInfoListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);

		// Send Callback
		if (mListener != null)
			mListener.onPrepared(this);
	}

	/**
	 * Restore Instance State
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// State this class did not save is passed straight to the superclass.
		if (!(state instanceof PlayerParcelable)) {
			super.onRestoreInstanceState(state);
			return;
		}

		Log.v(TAG, "onRestoreInstanceState:" + getJScriptId());

		PlayerParcelable savedState = (PlayerParcelable) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		Uri uri = ((PlayerParcelable) state).getURI();
		// Without a saved URI there is nothing to reload, and the view keeps its current state.
		if (uri == null)
			return;

		// Register listeners and attach the VideoView again
		initVideoView(mVideoView);
		// Listeners are registered again before the view is attached and the URI is set. Seek and
		// start are issued after the URI so that they apply to the reloaded video.
		attachVideo();
		setVisibility(View.VISIBLE);
		setRect(savedState.getRectangle());
		setVideoURI(uri);
		seekTo(savedState.getPosition());
		if (savedState.isPlaying() == true)
			start();
	}

	/**
	 * Save Instance State of the player in case of rotation for example.
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		try {
			Log.v(TAG, "onSaveInstanceState:" + getJScriptId());
			// Any failure here, including the reflective URI lookup, is logged and no saved state
			// is returned.
			return new PlayerParcelable(super.onSaveInstanceState(),
					getVideoURI(), mRectangle, getCurrentPosition(),
					isPlaying());
		} catch (Exception e) {
			Log.w(TAG, "onSaveInstance failed.", e);
			return null;
		}
	}

	/*
	 * @see
	 * android.media.MediaPlayer.OnSeekCompleteListener#onSeekComplete(android.
	 * media .MediaPlayer)
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (mListener != null)
			mListener.onSeekComplete(this);
	}

	/*
	 * @see
	 * android.media.MediaPlayer.OnVideoSizeChangedListener#onVideoSizeChanged
	 * (android.media.MediaPlayer, int, int)
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (mListener != null)
			mListener.onVideoSizeChanged(this, width, height);
	}

	// Player MediaControl API
	public void pause() {
		if (mMediaPlayer == null) {
			return;
		}
		mVideoView.pause();
		if (mListener != null)
			mListener.onPause(this);
	}

	/**
	 * Resume the underlying VideoView after suspend().
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void resume() {
		// Needs API level 8; stateResume handles a failure here.
		mVideoView.resume();
	}

	/*
	 * @see android.widget.VideoView#seekTo(int)
	 */
	@Override
	public void seekTo(int i) {
		mVideoView.seekTo(i);
	}

	/**
	 * Set Audio Session Id
	 * 
	 * @param audioSessionId
	 */
	public void setAudioSessionId(int audioSessionId) {
		mAudioSessionId = audioSessionId;
	}

	/**
	 * Set the Listener
	 * 
	 * @param listener
	 */
	public void setListener(Listener listener) {
		this.mListener = listener;
	}

	/**
	 * Set if the media player should loop.
	 * 
	 * @param looping
	 */
	public void setLooping(boolean looping) {
		mLooping = looping;

		// Apply to the player if it is already prepared.
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(looping);
		}
	}

	/**
	 * Set the {@link MediaController} to use.
	 * 
	 * @param controller
	 */
	public void setMediaController(MediaController controller) {
		mVideoView.setMediaController(controller);
	}

	/**
	 * Set the Container size for Maximized Video
	 * 
	 * @param rect
	 */
	public void setRect(Rect rect) {
		mRectangle = rect;
		// A null rectangle, or one with zero or negative width or height, leaves the previous
		// layout params in place. For example, Rect(10, 20, 330, 260) gives margins of 10 left and
		// 20 top with a size of 320x240.
		if (mRectangle != null && mRectangle.width() > 0
				&& mRectangle.height() > 0) {
			// layout
			mLayoutParams.setMargins(mRectangle.left, mRectangle.top, 0,
					0);
			mLayoutParams.width = mRectangle.width();
			mLayoutParams.height = mRectangle.height();
			setLayoutParams(mLayoutParams);
		}
		requestLayout();
	}

	/**
	 * Set the video to the file at the given path.
	 * 
	 * @param path
	 */
	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	/**
	 * Set the video to the file at the given URI.
	 * 
	 * @param uri
	 */
	public void setVideoURI(Uri uri) {
		mUri = uri;
		mVideoView.setVideoURI(uri);
	}

	/**
	 * Set the volume level
	 * 
	 * @param left
	 * @param right
	 * @throws Exception
	 */
	public void setVolume(double left, double right) throws Exception {
		if (mMediaPlayer == null) {
			return;
		}
		// Values are narrowed to float. Calls made before preparation are ignored.
		mMediaPlayer.setVolume((float) left, (float) right);
	}

	/*
	 * @see android.widget.VideoView#start()
	 */
	public void start() {
		mVideoView.start();
		if (mListener != null)
			mListener.onPlaying(this);
	}

	/**
	 * Throwable rather than Exception, so errors thrown by resume() also take the fallback: seek
	 * to the saved position, if any, then start. The saved position is cleared either way.
	 */
	public void stateResume() {
		try {
			resume();
		} catch (Throwable err) {
			if (mResumeAt != null)
				mVideoView.seekTo(mResumeAt);
			start();
		}
		mResumeAt = null;
	}

	/**
	 * If suspend() throws, the position is remembered and playback is paused so stateResume can
	 * continue from there.
	 */
	public void stateSuspend() {
		try {
			suspend();
		} catch (Throwable err) {
			mResumeAt = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
	}

	public void stopPlayback() {
		if (mMediaPlayer == null) {
			mVideoView.stopPlayback();
			return;
		}
		// Cleared before stopping, so the getters, pause and setVolume treat the player as
		// unprepared from now on.
		mMediaPlayer = null;
		mVideoView.stopPlayback();
	}

	/**
	 * Suspend the underlying VideoView.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void suspend() {
		mVideoView.suspend();
	}
}
