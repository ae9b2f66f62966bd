/*
 * Turns each stored model into MediaMetadataCompat, and wraps its description in a MediaItem
 * marked playable. Every builder writes a type tag under the key "CUSTOM_MEDIA_TYPE_WEBRADIO";
 * mixtapes and podcast episodes also write "__SOURCE__" and "__LOGO__". Station metadata comes
 * from the live track in MetadatasWorker's playlist when one exists, and from the station name and
 * logo otherwise. getMediaItemList resolves ids against the station map held by BaseApplication,
 * so it depends on that map having been filled.
 */
package fr.synonia.nrj.services.player.auto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.Log;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.MixtapeSong;
import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.services.player.MetadatasWorker;

import java.util.ArrayList;

/**
 * Builds {@link MediaBrowserCompat.MediaItem}s and {@link MediaMetadataCompat} from
 * {@link WebRadios}, {@link Mixtape}s and {@link PodcastEpisode}s.
 */
public final class MediaItemProvider {

    /**
     * create a {@link MediaBrowserCompat.MediaItem} starting from a {@link WebRadios}
     *
     *
     * @return a single MediaItem from the WebRadios
     */
    private static MediaBrowserCompat.MediaItem createWebRadioMediaItem(WebRadios webRadios) {


        // The description is derived from the metadata built below, so a browse entry and the
        // metadata share the same title, subtitle and icon fields.
        MediaDescriptionCompat descriptionCompat = buildMetaDataFromWebRadios(webRadios).getDescription();

        // Only FLAG_PLAYABLE is set, so selecting the entry plays it rather than opening a
        // sub-list.
        return new MediaBrowserCompat.MediaItem(descriptionCompat,
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);

    }

    private static MediaBrowserCompat.MediaItem createMixtapeMediaItem(Mixtape mixTape) {


        MediaDescriptionCompat descriptionCompat = buildMetaDataFromMixtape(mixTape).getDescription();

        return new MediaBrowserCompat.MediaItem(descriptionCompat,
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);

    }


    public static MediaMetadataCompat buildMetaDataFromMixtape(Mixtape mixtape) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();



        Log.d("MIXTAPE2",mixtape.getLocalUrl());

        // The same key serves as the type tag for all three kinds of media; only the value tells a
        // mixtape, a podcast and a station apart.
        builder.putString("CUSTOM_MEDIA_TYPE_WEBRADIO", "CUSTOM_MEDIA_TYPE_MIXTAPE");

        // To give the source url
        builder.putString("__SOURCE__", mixtape.getLocalUrl());

        // To give the source logo
        builder.putString("__LOGO__", "logo_podcast.png");
        // The media id is taken from hashCode, not from a stored id field.
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(mixtape.hashCode()));



        // The song at position 0 supplies the artist, cover and title. When it is null, the
        // mixtape's own title and picture are used instead.
        MixtapeSong currentSong =  mixtape.getCurrentSong(0);

        if (currentSong != null) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentSong.getArtist());


            if (!TextUtils.isEmpty(currentSong.getCover())) {
                // The cover is read as a local file path. BitmapFactory.decodeFile returns null
                // when that file cannot be decoded.
                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                        decodeBitmapFile(currentSong.getCover()));
            }

            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentSong.getTitle());

            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
        }

        else {

            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, mixtape.getTitle());



            // Set the logo
            if (!TextUtils.isEmpty(mixtape.getPicture())) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,mixtape.getPicture());
            }

        }


        return builder.build();
    }


    /**
     * A null list gives an empty result. Otherwise there is one item per mixtape, in the input
     * order.
     */
    public static ArrayList<MediaBrowserCompat.MediaItem> buildMetaDataFromMixtapes(ArrayList<Mixtape> mixtapes) {

        ArrayList<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        if (mixtapes != null) {
            for (Mixtape mixtape : mixtapes) {
                mediaItems.add(MediaItemProvider.createMixtapeMediaItem(mixtape));
            }

        }
        return mediaItems;
    }

    private static MediaBrowserCompat.MediaItem createPodcastEpisodeMediaItem(PodcastEpisode episode) {


        MediaDescriptionCompat descriptionCompat = buildMetaDataFromPodcastEpisode(episode).getDescription();

        return new MediaBrowserCompat.MediaItem(descriptionCompat,
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);

    }

    public static MediaMetadataCompat buildMetaDataFromPodcastEpisode(PodcastEpisode episode) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();


        builder.putString("CUSTOM_MEDIA_TYPE_WEBRADIO", "CUSTOM_MEDIA_TYPE_PODCAST");

        // To give the source url
        builder.putString("__SOURCE__", episode.getUrl());

        // To give the source logo
        builder.putString("__LOGO__", "logo_podcast.png");
        // episode.getPodcast() is dereferenced twice below, so it must not be null.
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(episode.getId()));

        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, episode.getPodcast().getTitle());
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, episode.getPodcast().getPicture());

        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, episode.getTitle());
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");




        return builder.build();
    }


    public static ArrayList<MediaBrowserCompat.MediaItem> buildMetaDataFromPodcastEpisodes(ArrayList<PodcastEpisode> podcastEpisodes) {

        ArrayList<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        if (podcastEpisodes != null) {
            for (PodcastEpisode podcastEpisode : podcastEpisodes) {
                mediaItems.add(MediaItemProvider.createPodcastEpisodeMediaItem(podcastEpisode));
            }

        }
        return mediaItems;
    }

    /**
     * build a List of {@link MediaBrowserCompat.MediaItem} from a List of {@link WebRadios}
     */
    public static ArrayList<MediaBrowserCompat.MediaItem> getMediaItemListFromWebRadios(ArrayList<WebRadios> webRadiosList) {

        ArrayList<MediaBrowserCompat.MediaItem> mediaItemList = new ArrayList<>();

        if (webRadiosList!=null) {
            for (WebRadios webRadios : webRadiosList) {
                mediaItemList.add(MediaItemProvider.createWebRadioMediaItem(webRadios));
            }

        }


        return mediaItemList;
    }
  /**
   * Each requested id is looked up in BaseApplication's station map, and ids that are absent are
   * skipped. The shared WebRadios object in that map is changed, with both radioId and geoId set
   * to the requested id. As a result, the media id chosen below equals the requested id whether or
   * not the premium branch is taken.
   */
  public static ArrayList<MediaBrowserCompat.MediaItem> getMediaItemList(ArrayList<Integer> webRadiosList) {

        ArrayList<MediaBrowserCompat.MediaItem> mediaItemList = new ArrayList<>();

        if (webRadiosList!=null) {
            for (int radioId :webRadiosList) {

                if (BaseApplication.getWebRadios().containsKey(radioId)) {
                    WebRadios webRadios = BaseApplication.getWebRadios().get(radioId);
                    webRadios.setRadioId(radioId);
                    webRadios.setGeoId(radioId);
                    mediaItemList.add(MediaItemProvider.createWebRadioMediaItem(webRadios));
                }
            }

        }


        return mediaItemList;
    }


    /**
     * Decodes the image file at the given path
     *
     * @return Bitmap
     */
    private static Bitmap decodeBitmapFile(String data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes with 8 bits per channel, including alpha.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(data, options);
    }
    public static MediaMetadataCompat buildMetaDataFromWebRadios(WebRadios webRadios) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();


        builder.putString("CUSTOM_MEDIA_TYPE_WEBRADIO", "CUSTOM_MEDIA_TYPE_WEBRADIO");





        NRJPlayer player = NRJPlayer.getInstance();



        String radioLogo;
        // The HD logo is used only when the player is in HD and the HD logo is non-empty. For
        // example, with HD on and an empty HD logo, it falls back to the normal logo, or to "".
        if (player.isHD() && webRadios.getLogoHD().length() > 0) {
            radioLogo = webRadios.getLogoHD();
        } else {
            radioLogo = (webRadios != null && webRadios.getLogo() != null) ? webRadios.getLogo() : "";
        }



        // This url is used only in the branch without track metadata, as the album art and the
        // icon.
        String url = BaseApplication.Companion.getRadioPicsurl(radioLogo);

        // A premium station with a geo radio is identified by its geo id. Any other station is
        // identified by its radioId.
        if (webRadios != null &&
                webRadios.isPremium() &&
                webRadios.hasGeoRadio()) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(webRadios.getGeoId()));
        }else {
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(webRadios.getRadioId()));

        }
        String programPicture = "";
        // The playlist is looked up by radioId, not by geo id. Its first metadata entry is taken
        // as the current track.
        Playlist playlist = MetadatasWorker.getPlaylistForRadioId(webRadios.getRadioId());

        Metadata metadata = null;
        if (playlist !=null && playlist.getMetadatas().size() >0)
        {
            metadata = playlist.getMetadatas().get(0);
        }
        // When a track is known, the title, artist and icon come from the track, and the station
        // logo is not set.
        if (metadata !=null)
        {
            // Song cover of the current track
            if (!TextUtils.isEmpty(metadata.getCoverImage())) {
                programPicture = BaseApplication.getSongPicsUrl(metadata.getCoverImage());
            }

            if (!TextUtils.isEmpty(metadata.getArtistName())) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, metadata.getArtistName());
            }

            if (!TextUtils.isEmpty(metadata.getTitle())) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, metadata.getTitle());
            }

            if (!TextUtils.isEmpty(programPicture)) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,programPicture);
            }

            if (!TextUtils.isEmpty(webRadios.getName())) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, webRadios.getName());
            }
            // The subtitle is title, then "-", then artist. For example, "Song" and "Band" give
            // "Song-Band", an empty title with "Band" gives "Band", and both empty give "". In the
            // else-if branch secondLine is still empty, so it becomes just the artist name.
            String secondLine = "";


            if (!TextUtils.isEmpty(metadata.getTitle())) {
                secondLine += metadata.getTitle();

                if (!TextUtils.isEmpty(metadata.getArtistName())) {
                    secondLine += "-" + metadata.getArtistName();

                }
            }
            else if (!TextUtils.isEmpty(metadata.getArtistName())) {


                if (!TextUtils.isEmpty(secondLine)) {
                    secondLine += "-" + metadata.getArtistName();

                } else {
                    secondLine += metadata.getArtistName();

                }
            }


            // Always written in this branch, even when empty.
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, secondLine);

        }else {
            if (!TextUtils.isEmpty(webRadios.getName())) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, webRadios.getName());
            }
            // Set the logo
            if (!TextUtils.isEmpty(url)) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,url);
                builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,url);
            }
        }



        return builder.build();
    }

}
