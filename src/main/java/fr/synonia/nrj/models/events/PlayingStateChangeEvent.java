package fr.synonia.nrj.models.events;

public class PlayingStateChangeEvent {
    private final boolean playing;

    /** playing is NRJPlayer.isPlaying() once the new state has been stored. */
    public PlayingStateChangeEvent(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }
}
