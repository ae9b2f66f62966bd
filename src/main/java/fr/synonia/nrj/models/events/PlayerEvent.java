package fr.synonia.nrj.models.events;

/** Posted when the player panel has finished collapsing or expanding. */
public class PlayerEvent {
    public static final int COLLAPSED = 0;
    public static final int EXPANDED = 1;

    private final int state;

    /** state is COLLAPSED or EXPANDED. */
    public PlayerEvent(int state) {
        this.state = state;
    }
}
