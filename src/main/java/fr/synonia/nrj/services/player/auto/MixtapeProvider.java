/*
 * Loads the saved mixtapes from SharedUtils and turns them into media items through
 * MediaItemProvider. retrieveMixtape does this on the calling thread. retrieveMixtapeAsync does it
 * in an AsyncTask, cancelling any earlier task, and hands the items to the callback on the main
 * thread. Both paths overwrite the mixtapes and mixtapeMediaItems fields that the getters return.
 */
package fr.synonia.nrj.services.player.auto;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.media.MediaBrowserCompat;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.utils.SharedUtils;

import java.util.ArrayList;

public final class MixtapeProvider {

    private ArrayList<MediaBrowserCompat.MediaItem> mixtapeMediaItems;
    private ArrayList<Mixtape> mixtapes;
    private AsyncTask retrieveTask;
    private ProviderState state;
    public MixtapeProvider() {
        state = ProviderState.NON_INITIALIZED;
    }



    /**
     * Stays null until one of the retrieve methods has run.
     */
    public ArrayList<MediaBrowserCompat.MediaItem> getMixtapeMediaItems() {
        return mixtapeMediaItems;
    }

    public ArrayList<Mixtape> getMixtapes() {
        return mixtapes;
    }

    public ArrayList<MediaBrowserCompat.MediaItem> retrieveMixtape(){

        mixtapes = SharedUtils.getInstance(BaseApplication.Companion.getContext()).getMixtapes();

        mixtapeMediaItems = new ArrayList<>();

        mixtapeMediaItems.addAll(MediaItemProvider.buildMetaDataFromMixtapes(mixtapes));

        return mixtapeMediaItems;
    }

    public void retrieveMixtapeAsync(final Context context, final RetrieveMixtapeCallback callback) {

        if (retrieveTask !=null)
        {
            // The old task is not interrupted, so it may still write the fields. Its onPostExecute
            // is skipped, so only the newest callback fires.
            retrieveTask.cancel(false);

        }
        retrieveTask = new AsyncTask<Void, Void, ArrayList<MediaBrowserCompat.MediaItem>>() {

            @Override
            protected ArrayList<MediaBrowserCompat.MediaItem> doInBackground(Void... voids) {

                // Both fields are assigned on the background thread, so the getters may return the
                // new lists before the callback runs.
                mixtapes = SharedUtils.getInstance(context).getMixtapes();

                ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();

                items.addAll(MediaItemProvider.buildMetaDataFromMixtapes(mixtapes));

                mixtapeMediaItems = items;

                return items;
            }
            @Override
            protected void onPostExecute(ArrayList<MediaBrowserCompat.MediaItem> result) {
                super.onPostExecute(result);

                // Unlike the other providers' callbacks, this one is called without a null check,
                // so callback must not be null.
                callback.onComplete(result);

            }
        }.execute();

    }

    public ProviderState getState() {
        return state;
    }
    public interface RetrieveMixtapeCallback {
        void onComplete(ArrayList<MediaBrowserCompat.MediaItem> metadata);
    }

}
