/*
 * Turns browsable media items into session queue items and finds a media item's position in such a
 * queue.
 */
package fr.synonia.nrj.utils;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.Objects;

public final class QueueUtils {

    private QueueUtils() {

    }

    private static ArrayList<MediaSessionCompat.QueueItem> toQueueItems(ArrayList<MediaBrowserCompat.MediaItem> mediaItems) {
        ArrayList<MediaSessionCompat.QueueItem> queueItems = new ArrayList<>();
        if (mediaItems != null) {
            for (int i = 0; i < mediaItems.size(); i++) {
                MediaBrowserCompat.MediaItem mediaItem = mediaItems.get(i);
                // The queue id is the item's index, so ids run 0, 1, 2 and match list positions; a
                // null input gives an empty list.
                queueItems.add(new MediaSessionCompat.QueueItem(mediaItem.getDescription(), i));
            }
        }
        return queueItems;
    }

    public static ArrayList<MediaSessionCompat.QueueItem> getQueue(ArrayList<MediaBrowserCompat.MediaItem> playingQueue) {
        return toQueueItems(playingQueue);
    }

    public static int getQueueId(ArrayList<MediaSessionCompat.QueueItem> playingQueue, String mediaId) {
        if (playingQueue == null) {
            return -1;
        }
        for (int i = 0; i < playingQueue.size(); i++) {
            MediaSessionCompat.QueueItem queueItem = playingQueue.get(i);
            // Throws NullPointerException if an item has no media id.
            if (Objects.requireNonNull(queueItem.getDescription().getMediaId()).startsWith("__RADIOS_WAZE__")) {
                // Prefixed ids match on the part after the last slash: an id ending in /42 matches
                // mediaId 42.
                if (queueItem.getDescription().getMediaId().substring(queueItem.getDescription().getMediaId().lastIndexOf("/") + 1).equals(mediaId)) {
                    return i;
                }
            } else {
                if (queueItem.getDescription().getMediaId().equals(mediaId)) {
                    return i;
                }
            }

        }
        // -1 means a null queue or no match.
        return -1;
    }

}
