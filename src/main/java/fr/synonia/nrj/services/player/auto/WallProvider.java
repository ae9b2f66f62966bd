/*
 * Builds the genre wall: one browsable item per genre from BaseApplication's app infos, plus a
 * final header item for all radios. Each item's media ID is "__WALL__/" followed by the genre id,
 * or 1010101 for the header. getWallTitle and getWallMediaItems(String) parse those IDs back: the
 * header maps to every web radio, and a genre maps to the premium radio followed by that genre's
 * highlighted radios with genre-specific logos. All work runs synchronously on the caller's
 * thread.
 */
package fr.synonia.nrj.services.player.auto;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.Genre;
import fr.synonia.nrj.models.GenreRadio;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.utils.StringUtils;

import java.util.ArrayList;

public final class WallProvider {

    /**
     * Only retrieveWallSync and setState change this.
     */
    private ProviderState state = ProviderState.NON_INITIALIZED;

    /**
     * Replaced, not appended to, by each retrieveWallSync.
     */
    private ArrayList<MediaBrowserCompat.MediaItem> wallMediaItems = new ArrayList<>();

    public ProviderState getState() {
        return state;
    }

    public ArrayList<MediaBrowserCompat.MediaItem> getWallMediaItems() {
        return wallMediaItems;
    }

    public String getWallTitle(Context context, String mediaId){

        // This is the header ID set in retrieveWallSync, and the title is built the same way as
        // there.
        if(mediaId.equals("__WALL__/1010101")){//header
            return StringUtils.capitalizeStrings(context.getString(R.string.all_radios).toUpperCase());
        }

        String[] pathSplit = mediaId.split("/");
        ArrayList<WebRadios> webRadios = new ArrayList<>();


        Genre genreSelected = null;
        // For "__WALL__/12" the genre id is "12", and the first genre with an equal id is used.
        // The method returns "" when nothing matches or the ID has no "/".
        if(pathSplit.length >= 2) {
            String genreId = pathSplit[1];
            ArrayList<Genre> genres = BaseApplication.getInfos().getGenres();
            for(Genre g: genres){
                if(g.getId().equals(genreId)){
                    genreSelected = g;
                    break;
                }
            }
        }

        if(genreSelected != null){
            return genreSelected.getName();
        }else{
            return "";
        }
    }

    public void retrieveWallSync(Context context, final RetrieveWallCallback callback) {
        state = ProviderState.INITIALIZING;

        wallMediaItems = new ArrayList<>();

        // When infos or genres are null, the list stays empty, but state still becomes INITIALIZED
        // and the callback gets the empty list.
        if(BaseApplication.getInfos() != null && BaseApplication.getInfos().getGenres() != null) {
            for (Genre genre : BaseApplication.getInfos().getGenres()) {
                MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                        .setIconUri(Uri.parse(genre.getImage()))
                        .setMediaId("__WALL__/" + genre.getId())
                        .setTitle(genre.getName())
                        .build();
                MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                wallMediaItems.add(item);
            }

            // header
            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                    .setIconUri(Uri.parse("http://players.example/live-metadata/player/img/player-files/radio/logos/mobile_2/Fullscreen_radios.png"))
                    .setMediaId("__WALL__/1010101")
                    .setTitle(StringUtils.capitalizeStrings(context.getString(R.string.all_radios).toUpperCase()))
                    .build();
            // The header is added after all genres, so it is listed last.
            MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
            wallMediaItems.add(item);
        }
        state = ProviderState.INITIALIZED;

        // The callback runs on the calling thread before this method returns.
        callback.onComplete(wallMediaItems);
    }

    public void setState(ProviderState state) {
        this.state = state;
    }

    public ArrayList<MediaBrowserCompat.MediaItem> getWallMediaItems(String mediaId) {

        // The header item opens every web radio known to BaseApplication.
        if(mediaId.equals("__WALL__/1010101")){//header
            return MediaItemProvider.getMediaItemListFromWebRadios(BaseApplication.getAllWebRadios());
        }

        String[] pathSplit = mediaId.split("/");
        ArrayList<WebRadios> webRadios = new ArrayList<>();


        Genre genreSelected = null;
        if(pathSplit.length >= 2) {
            String genreId = pathSplit[1];
            ArrayList<Genre> genres = BaseApplication.getInfos().getGenres();
            for(Genre g: genres){
                if(g.getId().equals(genreId)){
                    genreSelected = g;
                    break;
                }
            }
        }

        if(genreSelected != null){
            // The premium radio comes first in every genre.
            webRadios.add(BaseApplication.getPremium());

            for(GenreRadio g: genreSelected.getHighlightWebRadios()){
                // Ids that getRadioById cannot resolve are skipped.
                WebRadios web = BaseApplication.getRadioById(g.getWebradio());
                if(web != null) {
                    try {

                        // The radio is copied so that setLogo changes only the copy, not the
                        // instance returned by getRadioById. If cloning fails, the trace is
                        // printed and that radio is left out.
                        web = (WebRadios) ((WebRadios) web).clone();
                        web.setLogo(g.getLogo());

                        webRadios.add((WebRadios)web);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // An unknown genre or an ID without "/" yields an empty list.
        return MediaItemProvider.getMediaItemListFromWebRadios(webRadios);
    }

    public interface RetrieveWallCallback {
        /**
         * Called when the fetch is done
         */
        void onComplete(ArrayList<MediaBrowserCompat.MediaItem> mediaItems);
    }
}
