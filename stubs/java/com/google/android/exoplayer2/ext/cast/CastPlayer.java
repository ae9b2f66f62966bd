// Stand-in for ExoPlayer 2.9 (ext.cast): a Player over the RemoteMediaClient of the cast framework's current session.
package com.google.android.exoplayer2.ext.cast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Follows the session manager's cast sessions; the receiver's media status gives the state:
 * PLAYING and PAUSED are READY (playWhenReady set or not), BUFFERING and LOADING are BUFFERING,
 * IDLE is ENDED when the item finished and IDLE otherwise (with an error reported when it failed).
 */
public final class CastPlayer implements Player {
    public interface SessionAvailabilityListener {
        void onCastSessionAvailable();

        void onCastSessionUnavailable();
    }

    private final SessionManager sessionManager;
    private final Set<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final RemoteMediaClient.Callback statusCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            updateState();
        }
    };
    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            setClient(session.getRemoteMediaClient());
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            setClient(session.getRemoteMediaClient());
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            setClient(null);
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            setClient(null);
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }
    };
    private SessionAvailabilityListener availabilityListener;
    private RemoteMediaClient client;
    private boolean playWhenReady;
    private int state = STATE_IDLE;

    public CastPlayer(CastContext castContext) {
        sessionManager = castContext.getSessionManager();
        sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
        CastSession session = sessionManager.getCurrentCastSession();
        setClient(session == null ? null : session.getRemoteMediaClient());
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        availabilityListener = listener;
    }

    /** Loads the item on the receiver, which plays it; nothing without a session. */
    public void loadItem(MediaQueueItem item, long positionMs) {
        if (client != null) {
            client.queueLoad(new MediaQueueItem[] {item}, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, positionMs, null);
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Asks the receiver; the change is reported with its next status. */
    @Override
    public void setPlayWhenReady(boolean play) {
        if (client == null) return;
        if (play) client.play();
        else client.pause();
    }

    @Override
    public long getCurrentPosition() {
        return client == null ? 0 : client.getApproximateStreamPosition();
    }

    @Override
    public long getDuration() {
        long duration = client == null ? 0 : client.getStreamDuration();
        return duration > 0 ? duration : C.TIME_UNSET;
    }

    @Override
    public void seekTo(long positionMs) {
        // No seek events are sent here, unlike ExoPlayer's CastPlayer, which reports a position
        // discontinuity and then seek processed.
        if (client != null) client.seek(positionMs);
    }

    @Override
    public void release() {
        // ExoPlayer's CastPlayer also ends the current cast session on release; here the session
        // is left running.
        sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
        if (client != null) client.unregisterCallback(statusCallback);
        client = null;
    }

    private void setClient(RemoteMediaClient remoteMediaClient) {
        if (client != null) client.unregisterCallback(statusCallback);
        client = remoteMediaClient;
        if (client != null) client.registerCallback(statusCallback);
        if (availabilityListener == null) return;
        if (client != null) availabilityListener.onCastSessionAvailable();
        else availabilityListener.onCastSessionUnavailable();
    }

    /**
     * Only onPlayerError and onPlayerStateChanged come from a status here, unlike ExoPlayer's
     * CastPlayer, which also reports timeline, track and repeat mode changes.
     */
    private void updateState() {
        int playerState = client.getPlayerState();
        int idleReason = client.getIdleReason();
        boolean play = playWhenReady;
        int playbackState;
        switch (playerState) {
            case MediaStatus.PLAYER_STATE_PLAYING:
            case MediaStatus.PLAYER_STATE_PAUSED:
                play = playerState == MediaStatus.PLAYER_STATE_PLAYING;
                playbackState = STATE_READY;
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
            case MediaStatus.PLAYER_STATE_LOADING:
                playbackState = STATE_BUFFERING;
                break;
            default:
                playbackState = idleReason == MediaStatus.IDLE_REASON_FINISHED ? STATE_ENDED : STATE_IDLE;
        }
        if (play == playWhenReady && playbackState == state) return;
        boolean failed = playbackState == STATE_IDLE && state != STATE_IDLE && idleReason == MediaStatus.IDLE_REASON_ERROR;
        playWhenReady = play;
        state = playbackState;
        for (EventListener listener : listeners) {
            if (failed) listener.onPlayerError(new ExoPlaybackException("cast receiver error"));
            listener.onPlayerStateChanged(play, playbackState);
        }
    }
}
