/*
 * Runs the background media service: a MediaSessionCompat takes transport commands from
 * notification and start intents, hardware media buttons and browsing clients, and hands them to
 * the Playback object and the NRJPlayer singleton. Playback reports state, progress, errors and
 * new metadata back through the Playback.Callback methods. These become the session's
 * PlaybackStateCompat, event bus posts and the media notification. The current metadata, queue and
 * queueIndex are shared by the browse, skip and state-building code. browserClient is only created
 * by onGetRoot or by a car connection broadcast, and most browse and queue paths do nothing until
 * it exists. onCreate must build the session, playback, handler and receivers before any command
 * arrives, and onDestroy undoes them.
 */
package fr.synonia.nrj.services.player;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.media.MediaBrowserServiceCompat;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.AutoMetadataEvent;
import fr.synonia.nrj.models.events.PlayingCompletionEvent;
import fr.synonia.nrj.models.events.PlayingEvent;
import fr.synonia.nrj.models.events.PlayingProgressEvent;
import fr.synonia.nrj.models.events.SkipToNextEvent;
import fr.synonia.nrj.models.events.SkipToPreviousEvent;
import fr.synonia.nrj.models.events.TrackChangedEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.services.player.auto.ProviderState;
import fr.synonia.nrj.utils.CarHelper;
import fr.synonia.nrj.utils.PicassoUtils;
import fr.synonia.nrj.utils.QueueUtils;
import fr.synonia.nrj.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NRJPlayerService extends MediaBrowserServiceCompat
    implements Playback.Callback {

  private static final String TAG = NRJPlayerService.class.getSimpleName();

  public static final String CUSTOM_METADATA_TRACK_SOURCE = "__SOURCE__";
  public static final String CUSTOM_MEDIA_TYPE = "CUSTOM_MEDIA_TYPE_WEBRADIO";
  public static final String CUSTOM_MEDIA_TYPE_WEBRADIO = "CUSTOM_MEDIA_TYPE_WEBRADIO";
  public static final String CUSTOM_MEDIA_TYPE_PODCAST = "CUSTOM_MEDIA_TYPE_PODCAST";
  public static final String CUSTOM_MEDIA_TYPE_MIXTAPE = "CUSTOM_MEDIA_TYPE_MIXTAPE";
  public static final String CUSTOM_MEDIA_TYPE_JINGLE = "CUSTOM_MEDIA_TYPE_JINGLE";
  public static final String CUSTOM_LOGO_ART = "__LOGO__";
  public static final String CUSTOM_METADATA_MIME = "__MIME__";
  public static final String ACTION_PLAY = "action_play";
  public static final String ACTION_PAUSE = "action_pause";
  public static final String ACTION_REWIND = "action_rewind";
  public static final String ACTION_FAST_FORWARD = "action_fast_foward";
  public static final String ACTION_NEXT = "action_next";
  public static final String ACTION_PREVIOUS = "action_previous";
  public static final String ACTION_STOP = "action_stop";
  public static final String ACTION_KILL = "action_kill";
  public static final String ACTION_SEEKTO = "action_seekto";
  public static final String ACTION_SEEKTO_POSITION = "action_seekto_position";
  public static final String ACTION_PLAY_PAUSE = "action_play_pause";
  public static final String PLAY_MEDIA_METADATA = "PLAY_MEDIA_METADATA";
  public static final String ACTION_REFRESH = "action_refresh";

  private Playback playback;
  private MediaSessionCompat mediaSession;
  private ComponentName mediaButtonComponent;
  private MediaNotificationManager notificationManager;
  private MediaMetadataCompat metadata;
  private MediaBrowserCompatClient browserClient;
  private ArrayList<MediaSessionCompat.QueueItem> queue;
  private int queueIndex;
  private MusicIntentReceiver headsetReceiver;
  private MediaRouter mediaRouter;
  private Handler handler;
  private MediaRouter.Callback routerCallback;
  private BroadcastReceiver carStatusReceiver;
  private boolean carConnected;
  /**
   * Starts at a value that no PlaybackStateCompat state constant takes, so the first playing or
   * paused update always differs from it and builds the notification.
   */
  private Integer lastState = -111111;
  /**
   * Holds the text of the last media description shown in the notification; with lastState it
   * stops every progress tick from rebuilding the notification.
   */
  private String lastDescription = "";
  // delay between play's retry
  private int retryDelayMs = 10000;
  // count of play's retry
  private int retryCount = 6;
  /**
   * Posted only by onError, and it does not repost itself, so each retry needs a new error. With
   * the defaults, the first error plays again 10000 ms later and count drops from 6 to 5. After
   * six retried errors the seventh pauses the player.
   */
  private Runnable retryRunnable = () -> {
    if (retryCount > 0) {
      retryCount--;
      NRJPlayer.getInstance().play();
    } else {
      NRJPlayer.getInstance().pause();
    }
  };
  /**
   * Creates the browse client on first use. A car status broadcast can also create it first, and
   * this reuses that instance.
   */
  @Nullable
  @Override
  public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
                               @Nullable Bundle rootHints) {
    if(browserClient == null){
      browserClient = new MediaBrowserCompatClient(this);
    }
    return browserClient.onGetRoot(clientPackageName, clientUid, rootHints);
  }


  /**
   * While no client has been created yet, the request is not handled here.
   */
  @Override
  public void onLoadChildren(@NonNull String parentId,
                             @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
    if(browserClient != null){
      browserClient.onLoadChildren(parentId, result);
    }
  }

  /**
   * Marks the session stopped before posting the completion event, so subscribers that read the
   * session see it already stopped.
   */
  @Override
  public void onCompletion() {
    updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
    BaseApplication.Companion.getEventBus().post(new PlayingCompletionEvent());

  }

  @Override
  public void onPlaybackStatusChanged(@PlaybackStateCompat.State int state) {
    updatePlaybackState(state);
  }

  /**
   * Called repeatedly during playback. Besides the progress event, it refreshes the session
   * position through updatePlaybackState. The lastState and lastDescription check there keeps
   * these calls from rebuilding the notification each time.
   */
  @Override
  public void onProgress(int elapsed) {
    BaseApplication.Companion.getEventBus().post(new PlayingProgressEvent(elapsed, playback.getDuration()));
    updatePlaybackState(NRJPlayer.getInstance().isPlaying() ? PlaybackStateCompat.STATE_PLAYING
            : PlaybackStateCompat.STATE_PAUSED);
  }


  /**
   * The session shows the error at once, and the retry runs on the main-thread handler after
   * retryDelayMs.
   */
  @Override
  public void onError(String error) {
    updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
    handler.postDelayed(retryRunnable, retryDelayMs);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // The queue starts empty, not null, so updatePlaybackState can read its size before any browse
    // client loads one.
    queue = new ArrayList<>();
    headsetReceiver = new MusicIntentReceiver();
    mediaRouter = (MediaRouter) BaseApplication.Companion.getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
    // Only route removal acts on playback. When the removed live-audio route's description
    // contains "bluetooth" in any case, such as a disconnecting headset, the player pauses. The
    // other callbacks only log.
    routerCallback = new MediaRouter.Callback() {
      @Override
      public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
        Log.d("Bluetooth 1", info.toString());
      }

      @Override
      public void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
        Log.d("Bluetooth 2", info.toString());
      }

      @Override
      public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
        Log.d("Bluetooth 3", info.toString());
      }

      @Override
      public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
        Log.d("Bluetooth 4", info.toString());
        if (info.getDescription() != null && info.getDescription().toString().toLowerCase().contains("bluetooth")) {
          NRJPlayer.getInstance().pause();
        }
      }

      @Override
      public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
        Log.d("Bluetooth 5", info.toString());
      }

      @Override
      public void onRouteGrouped(MediaRouter router, MediaRouter.RouteInfo info, MediaRouter.RouteGroup group, int index) {
        Log.d("Bluetooth 6", info.toString());
      }

      @Override
      public void onRouteUngrouped(MediaRouter router, MediaRouter.RouteInfo info, MediaRouter.RouteGroup group) {
        Log.d("Bluetooth 7", info.toString());
      }

      @Override
      public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo info) {
        Log.d("Bluetooth 8", info.toString());
      }
    };
    mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_AUDIO, routerCallback);

    IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    registerReceiver(headsetReceiver, filter);
    BaseApplication.Companion.getEventBus().register(this);

    // The media button component is set before the pending intent is built, so that intent targets
    // MediaButtonReceiver explicitly.
    mediaButtonComponent = new ComponentName(this,
        MediaButtonReceiver.class);
    mediaSession = new MediaSessionCompat(this, TAG, mediaButtonComponent, createMediaButtonPendingIntent());
    // The token must be set on the browser service before clients connect, and it comes from the
    // session just created.
    setSessionToken(mediaSession.getSessionToken());

    mediaSession.setCallback(new MediaCallback());
    // Lets the session receive media buttons and transport controls, which then reach
    // MediaCallback.
    mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    mediaSession.setPlaybackToLocal(AudioManager.STREAM_MUSIC);
    // Created after the session. onStartCommand sends every command through this manager's
    // transport controls.
    notificationManager = new MediaNotificationManager(this);

    // The callback is registered before start(), so no state change from the start is missed.
    playback = new PlayerPlayback(this);
    playback.setState(PlaybackStateCompat.STATE_NONE);
    playback.setCallback(this);
    playback.start();

    Bundle extras = new Bundle();
    // Sets the CarHelper slot reservation flags on the session extras.
    CarHelper.setSlotReservationFlags(extras, true, true, true);
    mediaSession.setExtras(extras);

    handler = new Handler();
    registerCarStatusReceiver();

    NRJPlayer.getInstance().connectToWazeIfNeeded();
  }

  @Override
  public int onStartCommand(Intent startIntent, int flags, int startId) {
    // Intents with no action, including system restarts that pass null, skip all handling and
    // return START_NOT_STICKY.
    if ((startIntent != null) && (startIntent.getAction() != null)) {
      if (notificationManager != null) {
        String action = startIntent.getAction();
        if (action.equalsIgnoreCase(ACTION_PLAY)) {
          // The metadata carried by the intent becomes current before play, because
          // MediaCallback.onPlay prepares playback from that field.
          metadata = startIntent.getParcelableExtra(PLAY_MEDIA_METADATA);
          notificationManager.getTransportControls().play();
        } else if (action.equalsIgnoreCase(ACTION_REFRESH)) {
          MediaMetadataCompat track = startIntent.getParcelableExtra(PLAY_MEDIA_METADATA);
          // A refresh only replaces the track while something is playing or paused (not stopped or
          // errored), the item is not a jingle, and isSameTrack and equals both report a change.
          // With no current metadata, isSameTrack returns true, so the condition stops there and
          // metadata.equals is never reached on null.
          if (playback != null && playback.getState() != PlaybackStateCompat.STATE_STOPPED && playback.getState()!= PlaybackStateCompat.STATE_ERROR
              && !track.getString(CUSTOM_MEDIA_TYPE).equals(CUSTOM_MEDIA_TYPE_JINGLE)
              && !isSameTrack(track)
              && !metadata.equals(track)) {
            metadata = track;
            updateArtwork();
            notificationManager.startNotification(metadata);
            BaseApplication.Companion.getEventBus().post(new TrackChangedEvent(metadata));
          }
        } else if (action.equalsIgnoreCase(ACTION_KILL)) {
          // Stop comes before removing the notification and stopping the service, so playback ends
          // before the service goes away.
          notificationManager.getTransportControls().stop();
          notificationManager.stopNotification();
          stopSelf();
        } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
          notificationManager.getTransportControls().pause();
        } else if (action.equalsIgnoreCase(ACTION_FAST_FORWARD)) {
          notificationManager.getTransportControls().fastForward();
        } else if (action.equalsIgnoreCase(ACTION_REWIND)) {
          notificationManager.getTransportControls().rewind();
        } else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
          notificationManager.getTransportControls().skipToPrevious();
        } else if (action.equalsIgnoreCase(ACTION_NEXT)) {
          notificationManager.getTransportControls().skipToNext();
        } else if (action.equalsIgnoreCase(ACTION_SEEKTO)) {
          int seekto = startIntent.getIntExtra(ACTION_SEEKTO_POSITION, 0);
          notificationManager.getTransportControls().seekTo(seekto);
        } else if (action.equalsIgnoreCase(ACTION_STOP)) {
          notificationManager.getTransportControls().stop();
        } else if (action.equalsIgnoreCase(ACTION_PLAY_PAUSE)) {
          // Chooses the command from the playback's own playing flag, not the session state.
          if (playback.isPlaying()) {
            notificationManager.getTransportControls().pause();
          } else {
            notificationManager.getTransportControls().play();
          }
        } else if ("com.sollevel.sdk.audio.ACTION_INIT".equalsIgnoreCase(action)) {
          NRJPlayer.getInstance().connectToWazeIfNeeded();
          if(!NRJPlayer.getInstance().isPlaying()
              && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.startServiceOnlyForWaze();
          }
        }
      } else {
        // The same value as START_NOT_STICKY, so the service is not restarted on either path.
        return 2;
      }
    }
    return START_NOT_STICKY;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    // When the user removes the app task, playback stops and its notification is removed.
    notificationManager.getTransportControls().stop();
    notificationManager.stopNotification();
    super.onTaskRemoved(rootIntent);
  }

  @Override
  public void onDestroy() {
    // Unregisters everything registered in onCreate. Removing the pending retry keeps play from
    // being called after the service is gone.
    unregisterCarStatusReceiver();
    unregisterReceiver(headsetReceiver);
    handler.removeCallbacks(retryRunnable);
    mediaRouter.removeCallback(routerCallback);
    // Always release the MediaSession to clean up resources
    // and notify associated MediaController(s).
    if (notificationManager != null) {
      notificationManager.stopNotification();
      notificationManager = null;
    }
    if (mediaSession != null) {
      mediaSession.release();
    }
    BaseApplication.Companion.getEventBus().unregister(this);
    super.onDestroy();
  }

  public MediaControllerCompat getMediaController() {
    return mediaSession.getController();
  }

  @Override
  public MediaSessionCompat.Token getSessionToken() {
    return mediaSession.getSessionToken();
  }

  /**
   * Receives the session's transport controls. It changes the shared queue, queueIndex and
   * metadata, and starts media through the NRJPlayer singleton.
   */
  class MediaCallback extends MediaSessionCompat.Callback {

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
      return handleMediaButtonIntent(mediaButtonEvent);
    }

    @Override
    public void onPause() {
      super.onPause();
      // The paused state is published before the playback itself pauses.
      updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
      playback.pause();
    }

    /**
     * Builds the queue from the browse category the client is showing, matched by the prefix or
     * exact value of the current parent id, and sets a queue title when one is available. For
     * "__RADIOS_WAZE__3" the digits after the prefix give group 3, used both for the radios and
     * for the title. An id that matches no branch leaves the previous queue in place. This only
     * sets the field; the session gets it in onPlay.
     */
    private void loadQueueForCurrentParent() {
      if(browserClient == null){
        return;
      }
      if (browserClient.getCurrentParentId().equals("__MIXTAPE__")) {
        queue = QueueUtils.getQueue(browserClient.getMixtapeProvider().getMixtapeMediaItems());
        mediaSession.setQueueTitle(getString(R.string.drawer_item_mixtapes));
      } else if (browserClient.getCurrentParentId().startsWith("__MOODS__")) {
        queue = QueueUtils.getQueue(browserClient.getMoodAndNewRadiosProvider().getMediaItemMoods());
        if (BaseApplication.getMood() != null && !TextUtils.isEmpty((BaseApplication.getMood().getLabel()))){
          mediaSession.setQueueTitle(BaseApplication.getMood().getLabel());
        }
      } else if (browserClient.getCurrentParentId().equals("__NEW_RADIOS__")) {
        queue = QueueUtils.getQueue(browserClient.getMoodAndNewRadiosProvider().getMediaItemNewRadios());
        if (BaseApplication.getInfos() != null && !TextUtils.isEmpty((BaseApplication.getInfos().getHighlightedSelectionLabel()))) {
          mediaSession.setQueueTitle(BaseApplication.getInfos().getHighlightedSelectionLabel());
        }
      }  else if (browserClient.getCurrentParentId().equals("__SUGGESTIONS__")) {
        queue = QueueUtils.getQueue(browserClient.getSuggestionsProvider().getSuggestionsMediaItems());
        mediaSession.setQueueTitle(StringUtils.capitalizeStrings(getString(R.string.suggestions_tab_title)));
      } else if (browserClient.getCurrentParentId().startsWith("__FAVORITES__")) {
        queue = QueueUtils.getQueue(browserClient.getFavoriteProvider().getFavoriteMediaItems());
        mediaSession.setQueueTitle(StringUtils.capitalizeStrings(getString(R.string.favorites_tab_title)));
      } else if (browserClient.getCurrentParentId().startsWith("__PODCAST__/")) {
        queue = QueueUtils.getQueue(browserClient.getPodcastsProvider().getPodcastMediaItems(browserClient.getCurrentParentId()));
        mediaSession.setQueueTitle(browserClient.getPodcastsProvider().getPodcastTitle(browserClient.getCurrentParentId()));
      } else if (browserClient.getCurrentParentId().startsWith("__WALL__/")) {
        queue = QueueUtils.getQueue(browserClient.getWallProvider().getWallMediaItems(browserClient.getCurrentParentId()));
        mediaSession.setQueueTitle(browserClient.getWallProvider().getWallTitle(NRJPlayerService.this, browserClient.getCurrentParentId()));
      } else if (browserClient.getCurrentParentId().startsWith("__RADIOS_WAZE__")){
        int idGroup = Integer.parseInt(browserClient.getCurrentParentId().replace("__RADIOS_WAZE__",""));
        queue = QueueUtils.getQueue(
            browserClient.getWazeWabRadiosProvider().getAllWazeMediaItems(idGroup,
                browserClient.getWazeWabRadiosProvider().getWazeWebRadioses(idGroup)
            ));
        mediaSession.setQueueTitle(BaseApplication.Companion.getWazeGroups().get(idGroup).getGroupeName());
      }
    }

    @Override
    public void onPlayFromMediaId(String mediaId, Bundle extras) {
      super.onPlayFromMediaId(mediaId, extras);
      if(browserClient == null){
        return;
      }

      // Waze clients do not set a parent by browsing, so it is taken from the media id: the text
      // before the first slash ("A/B" gives "A"), or the whole id.
      if (BaseApplication.getClientPlayerName().equals("__ROOT_WAZE__")) {
        if (mediaId.contains("/")) {
          browserClient.setCurrentParentId(mediaId.substring(0,mediaId.indexOf("/")));
        } else {
          browserClient.setCurrentParentId(mediaId);
        }
      }
      loadQueueForCurrentParent();
      Pair<Media, MediaMetadataCompat> track = browserClient.getTrack(mediaId);
      if (track != null) {
        metadata = track.second;
        // The loop runs after play starts and keeps the last matching position. If the id is not
        // in the queue, queueIndex keeps its old value.
        NRJPlayer.getInstance().play(track.first, false, BaseApplication.getAllWebRadios());
        for (int i = 0; i < queue.size(); i++) {
          if (mediaId.equals(queue.get(i).getDescription().getMediaId())) {
            queueIndex = i;
          }
        }
      }
    }

    @Override
    public void onPlayFromSearch(String query, Bundle extras) {
      super.onPlayFromSearch(query, extras);
      // The connecting state is set even when no client exists and the search plays nothing.
      playback.setState(PlaybackStateCompat.STATE_CONNECTING);

      if(browserClient == null){
        return;
      }

      // Only a web radio found by the voice query is played; otherwise the request has no further
      // effect.
      WebRadios wr = browserClient.getRadioFromVoiceSearch(query);
      if (wr != null) {
        NRJPlayer.getInstance().play(wr, false, BaseApplication.getAllWebRadios());
      }
    }

    @Override
    public void onPlay() {
      super.onPlay();
      // The first play with no queue loads one for the current category and starts at its first
      // item.
      if (queue == null || queue.isEmpty()) {
        loadQueueForCurrentParent();
        if (queue != null) {
          mediaSession.setQueue(queue);
          queueIndex = 0;
        }
      }
      // The session gets the new metadata before the playing state rebuilds the notification from it.
      NRJPlayerService.this.updateArtwork();
      updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
      if (!mediaSession.isActive()) {
        try {
          mediaSession.setActive(true);
        } catch (NullPointerException e) {
        }
      }
      // Prepares playback from the current metadata, which callers such as onStartCommand and
      // onPlayFromMediaId set beforehand.
      playback.prepare(metadata);
    }

    @Override
    public void onSeekTo(long position) {
      // The notification is rebuilt before seeking, from the current metadata.
      notificationManager.startNotification(metadata);
      playback.seekTo((int) position);
    }

    @Override
    public void onSkipToQueueItem(long id) {
      if(browserClient == null){
        return;
      }
      // Only the upper bound is checked: an id equal to or past the queue size is ignored.
      if (id < queue.size()) {
        queueIndex = (int) id;
        MediaSessionCompat.QueueItem item = queue.get((int) id);
        Pair<Media, MediaMetadataCompat> track = browserClient.getTrack(item.getDescription().getMediaId());
        if (track != null) {
          metadata = track.second;
          NRJPlayer.getInstance().play(track.first, false, BaseApplication.getAllWebRadios());
        }
      }
    }

    @Override
    public void onSkipToNext() {
      // For a podcast episode on a Waze client, the player's own episode skipping is used instead
      // of the queue.
      if (BaseApplication.getClientPlayerName().equals("__ROOT_WAZE__")
          && NRJPlayer.getInstance().getCurrentMedia() instanceof PodcastEpisode) {
        NRJPlayer.getInstance().skipToNext();
        return;
      }

      if (browserClient == null) {
        BaseApplication.Companion.getEventBus().post(new SkipToNextEvent());
        return;
      }
      // With no category chosen, or at the browse root, the skip is left to event bus subscribers.
      if(TextUtils.isEmpty(browserClient.getCurrentParentId())
          || TextUtils.equals(browserClient.getCurrentParentId(), "__ROOT__")) {
        BaseApplication.Companion.getEventBus().post(new SkipToNextEvent());
      } else{
        // Wraps to the start. With a queue of 3 at index 2, the index becomes 3 and then 0.
        queueIndex++;
        if (queue != null && queueIndex >= queue.size()) {
          queueIndex = 0;
        }
        // The index is changed even when the queue turns out to be empty; nothing plays in that
        // case.
        if (queue == null || queue.isEmpty()) {
          return;
        }
        MediaSessionCompat.QueueItem item = queue.get(queueIndex);
        Pair<Media, MediaMetadataCompat> track = browserClient.getTrack(item.getDescription().getMediaId());
        if (track != null) {
          metadata = track.second;
          NRJPlayer.getInstance().play(track.first, false, BaseApplication.getAllWebRadios());
        }
      }
    }

    @Override
    public void onSkipToPrevious() {
      if (BaseApplication.getClientPlayerName().equals("__ROOT_WAZE__")
          && NRJPlayer.getInstance().getCurrentMedia() instanceof PodcastEpisode) {
        NRJPlayer.getInstance().skipToPrevious();
        return;
      }
      if (browserClient == null) {
        BaseApplication.Companion.getEventBus().post(new SkipToPreviousEvent());
        return;
      }
      if(TextUtils.isEmpty(browserClient.getCurrentParentId())
          || TextUtils.equals(browserClient.getCurrentParentId(), "__ROOT__")) {
        BaseApplication.Companion.getEventBus().post(new SkipToPreviousEvent());
      } else{
        // Unlike skip next this does not wrap. At index 0 it goes to -1, is clamped back to 0, and
        // the first item plays again.
        queueIndex--;
        if (queue != null && queueIndex < 0) {
          queueIndex = 0;
        }
        if (queue == null || queue.isEmpty()) {
          return;
        }
        MediaSessionCompat.QueueItem item = queue.get(queueIndex);
        Pair<Media, MediaMetadataCompat> track = browserClient.getTrack(item.getDescription().getMediaId());
        if (track != null) {
          metadata = track.second;
          NRJPlayer.getInstance().play(track.first, false, BaseApplication.getAllWebRadios());
        }
      }
    }

    @Override
    public void onStop() {
      super.onStop();
      updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
      // Stops playback, then removes the notification if the manager still exists.
      playback.stop(false);
      if (notificationManager != null)
        notificationManager.stopNotification();
    }

  }

  private PendingIntent createMediaButtonPendingIntent() {
    // Media button broadcast aimed at MediaButtonReceiver, given to the session as its media
    // button intent.
    Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
    if (mediaButtonComponent != null)
      mediaButtonIntent.setComponent(mediaButtonComponent);
    return PendingIntent
        .getBroadcast(getApplicationContext(), 0, mediaButtonIntent, 0);
  }

  private boolean isSameTrack(MediaMetadataCompat newMeta){
    // With no current track, any new one counts as the same, so a refresh cannot replace missing
    // metadata.
    if (metadata == null) return true;
    if (newMeta == null) return false;
    String tempArtist = newMeta.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
    String tempLogo = newMeta.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
    String tempTitle = newMeta.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    Long tempDuration = newMeta.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
    String currentArtist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
    String currentLogo = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
    String currentTitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    Long currentDuration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);

    // Every text field (artist, art URI, title) must be present in both and equal, and the
    // durations must match. Two items with the same artist, title and art URI and duration 0 count
    // as the same track. If any text field is missing in either, it counts as a different track.
    return (tempArtist != null && currentArtist != null && tempLogo != null && currentLogo != null
        && tempTitle != null && currentTitle != null && currentDuration != null &&
        tempArtist.equals(currentArtist) && tempLogo.equals(currentLogo)
        && tempTitle.equals(currentTitle) && tempDuration.equals(currentDuration));
  }

  private boolean handleMediaButtonIntent(Intent intent) {
    KeyEvent ke = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
    // Only key-down is handled, so one press acts once even though both down and up events arrive.
    // Key-up and unlisted keys return false, so the event is reported as not handled.
    if (ke != null && ke.getAction() == KeyEvent.ACTION_DOWN) {
      switch (ke.getKeyCode()) {
        case KeyEvent.KEYCODE_MEDIA_NEXT:
          getMediaController().getTransportControls().skipToNext();
          return true;
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
          getMediaController().getTransportControls().skipToPrevious();
          return true;
        case KeyEvent.KEYCODE_MEDIA_PLAY:
          getMediaController().getTransportControls().play();
          return true;
        case KeyEvent.KEYCODE_MEDIA_PAUSE:
          getMediaController().getTransportControls().pause();
          return true;
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
          // Toggles from the state last published by updatePlaybackState, not from the player
          // directly.
          if (getMediaController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING)
            getMediaController().getTransportControls().pause();
          else
            getMediaController().getTransportControls().play();
          return true;
        case KeyEvent.KEYCODE_MEDIA_STOP:
          getMediaController().getTransportControls().stop();
          return true;
      }
    }
    return false;
  }

  private void registerCarStatusReceiver() {
    // Listens for the car media connection status broadcast. A connected car gets a browse client
    // even before any onGetRoot call.
    IntentFilter filter = new IntentFilter("com.google.android.gms.car.media.STATUS");
    carStatusReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        final String status = intent.getStringExtra("media_connection_status");
        carConnected = "media_connected".equals(status);
        if(carConnected && browserClient == null){
          browserClient = new MediaBrowserCompatClient(NRJPlayerService.this);
        }
      }
    };
    registerReceiver(carStatusReceiver, filter);
  }

  private void unregisterCarStatusReceiver() {
    unregisterReceiver(carStatusReceiver);
  }

  private void updateArtwork() {
    // The plain metadata goes to the session first, so clients update at once. Artwork is only
    // fetched when the description has an icon URI but no bitmap.
    if (metadata != null) {
      mediaSession.setMetadata(metadata);
      if(metadata.getDescription() != null && metadata.getDescription().getIconBitmap() == null
          && metadata.getDescription().getIconUri() != null){
        String path = metadata.getDescription().getIconUri().toString();
        // While browsing mixtapes, the icon URI is treated as a local file path and loaded only if
        // the file exists. Any other icon is loaded from its path string.
        if(browserClient != null && !TextUtils.isEmpty(browserClient.getCurrentParentId())
            && browserClient.getCurrentParentId().equals("__MIXTAPE__")){
          File file = new File(path);
          if(file.exists()){
            PicassoUtils.with(this).load(file).into(artworkTarget);
          }
        }else{
          PicassoUtils.with(this).load(path).into(artworkTarget);
        }
      }
    }
  }

  /**
   * Kept in a field because Picasso holds targets weakly; a local target could be collected before
   * the image arrives.
   */
  private Target artworkTarget = new Target() {
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
      if (bitmap != null) {
        try {
          if(metadata == null){
            return;
          }
          Log.d("AUDIO Dur",String.valueOf(playback.getDuration()));
          // The session gets a copy of the current metadata with the bitmap as album art and
          // display icon. The metadata field itself keeps no bitmap, so the next updateArtwork
          // sets metadata without it until the image loads again.
          MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(
              metadata)
              .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
              .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap);

          mediaSession.setMetadata(builder.build());
        } catch (OutOfMemoryError e) {
        }
      }
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
  };


  /**
   * Builds the session state from the playback position, available actions and active queue item.
   * It also posts a PlayingEvent and may rebuild the notification.
   */
  private void updatePlaybackState(int state) {
    long permanentDuration = 0;
    // The position is -1 (the library's unknown position) when playback is missing or not
    // connected. It is 0 when the metadata gives a nonzero duration shorter than the stream
    // position, for example a duration of 180000 with a stream position of 200000. Otherwise it is
    // the player's current position.
    if (playback != null && playback.isConnected()) {
      long duration = playback.getCurrentStreamPosition();
      if (metadata == null || metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) == 0 ||
          metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) >= duration) {
        permanentDuration = NRJPlayer.getInstance().getCurrentPosition();
      }
    }else {
      permanentDuration = -1;

    }
    long playbackActions = PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE
        | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE
        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;

    // Skip actions use the index from before the metadata lookup below. In a queue of 3, index 0
    // allows only next, index 2 allows only previous, and index 1 allows both.
    if (queueIndex > 0) {
      playbackActions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
    }
    if (BaseApplication.getClientPlayerName().equals("__ROOT_WAZE__")
        && (NRJPlayer.getInstance().getCurrentMedia() instanceof PodcastEpisode || NRJPlayer.getInstance().getCurrentMedia() instanceof Mixtape)) {
      playbackActions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
    }
    if (queueIndex < (queue.size() - 1)) {
      playbackActions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
    }

    PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
        .setActions(playbackActions)
        .setState(state, permanentDuration, 1f);

    if (metadata != null) {
      // Re-derives the index from the current media id. When the id is not queued, the index
      // becomes -1 and no active item is set. Skip next then starts from the first item.
      queueIndex = QueueUtils.getQueueId(queue, metadata.getDescription().getMediaId());
      if (queueIndex != -1) {
        builder.setActiveQueueItemId(queueIndex);
      }
    }

    BaseApplication.Companion.getEventBus().post(new PlayingEvent(state));

    mediaSession.setPlaybackState(builder.build());
    // The notification is rebuilt only for playing or paused with metadata, and only when the
    // state or the description text changed since the last rebuild.
    if (notificationManager != null && metadata != null && (PlaybackStateCompat.STATE_PLAYING == state || PlaybackStateCompat.STATE_PAUSED == state)
        && (lastState != state || !lastDescription.equals(metadata.getDescription().getMediaDescription().toString()))) {
      lastDescription = metadata.getDescription().getMediaDescription().toString();
      lastState = state;
      notificationManager.startNotification(metadata);
    }
  }


  /**
   * Event bus subscriber. When the client shows new radios, moods or a wall, both providers are
   * reset to not initialized and the client is told the children changed, so the next load fetches
   * fresh data.
   */
  @Subscribe
  public void onMetadataReceived(AutoMetadataEvent event) {
    if(browserClient == null){
      return;
    }
    if(browserClient.getCurrentParentId().equals("__NEW_RADIOS__") ||
        browserClient.getCurrentParentId().equals("__MOODS__") ||
        browserClient.getCurrentParentId().startsWith("__WALL__")) {
      browserClient.getMoodAndNewRadiosProvider().setState(ProviderState.NON_INITIALIZED);
      browserClient.getWallProvider().setState(ProviderState.NON_INITIALIZED);
      notifyChildrenChanged(browserClient.getCurrentParentId());
    }
  }

  /**
   * Playback callback for new stream metadata. It becomes current and goes to the session through
   * updateArtwork. The notification waits for the next playing or paused state update.
   */
  @Override
  public void onMetadataChanged(MediaMetadataCompat track) {
    metadata = track;
    updateArtwork();
    Log.e("Audio m", "metadata");
  }
}
