/*
 * Turns the highlighted web radio ids from BaseApplication's app infos into media items in one
 * synchronous call, then passes them to a callback on the same thread.
 */
package fr.synonia.nrj.services.player.auto;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;

import fr.synonia.nrj.BaseApplication;

import java.util.ArrayList;

public final class SuggestionsProvider {

    private ProviderState state = ProviderState.NON_INITIALIZED;

    /**
     * retrieveSuggestionsSync appends to this list without clearing it, so a second call holds
     * every item twice.
     */
    private ArrayList<MediaBrowserCompat.MediaItem> suggestionsMediaItems = new ArrayList<>();

    public ProviderState getState() {
        return state;
    }

    public ArrayList<MediaBrowserCompat.MediaItem> getSuggestionsMediaItems() {
        return suggestionsMediaItems;
    }

    public void retrieveSuggestionsSync(Context context, final RetrieveFavoriteCallback callback){
        state = ProviderState.INITIALIZING;

        // App infos must already be in BaseApplication, for example through
        // MoodAndNewRadiosProvider's setInfos call.
        ArrayList<Integer> idFavs = BaseApplication.getInfos().getHighlightedSelectionWebRadios();

        suggestionsMediaItems.addAll(MediaItemProvider.getMediaItemList(idFavs));

        state = ProviderState.INITIALIZED;

        // The callback runs on the calling thread before this method returns.
        callback.onComplete(suggestionsMediaItems);
    }

    public interface RetrieveFavoriteCallback {
        /**
         * Called when the fetch is done
         */
        void onComplete(ArrayList<MediaBrowserCompat.MediaItem> mediaItems);
    }
}
