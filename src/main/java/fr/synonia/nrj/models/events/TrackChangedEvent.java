package fr.synonia.nrj.models.events;

import android.support.v4.media.MediaMetadataCompat;

/** Posted when the player service shows a new track. */
public class TrackChangedEvent {
    private final MediaMetadataCompat metadata;

    public TrackChangedEvent(MediaMetadataCompat metadata) {
        this.metadata = metadata;
    }
}
