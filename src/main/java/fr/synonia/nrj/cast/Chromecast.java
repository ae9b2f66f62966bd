/*
 * Bridges the app's player to a Cast device through one shared instance. init sets up the cast
 * context and session manager, startDiscoveringDevices attaches SessionListener, and a started or
 * resumed session stops the local player, wires the remote media client and a custom metadata
 * namespace, then calls the player's play again. play loads a stream URL on the receiver, sends
 * track metadata over the custom channel and polls ICY metadata every 20 seconds through
 * MetadataTask. Remote status changes become PlayingEvents, and while the receiver plays, a 500 ms
 * timer posts PlayingProgressEvents on the main thread. Session end clears the shared fields and
 * resumes local playback.
 */
package fr.synonia.nrj.cast;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.events.CastConnectingEvent;
import fr.synonia.nrj.models.events.PlayingEvent;
import fr.synonia.nrj.models.events.PlayingProgressEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.utils.RSLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all the Chromecast related code
 */
public class Chromecast {
  /**
   * Created eagerly at class load, so getInstance never returns null; fields stay unset until init
   * runs.
   */
  private static Chromecast instance = new Chromecast();

  public static Chromecast getInstance() {
    return instance;
  }

  private CastContext castContext;
  private SessionManager sessionManager;
  private CastSession castSession;
  private MetadataChannel messageChannel;

  private RemoteMediaClient remoteMediaClient;
  private ApplicationMetadata applicationMetadata;

  /**
   * Repeats the ICY metadata refresh every 20 seconds while a stream plays; replaced on each play
   * call and cancelled on stop, shutdown and session end.
   */
  public Timer metadataTimer;
  /**
   * Drives ProgressTask. A cancelled Timer cannot schedule again, so onStatusUpdated creates a
   * fresh daemon Timer each time playback reaches PLAYING.
   */
  public Timer progress;
  private ProgressTask progressTask;

  private final SessionManagerListener<CastSession> sessionListener = new SessionListener();

  /**
   * Translates receiver player states into PlayingEvent codes: PLAYING posts 3, BUFFERING 6,
   * PAUSED 2, and UNKNOWN or IDLE 1.
   */
  private RemoteMediaClient.Callback remoteMediaCallback = new RemoteMediaClient.Callback() {

    @Override public void onMetadataUpdated() {
      super.onMetadataUpdated();
    }

    @Override public void onStatusUpdated() {
      RSLog.e("CastLog", "onStatusUpdated");

      Media media = NRJPlayer.getInstance().getCurrentMedia();

      // Mixtape media is skipped entirely, so no PlayingEvent or progress timer comes from the
      // receiver while a Mixtape is current.
      if (remoteMediaClient.getMediaStatus() != null
          && !(media instanceof Mixtape)) {
        int playerState = remoteMediaClient.getMediaStatus().getPlayerState();

        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
          BaseApplication.Companion.getEventBus().post(new PlayingEvent(3));
          // Cancelling the old Timer before replacing it keeps a single progress ticker running
          // even when PLAYING is reported several times in a row.
          if (progress != null) progress.cancel();
          progress = new Timer("progress", true);
          progressTask = new ProgressTask();
          progress.schedule(progressTask, 0, 500);
        } else if (playerState == MediaStatus.PLAYER_STATE_BUFFERING) {
          BaseApplication.Companion.getEventBus().post(new PlayingEvent(6));
          // Non-playing states only stop the task; purge then drops the cancelled task from the
          // timer's queue while the Timer itself stays usable.
          if (progressTask != null) progressTask.cancel();
          progress.purge();
        } else if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
          RSLog.e("CastLog", "paused");
          BaseApplication.Companion.getEventBus().post(new PlayingEvent(2));
          if (progressTask != null) progressTask.cancel();
          progress.purge();
        } else if (playerState == MediaStatus.PLAYER_STATE_UNKNOWN) {
          RSLog.e("CastLog", "unknown");
          BaseApplication.Companion.getEventBus().post(new PlayingEvent(1));
          if (progressTask != null) progressTask.cancel();
          progress.purge();
        } else if (playerState == MediaStatus.PLAYER_STATE_IDLE) {
          RSLog.e("CastLog", "idle");
          BaseApplication.Companion.getEventBus().post(new PlayingEvent(1));
          if (progressTask != null) progressTask.cancel();
          progress.purge();
        }
      }
    }
  };

  private Cast.Listener castListener = new Cast.Listener() {
    @Override public void onApplicationMetadataChanged(ApplicationMetadata md) {
      super.onApplicationMetadataChanged(md);
    }
  };

  /**
   * Turns the player's MediaMetadataCompat into a music-track MediaInfo for the receiver, using
   * the stream URL from the "__SOURCE__" key as the content id.
   */
  private MediaInfo buildMediaInfo(MediaMetadataCompat metadata) {
    MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
    movieMetadata.putString(MediaMetadata.KEY_TITLE,
        metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));

    movieMetadata.putString(MediaMetadata.KEY_ARTIST,
        metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));

    // Artwork is attached only when the album art URI is non-empty, so the receiver gets no image
    // rather than a blank one.
    if (!TextUtils.isEmpty(metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI))) {
      movieMetadata.addImage(
          new WebImage(Uri.parse(metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI))));
    }

    // Content type defaults to audio/mp3. Only when the "CUSTOM_MEDIA_TYPE_WEBRADIO" key holds
    // that same string is "__MIME__" used, falling back to audio/aac when that value is empty.
    String contentType = "audio/mp3";
    if (metadata.getString("CUSTOM_MEDIA_TYPE_WEBRADIO")
        .equals("CUSTOM_MEDIA_TYPE_WEBRADIO")) {
      contentType = metadata.getString("__MIME__");
      if (contentType.length() == 0) {
        contentType = "audio/aac";
      }
    }

    String url = metadata.getString("__SOURCE__");

    return new MediaInfo.Builder(url).setContentType(contentType)
        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
        .setMetadata(movieMetadata)
        .build();
  }

  /**
   * Registered on the custom namespace so updateMetadata can push JSON to the receiver app;
   * incoming messages are accepted and dropped.
   */
  private class MetadataChannel implements Cast.MessageReceivedCallback {
    String getNamespace() {
      return "urn:x-cast:fr.zenrevan.nrj.metadata";
    }

    /**
     * Receive message from the receiver app
     */
    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {

    }
  }

  /**
   * Runs on the Timer thread every 500 ms and hops to the main looper before posting, so
   * subscribers receive progress on the UI thread.
   */
  private class ProgressTask extends TimerTask {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override public void run() {
      // The client can be nulled by session end between the timer firing and the handler running,
      // hence the second check inside the posted lambda.
      if (remoteMediaClient == null) {
        return;
      }

      handler.post(() -> {
        if (remoteMediaClient != null) {
          BaseApplication.Companion.getEventBus()
              .post(new PlayingProgressEvent(
                  (int) remoteMediaClient.getApproximateStreamPosition(),
                  (int) remoteMediaClient.getStreamDuration()));
        }
      });
    }
  }

  private class SessionListener implements SessionManagerListener<CastSession> {

    /**
     * Unregisters the status callback before dropping the client, so a stale client cannot post
     * PlayingEvents after the session is gone.
     */
    @Override public void onSessionEnded(CastSession castSession, int error) {
      RSLog.e("CastLog", "onSessionEnded error " + error);

      if (remoteMediaClient != null) {
        remoteMediaClient.unregisterCallback(remoteMediaCallback);
      }
      if (metadataTimer != null) metadataTimer.cancel();

      Chromecast.this.remoteMediaClient = null;
      Chromecast.this.castSession = null;
      Chromecast.this.applicationMetadata = null;

      BaseApplication.Companion.getEventBus().post(new CastConnectingEvent(false));

      // Once the cast fields are cleared, playback falls back to the local player.
      NRJPlayer.getInstance().play();
    }

    @Override public void onSessionEnding(final CastSession castSession) {
      RSLog.e("CastLog", "onSessionEnding");
      BaseApplication.Companion.getEventBus().post(new CastConnectingEvent(false));
    }

    @Override public void onSessionResumeFailed(final CastSession castSession, final int error) {
      RSLog.e("CastLog", "onSessionResumeFailed error " + error);
      BaseApplication.Companion.getEventBus().post(new CastConnectingEvent(false));
    }

    /**
     * A resumed session is treated like a fresh one: local playback stops and the session is
     * rewired through connectSession.
     */
    @Override public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
      NRJPlayer.getInstance().stop();
      BaseApplication.Companion.getEventBus().post(new CastConnectingEvent(false));

      connectSession(castSession);
    }

    @Override public void onSessionResuming(final CastSession castSession, final String sessionId) {
      BaseApplication.Companion.getEventBus().post(new CastConnectingEvent(false));
    }

    @Override public void onSessionStartFailed(final CastSession castSession, final int error) {
      RSLog.e("CastLog", "onSessionStartFailed error " + error);
      BaseApplication.Companion.getEventBus().post(new CastConnectingEvent(false));
    }

    @Override public void onSessionStarted(final CastSession castSession, final String sessionId) {
      RSLog.e("CastLog", "onSessionStarted sessionId " + sessionId);

      NRJPlayer.getInstance().stop();

      // Sends an analytics click for the player chapter each time a new session starts; resumed
      // sessions are not tagged.
      Tag.create()
          .setLevel2(R.integer.NRJLevelMiscLinks)
          .setChapter(R.string.NRJClickChapterPlayer)
          .sendClick(BaseApplication.Companion.getContext().getString(R.string.NRJClickActionAirPlay));

      BaseApplication.Companion.getEventBus().post(new CastConnectingEvent(false));

      connectSession(castSession);
    }

    @Override public void onSessionStarting(final CastSession castSession) {
      RSLog.e("CastLog", "onSessionStarting");
      BaseApplication.Companion.getEventBus().post(new CastConnectingEvent(true));
    }

    @Override public void onSessionSuspended(final CastSession castSession, final int error) {
      RSLog.e("CastLog", "onSessionSuspended error " + error);
      BaseApplication.Companion.getEventBus().post(new CastConnectingEvent(false));
    }

    /**
     * Stores the session, attaches the cast listener, and registers two message callbacks: the
     * custom metadata namespace and the remote media client's own namespace.
     */
    private void connectSession(final CastSession castSession) {
      Chromecast.this.castSession = castSession;
      Chromecast.this.castSession.addCastListener(castListener);

      try {
        messageChannel = new MetadataChannel();

        // The client is fetched and its callback registered only when none is held, so repeated
        // connects do not register remoteMediaCallback twice.
        if (Chromecast.this.remoteMediaClient == null) {
          Chromecast.this.remoteMediaClient = Chromecast.this.castSession.getRemoteMediaClient();

          Chromecast.this.remoteMediaClient.registerCallback(remoteMediaCallback);
        }

        Chromecast.this.castSession.setMessageReceivedCallbacks(messageChannel.getNamespace(),
            messageChannel);

        Chromecast.this.castSession.setMessageReceivedCallbacks(
            Chromecast.this.remoteMediaClient.getNamespace(), Chromecast.this.remoteMediaClient);

        // Restarts playback now that the remote client is wired; an IOException from registering
        // the message callbacks skips this call.
        NRJPlayer.getInstance().play();
      } catch (IOException e) {
        // Ignore
      }
    }
  }

  /**
   * Starts a new MetadataTask on every tick because an AsyncTask instance can execute only once.
   */
  private class MetadataRefreshTask extends TimerTask {
    private final String url;

    MetadataRefreshTask(String url) {
      this.url = url;
    }

    @Override public void run() {
      AsyncTask<URL, Integer, IcyStreamMeta> metaLoader = new MetadataTask();

      try {
        metaLoader.execute(new URL(url));
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Sends a string on the custom metadata namespace. The result is not acted on, and any
   * exception, for example before connectSession has created the session or channel, is swallowed.
   */
  private void sendMessage(String message) {
    try {
      castSession.sendMessage(messageChannel.getNamespace(), message)
          .setResultCallback(r -> r.isSuccess());
    } catch (Exception e) {
      //Ignore
    }
  }

  /**
   * Sets up the given MediaRouteButton for Chromecast.
   */
  public void addMediaRouteButton(Context context, MediaRouteButton button) {
    CastButtonFactory.setUpMediaRouteButton(context, button);
  }

  /**
   * Handles system volume buttons to change the volume of the Chromecast device.
   */
  public boolean handleSystemVolume(KeyEvent event) {
    // Volume keys move the receiver volume in steps of 0.1, clamped to the range 0 to 1; for
    // example, 0.95 plus 0.1 becomes min(1.05, 1.0) = 1.0.
    int keyCode = event.getKeyCode();
    int action = event.getAction();

    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
        if (action == KeyEvent.ACTION_DOWN && remoteMediaClient != null) {
          double currentVolume = castSession.getVolume();

          if (currentVolume < 1.0) {
            try {
              castSession.setVolume(Math.min(currentVolume + 0.1, 1.0));
            } catch (Exception e) {
              // Ignore
            }
          }
        }
        // Returns true for volume-up even on key release or with no remote client, so the caller
        // sees every volume key as handled; only other keys return false.
        return true;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        if (action == KeyEvent.ACTION_DOWN && remoteMediaClient != null) {
          double currentVolume = castSession.getVolume();

          if (currentVolume > 0.0) {
            try {
              castSession.setVolume(Math.max(currentVolume - 0.1, 0.0));
            } catch (Exception e) {
              //Ignore
            }
          }
        }
        return true;
      default:
        return false;
    }
  }

  /****** This section handles the usual media player actions *******/

  /**
   * Initializes the cast context, the session manager and the current cast session.
   */
  public void init(Context context) {
    // Must run before pause, stop, seekTo or shutdownApplication, which use sessionManager and
    // progress without null checks.
    castContext = CastContext.getSharedInstance(context);
    sessionManager = castContext.getSessionManager();
    castSession = sessionManager.getCurrentCastSession();

    progress = new Timer("progress");
  }

  /**
   * @return true if connect with remote device is active
   */
  public boolean isConnected() {
    return castSession != null && castSession.isConnected();
  }

  /**
   * Pauses playback on the remote device.
   */
  public void pause() {
    // Cancels the whole progress Timer, not just the task; the next PLAYING status builds a new
    // one.
    if (progressTask != null) progressTask.cancel();
    progress.cancel();

    remoteMediaClient.pause();
  }

  /**
   * Builds the media info from the given metadata and loads it on the remote media client
   * that handles playback on the remote device.
   */
  public void play(MediaMetadataCompat mediaMetadata) {
    // Any failure, including a missing remote client before a session connects, is swallowed, so
    // the call then does nothing visible.
    try {
      MediaInfo mediaInfo = buildMediaInfo(mediaMetadata);

      if (metadataTimer != null) metadataTimer.cancel();
      metadataTimer = new Timer();
      // The content id is the stream URL from buildMediaInfo, so ICY metadata is polled from the
      // same stream immediately and then every 20 000 ms.
      metadataTimer.schedule(new MetadataRefreshTask(mediaInfo.getContentId()), 0, 20000);

      MediaLoadOptions options = new MediaLoadOptions.Builder().setAutoplay(true).build();

      remoteMediaClient.load(mediaInfo, options)
          .setResultCallback(rmcResult -> rmcResult.getStatus().isSuccess());

      // Sends the track's text and artwork to the receiver app after the load request is issued.
      Chromecast.getInstance().updateMetadata(mediaMetadata);
    } catch (Exception e) {
      // Ignore
    }
  }

  /**
   * Seeks to the specified time in milliseconds.
   */
  public void seekTo(long time) {
    // Time is in milliseconds of the loaded stream.
    remoteMediaClient.seek(time);
  }

  /**
   * Ends the current cast session and stops listening to sessions.
   */
  public void shutdownApplication() {
    // The listener is removed before ending the session, so onSessionEnded does not run for this
    // shutdown and its cleanup is repeated here.
    sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
    // Passing true asks the Cast framework to stop the receiver app as well as disconnect.
    sessionManager.endCurrentSession(true);

    BaseApplication.Companion.getEventBus().post(new CastConnectingEvent(false));

    if (progressTask != null) progressTask.cancel();
    progress.cancel();
    if (metadataTimer != null) metadataTimer.cancel();

    if (remoteMediaClient != null) remoteMediaClient.unregisterCallback(remoteMediaCallback);
    remoteMediaClient = null;

    if (applicationMetadata != null) {
      applicationMetadata = null;
    }
  }

  /**
   * Listens for sessions
   */
  public void startDiscoveringDevices() {
    if (sessionManager != null) {
      sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
    }
  }

  /**
   * Stops playback on the remote device
   */
  public void stop() {
    if (progressTask != null) progressTask.cancel();
    progress.cancel();

    if (remoteMediaClient != null) remoteMediaClient.stop();
    progress.purge();
    if (metadataTimer != null) metadataTimer.cancel();
  }

  /**
   * Stops listening to sessions
   */
  public void stopDiscoveringDevices() {
    if (sessionManager != null) {
      sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
    }
  }

  /**
   * Sends the metadata of the given track to the receiver app.
   */
  public void updateMetadata(MediaMetadataCompat track) {
    // Keys whose value is null are not stored by JSONObject.put, so missing fields are simply
    // absent from the message.
    JSONObject metadata = new JSONObject();

    try {
      metadata.put("art", track.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI));
      metadata.put("title", track.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
      metadata.put("artist", track.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
      metadata.put("logo", track.getString("__LOGO__"));
    } catch (JSONException e) {
      // Ignore
    }

    sendMessage(metadata.toString());
  }
}
