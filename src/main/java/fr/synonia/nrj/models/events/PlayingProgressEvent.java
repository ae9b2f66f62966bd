/*
 * Holds a playback position and a duration, fixed at construction. As int milliseconds, each stays
 * under about 24.8 days.
 */
package fr.synonia.nrj.models.events;

public class PlayingProgressEvent {
    private final int position;
    private final int duration;

    /** Both in milliseconds. */
    public PlayingProgressEvent(int position, int duration) {
        this.position = position;
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }
}
