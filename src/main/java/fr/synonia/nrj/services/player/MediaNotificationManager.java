/*
 * Builds the player's media-style notification and posts it as the service's foreground
 * notification, and also acts as the broadcast receiver for the notification's buttons. The
 * constructor looks up the service's session token and media controller and prepares one
 * PendingIntent per button action. startNotification, or the variant without metadata, builds a
 * notification, registers this receiver for the button actions once, and promotes the service to
 * the foreground under one fixed id. Button taps arrive in onReceive and go to the controller's
 * transport controls. Album art loads in the background through a Picasso Target, which edits the
 * last-built builder and reposts it; stopNotification unregisters everything and leaves the
 * foreground.
 */
package fr.synonia.nrj.services.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.utils.PicassoUtils;
import fr.synonia.nrj.utils.SharedUtils;

import java.io.File;

public class MediaNotificationManager extends BroadcastReceiver {

    /**
     * Single id used by startForeground, by every repost from the art callbacks and by cancel, so
     * each update replaces the same notification instead of adding one.
     */
    private static final int NOTIFICATION_ID = 512;
    /**
     * All five button broadcasts share this request code but stay distinct PendingIntents because
     * their Intent actions differ; FLAG_CANCEL_CURRENT replaces any earlier one with the same
     * action.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * These strings are the actions put on the button PendingIntents, listed in the IntentFilter
     * on registration and matched in onReceive, so all three places must stay in step.
     */
    static final String ACTION_PAUSE = "action_pause";
    static final String ACTION_PLAY = "action_play";
    static final String ACTION_PREVIOUS = "action_previous";
    static final String ACTION_NEXT = "action_next";
    static final String ACTION_STOP = "action_stop";

    /**
     * Extra key under which onReceive hands the next or previous action to MainActivity when it
     * opens the app instead of skipping.
     */
    public static final String ACTION = "action";

    private final PendingIntent pauseIntent;
    private final PendingIntent playIntent;
    private final PendingIntent stopIntent;
    private final PendingIntent nextIntent;
    private final PendingIntent previousIntent;

    private NRJPlayerService playerService;
    private MediaControllerCompat mediaController;
    private MediaControllerCompat.TransportControls transportControls;
    private MediaSessionCompat.Token sessionToken;
    private MediaMetadataCompat metadata;
    /**
     * Chooses the play or pause button and the ongoing flag; set from the controller in
     * startNotification and by the controller callback.
     */
    private PlaybackStateCompat playbackState;
    /**
     * Metadata passed to startNotification; it supplies the art URI and the custom media type,
     * while title and subtitle come from the controller's metadata.
     */
    private MediaMetadataCompat requestedMetadata;
    /**
     * Colour used at the last build; startNotification compares it with the app's current colour
     * to decide whether to tear the notification down first.
     */
    private int notificationColor;

    /**
     * Kept in a field so the art callbacks can swap the large icon and rebuild after the first
     * build has been posted.
     */
    private NotificationCompat.Builder notificationBuilder;

    private final NotificationManager notificationManager;

    private boolean receiverRegistered;
    /**
     * Read by the image-load callbacks so that a load finishing after stopNotification does not
     * repost the notification.
     */
    private boolean notificationShown;

    private final MediaControllerCompat.Callback controllerCallback =
        new MediaControllerCompat.Callback() {
            // Only the state is stored; the notification is not rebuilt here, so the button
            // reflects the new state on the next build.
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                playbackState = state;
            }

            @Override
            public void onSessionDestroyed() {
                super.onSessionDestroyed();
                // The session was replaced, so the token and controller are fetched again and the
                // transport controls point at the live session.
                updateMediaController();
            }

            @Override
            public void onSessionEvent(String event, Bundle extras) {
                super.onSessionEvent(event, extras);
            }

            // Metadata changes are ignored here; title and text change only when startNotification
            // is called again.
            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {

            }
        };

    public MediaNotificationManager(NRJPlayerService service) {

        playerService = service;

        // Must run before anything uses transportControls; if the controller lookup throws, the
        // exception is swallowed and transportControls stays null.
        updateMediaController();

        notificationManager =
            (NotificationManager) playerService.getSystemService(Context.NOTIFICATION_SERVICE);

        String pkg = playerService.getPackageName();
        pauseIntent =
            PendingIntent.getBroadcast(
                playerService, REQUEST_CODE, new Intent(ACTION_PAUSE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        playIntent =
            PendingIntent.getBroadcast(
                playerService, REQUEST_CODE, new Intent(ACTION_PLAY).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        stopIntent =
            PendingIntent.getBroadcast(
                playerService, REQUEST_CODE, new Intent(ACTION_STOP).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        nextIntent =
            PendingIntent.getBroadcast(
                playerService, REQUEST_CODE, new Intent(ACTION_NEXT).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        previousIntent =
            PendingIntent.getBroadcast(
                playerService, REQUEST_CODE, new Intent(ACTION_PREVIOUS).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Clears every notification this app has posted before the first one from this manager is
        // built.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    private void addNextAction(NotificationCompat.Builder notificationBuilder) {

        // The label is empty; the media style shows only the icon.
        notificationBuilder.addAction(
            new NotificationCompat.Action(R.drawable.ic_next, "", nextIntent));
    }

    @SuppressLint("NewApi")
    private void addPlayPauseAction(NotificationCompat.Builder builder) {

        int icon;
        PendingIntent intent;
        // Any state other than STATE_PLAYING, including a null state, gets the play button, so
        // buffering or stopped states offer play.
        if (playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            icon = R.drawable.ic_notification_pause;
            intent = pauseIntent;
        } else {
            icon = R.drawable.ic_notification_play;
            intent = playIntent;
        }

        builder.addAction(new NotificationCompat.Action(icon, "", intent));
    }

    private void addPreviousAction(NotificationCompat.Builder builder) {

        builder.addAction(new NotificationCompat.Action(R.drawable.ic_previous, "", previousIntent));
    }

    private PendingIntent createContentIntent() {

        Intent openUI = new Intent(playerService, MainActivity.class);
        openUI.putExtra("FROM_NOTIF", true);
        // With SINGLE_TOP, a MainActivity already on top of its task receives the intent through
        // onNewIntent instead of being created again.
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return PendingIntent.getActivity(
            playerService, REQUEST_CODE, openUI, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @SuppressLint("NewApi")
    private Notification buildNotification() {

        // Channels exist only from API 26; below that the empty id is passed and
        // NotificationCompat ignores it.
        String channelId =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? ensureNotificationChannel() : "";

        notificationBuilder = new NotificationCompat.Builder(playerService, channelId);

        // The order fixes the action indexes (previous 0, play/pause 1, next 2) that
        // setShowActionsInCompactView(0, 1, 2) depends on.
        addPreviousAction(notificationBuilder);
        addPlayPauseAction(notificationBuilder);
        addNextAction(notificationBuilder);

        notificationColor = BaseApplication.Companion.getCurrentColor();

        // Swiping the notification away fires the delete intent, which reaches
        // NotificationDeleteReceiver and stops the player. This variant keeps an empty title and
        // text and the placeholder art, sets no ongoing flag and loads no art.
        notificationBuilder
            .setColor(notificationColor)
            .setShowWhen(false)
            .setSmallIcon(getSmallIconResId())
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(createContentIntent())
            .setContentTitle("")
            .setContentText("")
            .setDeleteIntent(
                PendingIntent.getBroadcast(
                    playerService, 512, new Intent(playerService, NotificationDeleteReceiver.class),
                    PendingIntent.FLAG_CANCEL_CURRENT))
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    BaseApplication.Companion.getContext().getResources(), R.drawable.placeholder_radio))
            .setCategory(NotificationCompat.CATEGORY_TRANSPORT);

        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        style.setShowCancelButton(true);
        style.setCancelButtonIntent(stopIntent);
        style.setShowActionsInCompactView(0, 1, 2);
        // Links the notification to the media session so the system can show the session's
        // controls; this dereferences sessionToken, so updateMediaController must have found a
        // token.
        style.setMediaSession(MediaSessionCompat.Token.fromToken(sessionToken.getToken()));
        notificationBuilder.setStyle(style);

        return notificationBuilder.build();
    }

    @SuppressLint("NewApi")
    private Notification buildMetadataNotification() {

        // Returning null here makes startNotification skip receiver registration and the
        // foreground start, so nothing is shown until the controller has both metadata and a
        // state.
        if (metadata == null || playbackState == null) {
            return null;
        }

        String channelId =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? ensureNotificationChannel() : "";

        notificationBuilder = new NotificationCompat.Builder(playerService, channelId);

        addPreviousAction(notificationBuilder);
        addPlayPauseAction(notificationBuilder);
        addNextAction(notificationBuilder);

        MediaDescriptionCompat description = metadata.getDescription();

        String fetchArtUrl = requestedMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);

        notificationColor = BaseApplication.Companion.getCurrentColor();

        notificationBuilder
            .setColor(notificationColor)
            .setShowWhen(false)
            .setSmallIcon(getSmallIconResId())
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(createContentIntent())
            .setContentTitle(description.getTitle())
            .setContentText(description.getSubtitle())
            .setDeleteIntent(
                PendingIntent.getBroadcast(
                    playerService, 512, new Intent(playerService, NotificationDeleteReceiver.class),
                    PendingIntent.FLAG_CANCEL_CURRENT))
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    BaseApplication.Companion.getContext().getResources(), R.drawable.placeholder_radio))
            .setCategory(NotificationCompat.CATEGORY_TRANSPORT);

        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        style.setShowCancelButton(true);
        style.setCancelButtonIntent(stopIntent);
        style.setShowActionsInCompactView(0, 1, 2);
        style.setMediaSession(MediaSessionCompat.Token.fromToken(sessionToken.getToken()));
        notificationBuilder.setStyle(style);

        // Ongoing only while playing, so a paused notification can be swiped away, which fires the
        // delete intent.
        notificationBuilder.setOngoing(playbackState.getState() == PlaybackStateCompat.STATE_PLAYING);

        // The builder is returned and posted with the placeholder first; Picasso then delivers the
        // image to bitmapTarget, which sets it on this same builder and reposts under
        // NOTIFICATION_ID.
        if (fetchArtUrl != null) {

            // For the mixtape type the art URI is a local file path and is loaded as a file Uri;
            // any other type treats it as a remote URL and skips loading when it is empty.
            if (requestedMetadata.getString(
                "CUSTOM_MEDIA_TYPE_WEBRADIO").equals("CUSTOM_MEDIA_TYPE_MIXTAPE")) {
                Uri uri = Uri.fromFile(new File(fetchArtUrl));
                PicassoUtils
                    .with(BaseApplication.Companion.getContext())
                    .load(uri)
                    .into(bitmapTarget);
            } else {
                if (!fetchArtUrl.isEmpty()) {
                    PicassoUtils
                        .with(BaseApplication.Companion.getContext())
                        .load(fetchArtUrl)
                        .into(bitmapTarget);
                }
            }
        }

        return notificationBuilder.build();
    }

    /**
     * Creates the channel only when isNotificationChannelEnabled returns false. Because the
     * channel is created at IMPORTANCE_LOW and that check returns false for low importance,
     * createNotificationChannel runs again on later calls. For an existing channel the platform
     * keeps the importance unchanged on such calls.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private String ensureNotificationChannel() {

        String channel = "NRJ-ID-PLAYER";

        if (!isNotificationChannelEnabled(playerService, channel)) {
            NotificationChannel chan = new NotificationChannel(channel, "NRJ", NotificationManager.IMPORTANCE_LOW);
            chan.setImportance(NotificationManager.IMPORTANCE_LOW);

            chan.setLightColor(BaseApplication.Companion.getCurrentColor());
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager service =
                (NotificationManager) playerService.getSystemService(Context.NOTIFICATION_SERVICE);
            if (service != null) {
                service.createNotificationChannel(chan);
            }
        }

        // The same fixed id is returned whether or not a channel was created on this call.
        return "NRJ-ID-PLAYER";
    }

    private void updateMediaController() {

        MediaSessionCompat.Token newToken = playerService.getSessionToken();

        // The controller is rebound and the callback registered only when the token is new or
        // changed, so the same session does not get the callback twice.
        if (sessionToken == null || !sessionToken.equals(newToken)) {

            sessionToken = newToken;

            // Any failure here is swallowed, leaving the previous controller and transport
            // controls in place.
            try {
                mediaController = playerService.getMediaController();

                transportControls = mediaController.getTransportControls();

                mediaController.registerCallback(controllerCallback);
            } catch (Exception e) {
            }
        }
    }

    public MediaControllerCompat.TransportControls getTransportControls() {
        return transportControls;
    }

    /**
     * On API 26 and later, this is true only for an existing channel whose importance is not LOW,
     * and false for a null or empty id. Below API 26 it ignores the id and reports whether
     * notifications are enabled for the whole app.
     */
    public boolean isNotificationChannelEnabled(Context context, @Nullable String channelId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (TextUtils.isEmpty(channelId))
                return false;

            NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                NotificationChannel channel = manager.getNotificationChannel(channelId);
                return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_LOW;
            }
            return false;
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        if (action != null) {
            switch (action) {

                case ACTION_PAUSE:
                    transportControls.pause();
                    break;

                case ACTION_PLAY:
                    transportControls.play();
                    break;

                case ACTION_NEXT:

                    // When the app info has a thematic restricted menu and the user is not logged
                    // in, nothing is skipped; MainActivity opens with the action in the ACTION
                    // extra. NEW_TASK is required because the receiver's context is not an
                    // activity.
                    if (BaseApplication.getInfos() != null && BaseApplication.getInfos().hasThematicRestrictedMenu() && !SharedUtils.getInstance(context).isLoggedIn()) {
                        Intent mainActivity = new Intent(context, MainActivity.class);
                        mainActivity.putExtra(ACTION, action);
                        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mainActivity);
                    } else {
                        transportControls.skipToNext();
                    }
                    break;

                case ACTION_PREVIOUS:

                    if (BaseApplication.getInfos() != null && BaseApplication.getInfos().hasThematicRestrictedMenu() && !SharedUtils.getInstance(context).isLoggedIn()) {
                        Intent mainActivity = new Intent(context, MainActivity.class);
                        mainActivity.putExtra(ACTION, action);
                        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mainActivity);
                    } else {
                        transportControls.skipToPrevious();
                    }
                    break;

                case ACTION_STOP:
                    // Reached through the MediaStyle cancel button, whose intent is stopIntent.
                    transportControls.stop();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Refreshes state from the controller, builds the metadata notification and, if one could be
     * built, registers the receiver and enters the foreground.
     */
    public void startNotification(final MediaMetadataCompat mediaMetadata) {

        // A notification already started whose colour differs from the app's current colour is
        // torn down first, so the build below uses the new colour.
        if (requestedMetadata != null && notificationColor != BaseApplication.Companion.getCurrentColor()) {
            stopNotification();
        }

        // Jingle metadata returns early and leaves the current notification, its metadata and its
        // state as they were.
        if (mediaMetadata != null && mediaMetadata.getString("CUSTOM_MEDIA_TYPE_WEBRADIO").equals("CUSTOM_MEDIA_TYPE_JINGLE"))
            return;

        // Title, subtitle and play state are read from the controller at this moment, not from
        // mediaMetadata.
        metadata = mediaController.getMetadata();
        playbackState = mediaController.getPlaybackState();

        requestedMetadata = mediaMetadata;

        // Set before building because the art callbacks check it and may fire during the build's
        // Picasso call.
        notificationShown = true;
        Notification notification = buildMetadataNotification();

        if (notification != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_PAUSE);
            intentFilter.addAction(ACTION_PLAY);
            intentFilter.addAction(ACTION_PREVIOUS);
            intentFilter.addAction(ACTION_STOP);
            intentFilter.addAction(ACTION_NEXT);
            // The filter is built on every call, but the receiver is registered only once until
            // stopNotification clears the flag.
            if (!receiverRegistered) {
                playerService.registerReceiver(this, intentFilter);
                receiverRegistered = true;
            }

            Intent intent = new Intent(playerService, NRJPlayerService.class);
            // Starting the service as a foreground service and at once calling startForeground
            // with the notification meets the platform rule that such a service must call
            // startForeground promptly.
            ContextCompat.startForegroundService(playerService, intent);
            playerService.startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Same registration and foreground sequence as startNotification, but with the placeholder
     * notification, so it needs no metadata or playback state.
     */
    public void startServiceOnlyForWaze() {

        Notification notification = buildNotification();

        if (notification != null) {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_PAUSE);
            intentFilter.addAction(ACTION_PLAY);
            intentFilter.addAction(ACTION_PREVIOUS);
            intentFilter.addAction(ACTION_STOP);
            intentFilter.addAction(ACTION_NEXT);
            if (!receiverRegistered) {
                playerService.registerReceiver(this, intentFilter);
                receiverRegistered = true;
            }

            Intent intent = new Intent(playerService, NRJPlayerService.class);
            ContextCompat.startForegroundService(playerService, intent);
            playerService.startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Unregisters the controller callback, clears notificationShown so pending art loads no longer
     * repost, then removes the receiver and the notification.
     */
    public void stopNotification() {

        mediaController.unregisterCallback(controllerCallback);
        notificationShown = false;
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the cancel on the next line is then skipped, but stopForeground(true) below still
        // removes the notification.
        try {
            playerService.unregisterReceiver(this);
            notificationManager.cancel(NOTIFICATION_ID);
        } catch (IllegalArgumentException e) {
            // ignore if the receiver is not registered.
        }
        receiverRegistered = false;
        // Passing true also removes the foreground notification.
        playerService.stopForeground(true);
    }

    /**
     * Kept in a field because Picasso holds a Target only weakly. Each callback reposts the latest
     * builder under the same id, the load callbacks only while the notification is shown.
     */
    private Target bitmapTarget = new Target() {

        // A failed load falls back to the placeholder art and reposts the current builder.
        @Override
        public void onBitmapFailed(Exception exception, Drawable errorDrawable) {

            if (!notificationShown) {
                return;
            }
            notificationBuilder
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        BaseApplication.Companion.getContext().getResources(), R.drawable.placeholder_radio));

            Notification notification = notificationBuilder.build();
            if (notification != null) {
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            if (!notificationShown) {
                return;
            }
            try {
                if (bitmap != null && !bitmap.isRecycled()) {
                    // The notification gets its own immutable ARGB_8888 copy rather than the
                    // instance from Picasso's cache.
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    notificationBuilder.setLargeIcon(bitmap);
                } else {
                    notificationBuilder
                        .setLargeIcon(
                            BitmapFactory.decodeResource(
                                BaseApplication.Companion.getContext().getResources(), R.drawable.placeholder_radio));
                }

                Notification notification = notificationBuilder.build();

                if (notification != null && notificationManager != null) {
                    // Any RuntimeException from notify is swallowed, leaving the notification that
                    // was posted earlier in place.
                    try {
                        notificationManager.notify(NOTIFICATION_ID, notification);
                    } catch (RuntimeException e) {
                    }
                }
            } catch (OutOfMemoryError e) {

                // If the copy runs out of memory, the placeholder art is used and the notification
                // is posted again.
                notificationBuilder
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            BaseApplication.Companion.getContext().getResources(), R.drawable.placeholder_radio));

                Notification notification = notificationBuilder.build();
                if (notification != null) {
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
            }
        }

        // Unlike the other two callbacks, this does not check notificationShown; it reposts with
        // the placeholder before the load starts.
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

            notificationBuilder
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        BaseApplication.Companion.getContext().getResources(), R.drawable.placeholder_radio));

            Notification notification = notificationBuilder.build();

            if (notification != null) {
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
    };

    private int getSmallIconResId() {

        return R.drawable.ic_small_notification;
    }
}
