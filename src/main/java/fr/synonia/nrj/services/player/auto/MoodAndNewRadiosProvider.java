/*
 * Loads the mood selection and the highlighted new-radio selection from the MTS API, keeps them in
 * its own fields and also hands them to BaseApplication. On request it turns the web radio id
 * lists of both into media browser items. Loading runs either directly on the calling thread,
 * which returns the two labels, or in an AsyncTask that passes them to a RetrieveLabelCallback on
 * the main thread. The item getters return empty lists until a load has stored results, and state
 * reports progress through ProviderState.
 */
package fr.synonia.nrj.services.player.auto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.support.v4.media.MediaBrowserCompat;

import androidx.core.util.Pair;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.Mood;
import fr.synonia.nrj.rest.DefaultProxyApiKt;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceBuilder;

import java.util.ArrayList;

public final class MoodAndNewRadiosProvider {

    /**
     * Only the async path reaches INITIALIZED, in onPostExecute. The synchronous path leaves it at
     * INITIALIZING, and setState lets callers set it directly.
     */
    private ProviderState state = ProviderState.NON_INITIALIZED;

    /**
     * Written by whichever load ran last, from the calling thread or from the task's worker
     * thread. It is null until then.
     */
    private Mood mood;
    private AppInfos appInfos;

    /**
     * Holds the pending or last task so that a new async load can cancel the previous one.
     */
    private AsyncTask retrieveTask;

    public ArrayList<MediaBrowserCompat.MediaItem> getMediaItemMoods() {

        // Before any load has stored a mood, this gives an empty list instead of dereferencing
        // null.
        if(mood == null) return new ArrayList<>();

        return MediaItemProvider.getMediaItemList(mood.getWebRadioses());
    }

    public ArrayList<MediaBrowserCompat.MediaItem> getMediaItemNewRadios() {

        // Same null guard as for moods: an empty list until app infos have been loaded.
        if(appInfos == null) return new ArrayList<>();

        return MediaItemProvider.getMediaItemList(appInfos.getHighlightedSelectionWebRadios());
    }

    public ProviderState getState() {
        return state;
    }

    /**
     * Blocks on two network calls in sequence and returns (mood label, highlighted selection
     * label). Both results are stored and pushed to BaseApplication before the pair is built.
     */
    public Pair retrieveMoodAndNewRadios(){

        // Network calls are made synchronously on the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The client is rebuilt on every call from the base URL resource.
        MTSAPI mtsapi = ServiceBuilder.create(MTSAPI.class).build(BaseApplication.Companion.getContext().getString(R.string.mts_base_url));

        Integer version = null;
        // The version is sent only when the resource is at least 2. A resource value of 3 sends 3,
        // while a value of 1 sends null.
        if(BaseApplication.Companion.getContext().getResources().getInteger(R.integer.ws_version_number) >= 2){
            version = BaseApplication.Companion.getContext().getResources().getInteger(R.integer.ws_version_number);
        }

        // Retrieve Moods
        this.mood = DefaultProxyApiKt.getApiResult(mtsapi.getMoods(
                BaseApplication.Companion.getContext().getString(R.string.url_path_lang),
                version,
                BaseApplication.Companion.getContext().getString(R.string.mts_radio_id)));
        BaseApplication.setMoods(mood);

        // Retrieve New Radios
        this.appInfos = DefaultProxyApiKt.getApiResult(mtsapi.getAppInfos(
                BaseApplication.Companion.getContext().getString(R.string.url_path_lang),
                5,
                BaseApplication.Companion.getContext().getString(R.string.mts_radio_id)));
        BaseApplication.setInfos(appInfos);

        state = ProviderState.INITIALIZING;

        // When the server gives an empty mood label, one is built from the mood_webradios_title
        // format with the app title as its argument. The async path returns the label unchanged.
        if(mood.getLabel().isEmpty()){
            mood.setLabel(String.format(BaseApplication.Companion.getContext().getResources().getString(R.string.mood_webradios_title), BaseApplication.Companion.getContext().getResources().getString(R.string.setting_title_app)));
        }

        // The first element is the mood label and the second is the label of the highlighted
        // selection.
        return Pair.create(mood.getLabel(), appInfos.getHighlightedSelectionLabel());
    }

    @SuppressLint("StaticFieldLeak")
    public void retrieveMoodAndNewRadiosAsync(Context context, final RetrieveLabelCallback callback) {

        // cancel(false) lets a running doInBackground finish, but AsyncTask then calls onCancelled
        // instead of onPostExecute. The superseded task therefore never sets INITIALIZED or calls
        // its callback.
        if(retrieveTask != null){
            retrieveTask.cancel(false);
        }
        retrieveTask = new AsyncTask<Void, Void, Pair<String,String>>() {

            @Override
            protected Pair<String,String> doInBackground(Void... voids) {
                // This runs on the worker thread, so state can be read as INITIALIZING while the
                // calls below are still in flight.
                state = ProviderState.INITIALIZING;

                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                MTSAPI mtsapi = ServiceBuilder.create(MTSAPI.class).build(context.getString(R.string.mts_base_url));

                Integer version = null;
                // Same version rule as the synchronous path: null below 2, otherwise the resource
                // value.
                if(context.getResources().getInteger(R.integer.ws_version_number) >= 2){
                    version = Integer.valueOf(context.getResources().getInteger(R.integer.ws_version_number));
                }

                // Retrieve Moods
                mood = DefaultProxyApiKt.getApiResult(mtsapi.getMoods(
                        context.getString(R.string.url_path_lang),
                        version,
                        context.getString(R.string.mts_radio_id)));
                BaseApplication.setMoods(mood);

                // Retrieve New Radios
                appInfos = DefaultProxyApiKt.getApiResult(mtsapi.getAppInfos(
                        context.getString(R.string.url_path_lang),
                        5,
                        context.getString(R.string.mts_radio_id)));
                BaseApplication.setInfos(appInfos);

                // The mood label is returned as received, even when it is empty.
                return Pair.create(mood.getLabel(), appInfos.getHighlightedSelectionLabel());
            }

            @Override
            protected void onCancelled(Pair<String,String> labels) {
                super.onCancelled(labels);
            }

            @Override
            protected void onPostExecute(Pair<String,String> labels) {
                super.onPostExecute(labels);
                // onPostExecute runs on the main thread, after both fields have been stored by
                // doInBackground.
                state = ProviderState.INITIALIZED;

                callback.onComplete(labels);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        }.execute();
    }

    public void setState(ProviderState state) {
        this.state = state;
    }

    /**
     * Receives the (mood label, highlighted label) pair on the main thread.
     */
    public interface RetrieveLabelCallback {
        /**
         * Called when the fetch is done
         */
        void onComplete(Pair<String,String> labels);
    }
}
