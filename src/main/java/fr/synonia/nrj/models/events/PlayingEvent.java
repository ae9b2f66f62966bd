package fr.synonia.nrj.models.events;

public class PlayingEvent {
    private final int state;

    /** state is a PlaybackStateCompat.STATE_* value (for example 3 is playing, 2 paused). */
    public PlayingEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
