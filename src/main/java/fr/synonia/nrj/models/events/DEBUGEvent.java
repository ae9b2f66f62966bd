package fr.synonia.nrj.models.events;

import fr.synonia.nrj.models.PlayingItem;

/** Posted with the stream item chosen by a player fallback. Nothing reads it yet. */
public class DEBUGEvent {
    private final PlayingItem playingItem;

    public DEBUGEvent(PlayingItem playingItem) {
        this.playingItem = playingItem;
    }
}
