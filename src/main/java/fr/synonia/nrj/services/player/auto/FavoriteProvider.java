/*
 * Turns the station ids saved as favorites into playable media items. Both retrieve methods first
 * add the premium station to the stored favorites. They then keep only entries made of digits and
 * resolve them through MediaItemProvider.getMediaItemList. That lookup uses the map that
 * AllWebRadiosProvider stores in BaseApplication, so favorites resolve to nothing until that map
 * is filled.
 */
package fr.synonia.nrj.services.player.auto;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.text.TextUtils;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.utils.SharedUtils;

import java.util.ArrayList;

public final class FavoriteProvider {

    private ProviderState state ;
    private ArrayList<MediaBrowserCompat.MediaItem> favoriteMediaItems;


    public FavoriteProvider() {
        state = ProviderState.NON_INITIALIZED;
        favoriteMediaItems = new ArrayList<>();
    }


    /**
     * Not a cached read: every call redoes the full retrieve and replaces the list.
     */
    public ArrayList<MediaBrowserCompat.MediaItem> getFavoriteMediaItems() {
        return retrieveFavorite();
    }

    public ArrayList<MediaBrowserCompat.MediaItem> retrieveFavorite(){
        state = ProviderState.INITIALIZING;

        favoriteMediaItems = new ArrayList<>();
        // The premium station is added before the favorites are read, so it is included in the
        // list read back.
        SharedUtils.getInstance(BaseApplication.Companion.getContext()).addFavorite(BaseApplication.getPremium());

        ArrayList<Integer> resultAsIntegerList = new ArrayList<>();

        ArrayList<String> favoriteList = SharedUtils.getInstance(BaseApplication.Companion.getContext()).getFavorites();

        if (favoriteList !=null && !favoriteList.isEmpty())
        {
            for (String favorite:favoriteList)
            {
                // Entries with any other character are dropped. For example, ["12", "abc", "7"]
                // becomes [12, 7].
                if (TextUtils.isDigitsOnly(favorite))
                {
                    resultAsIntegerList.add(Integer.valueOf(favorite));

                }
            }

        }
        // Ids that are not in BaseApplication's station map are silently skipped, so the result
        // can be shorter than the favorite list.
        favoriteMediaItems.addAll(MediaItemProvider.getMediaItemList(resultAsIntegerList));

        state = ProviderState.INITIALIZED;

        return favoriteMediaItems;
    }

    /**
     * Runs synchronously and calls the callback before returning, so callback must not be null. It
     * starts from a new list, so repeated calls do not pile up items.
     */
    public void retrieveFavoriteSync(final Context context, final RetrieveFavoriteCallback callback) {

        state = ProviderState.INITIALIZING;

        // Uses the given context rather than the application context that retrieveFavorite uses.
        SharedUtils.getInstance(context).addFavorite(BaseApplication.getPremium());

        ArrayList<Integer> resultAsIntegerList = new ArrayList<>();

        ArrayList<String> favoriteList = SharedUtils.getInstance(context).getFavorites();

        if (favoriteList !=null && !favoriteList.isEmpty())
        {
            for (String favorite:favoriteList)
            {
                if (TextUtils.isDigitsOnly(favorite))
                {
                    resultAsIntegerList.add(Integer.valueOf(favorite));

                }
            }

        }
        favoriteMediaItems = new ArrayList<>();
        favoriteMediaItems.addAll(MediaItemProvider.getMediaItemList(resultAsIntegerList));
        state = ProviderState.INITIALIZED;
        callback.onComplete(favoriteMediaItems);

    }

    public ProviderState getState() {
        return state;
    }

    public interface RetrieveFavoriteCallback {
        void onComplete(ArrayList<MediaBrowserCompat.MediaItem> favoriteMediaItems);
    }

}
