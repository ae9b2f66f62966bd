package fr.synonia.nrj.models.events;

import fr.synonia.nrj.models.Playlist;

public class PlaylistChangedEvent {
    private final Playlist playlist;

    /** The playlist may be null, as when no playlist is cached for the radio. */
    public PlaylistChangedEvent(Playlist playlist) {
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }
}
