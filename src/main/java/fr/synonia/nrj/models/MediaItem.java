/*
 * Builds a display model from one of three sources through overloaded static factories. The model
 * holds a title, an artist, a cover URL and an optional podcast. Each factory fills a different
 * subset of these fields, so callers must expect null for the ones their source does not supply.
 */
package fr.synonia.nrj.models;

import fr.synonia.nrj.BaseApplication;

public class MediaItem {

    private String albumImageUrl;

    private String artist;

    private Podcast podcast;

    private String title;

    /**
     * Fills title and artist, and builds the cover URL by passing the metadata's cover image key
     * to BaseApplication.getSongPicsUrl; podcast stays null.
     */
    public static MediaItem newInstance(Metadata metadata) {
        MediaItem mediaItem = new MediaItem();
        mediaItem.setTitle(metadata.getTitle());
        mediaItem.setArtist(metadata.getArtistName());
        mediaItem.setAlbumImageUrl(BaseApplication
                .getSongPicsUrl(metadata.getCoverImage()));
        return mediaItem;
    }

    public String getAlbumImageUrl() {
        return albumImageUrl;
    }

    public String getArtist() {
        return artist;
    }

    public Podcast getPodcast() {
        return podcast;
    }

    public String getTitle() {
        return title;
    }

    public void setAlbumImageUrl(String albumImageUrl) {
        this.albumImageUrl = albumImageUrl;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setPodcast(Podcast podcast) {
        this.podcast = podcast;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets only title and podcast, leaving artist and album image null.
     */
    public static MediaItem newInstance(PodcastEpisode episode, Podcast
            podcast) {
        MediaItem mediaItem = new MediaItem();
        mediaItem.setTitle(episode.getTitle());
        mediaItem.setPodcast(podcast);
        return mediaItem;
    }

    /**
     * Artist is set from the WebRadios name only when that argument is non-null. The image comes
     * from Mixtape.getPicture, so spaces in it are already percent-encoded.
     */
    public static MediaItem newInstance(Mixtape episode, WebRadios podcast) {
        MediaItem mediaItem = new MediaItem();
        mediaItem.setTitle(episode.getTitle());
        if (podcast != null) {
            mediaItem.setArtist(podcast.getName());
        }
        mediaItem.setAlbumImageUrl(episode.getPicture());
        return mediaItem;
    }
}
