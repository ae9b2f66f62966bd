/*
 * Binds one play/pause ImageView inside a given layout to a single media item and to the shared
 * NRJPlayer. Clicks are debounced through a timestamp kept in the view's tag. A click then starts
 * the bound media, or pauses or resumes it when it is already the player's current media. The
 * constructor subscribes to the app event bus to track cast connection and playing-state changes,
 * and the icon is redrawn from the player's state; destroy unsubscribes. Media and layout are held
 * weakly, so handlers return early once either has been cleared.
 */
package fr.synonia.nrj.ui.controllers;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.CastConnectingEvent;
import fr.synonia.nrj.models.events.PlayingStateChangeEvent;
import fr.synonia.nrj.player.NRJPlayer;

import java.lang.ref.WeakReference;

public class PlayPauseButtonController implements View.OnClickListener {

    private WeakReference<Media> mediaRef;
    private WeakReference<ViewGroup> groupRef;

    /**
     * Passed through to NRJPlayer.play for radios and podcasts; the mixtape branch always passes
     * false.
     */
    private boolean startPlaying = false;
    /**
     * Set from CastConnectingEvent; while it is true, clicks are ignored.
     */
    private boolean castConnecting = false;

    /**
     * -1 means no custom icon, and the getters below then fall back to the default play and pause
     * drawables.
     */
    private final int playIconRes;
    private final int pauseIconRes;

    public PlayPauseButtonController(Context context, ViewGroup group, Media media) {
        this.playIconRes = -1;
        this.pauseIconRes = -1;

        this.startPlaying = false;
        this.initView(context, group, media);
    }

    public PlayPauseButtonController(Context context, FrameLayout group, Media media, int playIconRes, int pauseIconRes) {
        this.playIconRes = playIconRes;
        this.pauseIconRes = pauseIconRes;

        this.startPlaying = false;
        this.initView(context, group, media);
    }

    public PlayPauseButtonController(Context context, FrameLayout group, Media media, int playIconRes, int pauseIconRes, boolean startPlaying) {
        this.playIconRes = playIconRes;
        this.pauseIconRes = pauseIconRes;

        this.startPlaying = startPlaying;
        this.initView(context, group, media);
    }

    private int getPauseIconRes() {
        return (this.pauseIconRes != -1) ? this.pauseIconRes : R.drawable.ic_pause;
    }

    private int getPlayIconRes() {
        return (this.playIconRes != -1) ? this.playIconRes : R.drawable.ic_play;
    }

    private void initView(Context context, ViewGroup group, Media media) {
        this.groupRef = new WeakReference<ViewGroup>(group);
        this.mediaRef = new WeakReference<Media>(media);

        // The group must contain R.id.playButton. The tag must hold a Long because onClick casts
        // it, and seeding it with the current time makes clicks in the first 500 ms after
        // construction get ignored.
        ImageView imageView = (ImageView) group.findViewById(R.id.playButton);;
        imageView.setTag(SystemClock.elapsedRealtime());
        imageView.setOnClickListener(this);
        group.setClipChildren(false);

        this.refreshView();

        // Registration comes after the first refresh, so bus events only arrive once the view is
        // wired up.
        BaseApplication.Companion.getEventBus().register(this);
    }

    private void updateIcon(ImageView view) {
        // Player states 1 and 2 show the play icon; any other state shows the pause icon.
        if (NRJPlayer.getInstance().getPlayingState() == 2 || NRJPlayer.getInstance().getPlayingState() == 1) {
            view.setImageResource(this.getPlayIconRes());
        } else {
            view.setImageResource(this.getPauseIconRes());
        }
    }

    /**
     * Clears both references so later events and clicks return early, and ignores any exception
     * thrown while unregistering.
     */
    public void destroy() {
        this.groupRef.clear();
        this.mediaRef.clear();

        try {
            BaseApplication.Companion.getEventBus().unregister(this);
        } catch (Exception e) {}
    }

    @Subscribe
    public void onCastConnectingChangeEvent(final CastConnectingEvent event) {
        this.castConnecting = event.isConnecting();
    }

    @Override
    public void onClick(final View v) {

        // Ignore clicks closer than 500 ms to the previous one
        Long previousMs = (Long) v.getTag();
        // Example: with a tag of 10000 ms, a click at 10300 ms is 300 ms apart and is dropped
        // without updating the tag; a click at 10600 ms passes and stores 10600. Math.abs also
        // covers a tag that is later than now.
        if (Math.abs(SystemClock.elapsedRealtime() - previousMs) < 500) {
            return;
        }

        // A click blocked during cast connection returns before the tag update, so it does not
        // restart the 500 ms window.
        if (this.castConnecting) return;

        v.setTag(SystemClock.elapsedRealtime());

        // Start playing a new media or Pause
        NRJPlayer player = NRJPlayer.getInstance();
        Media currentMedia = player.getCurrentMedia();
        Media media = this.mediaRef.get();
        if (media == null) return;
        // For the same radio id, state 3 pauses, state 2 resumes through play(startPlaying), state
        // 1 restarts by passing the media again, and any other state pauses. A different radio, or
        // no current radio, starts this one.
        if (media instanceof WebRadios) {
            if (currentMedia instanceof WebRadios
                    && ((WebRadios) currentMedia).getRadioId() == ((WebRadios) media).getRadioId()) {

                if (player.getPlayingState() == 3) {
                    player.pause();
                } else if (player.getPlayingState() == 2) {
                    player.play(this.startPlaying);
                } else if (player.getPlayingState() == 1) {
                    player.play(media, this.startPlaying, null);
                } else {
                    player.pause();
                }

            } else {
                player.play(media, this.startPlaying, null);
            }
        } else if (media instanceof PodcastEpisode) {
            // Podcasts are matched by URL; for the current episode only state 3 pauses, and every
            // other state resumes.
            if (currentMedia instanceof PodcastEpisode
                    && ((PodcastEpisode) currentMedia).getUrl().equals(((PodcastEpisode) media).getUrl())) {

                if (player.getPlayingState() == 3) {
                    player.pause();
                } else {
                    player.play(this.startPlaying);
                }
            } else {
                player.play(media, this.startPlaying, null);
            }
        } else if (media instanceof Mixtape) {
            if (currentMedia instanceof Mixtape
                    && ((Mixtape) currentMedia).getUrl().equals(((Mixtape) media).getUrl())) {

                if (player.getPlayingState() == 3) {
                    player.pause();
                } else {
                    // Both mixtape calls pass false rather than startPlaying.
                    player.play(false);
                }
            } else {
                player.play(media, false, null);
            }
        }
    }

    @Subscribe
    public void onPlayingStateChangeEvent(PlayingStateChangeEvent e) {
        // Events delivered on other threads are dropped instead of redrawn, because the ImageView
        // may only be changed from the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.refreshView();
        }
    }

    /**
     * Shows the state-based icon only when the bound media is the player's current one, matched by
     * radio id or URL as in onClick; otherwise it shows the play icon. A media of any other type
     * leaves the icon unchanged.
     */
    public void refreshView() {
        Media currentMedia = NRJPlayer.getInstance().getCurrentMedia();
        Media media = mediaRef.get();
        if (media == null) return;

        ViewGroup group = this.groupRef.get();
        if (group == null) return;

        ImageView imageView = (ImageView) group.findViewById(R.id.playButton);
        if (imageView == null) return;

        if (media instanceof WebRadios) {
            if (currentMedia instanceof WebRadios
                    && ((WebRadios) currentMedia).getRadioId() == ((WebRadios) media).getRadioId()) {

                this.updateIcon(imageView);
            } else {
                imageView.setImageResource(this.getPlayIconRes());
            }
        } else if (media instanceof PodcastEpisode) {
            if (currentMedia instanceof PodcastEpisode
                    && ((PodcastEpisode) currentMedia).getUrl().equals(((PodcastEpisode) media).getUrl())) {

                this.updateIcon(imageView);
            } else {
                imageView.setImageResource(this.getPlayIconRes());
            }
        } else if (media instanceof Mixtape) {
            if (currentMedia instanceof Mixtape
                    && ((Mixtape) currentMedia).getUrl().equals(((Mixtape) media).getUrl())) {

                this.updateIcon(imageView);
            } else {
                imageView.setImageResource(this.getPlayIconRes());
            }
        }
    }

    /**
     * Rebinds to a new media without redrawing, so refreshView has to be called afterwards for the
     * icon to reflect it.
     */
    public void setMedia(Media media) {
        this.mediaRef = new WeakReference<Media>(media);
    }
}
