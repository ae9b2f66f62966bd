package fr.synonia.nrj.models.events;

/** A like (true) or dislike (false) of the current track. */
public class LikedEvent {
    private final boolean like;

    public LikedEvent(boolean like) {
        this.like = like;
    }

    public boolean isLike() {
        return like;
    }
}
