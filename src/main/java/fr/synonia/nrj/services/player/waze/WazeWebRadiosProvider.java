/*
 * Builds the playable media items shown for one Waze content group from the web radio catalog. The
 * catalog comes from the setup endpoint. retrieveWazeRadios fetches it on the calling thread;
 * retrieveWazeRadiosAsync fetches it on an AsyncTask. Radios with a non-empty logo are kept,
 * handed to MetadatasWorker.subscribe and stored in BaseApplication along with the setup.
 * getWazeWebRadioses then picks the group's Android-enabled contents that resolve to a known
 * radio, and getAllWazeMediaItems rewraps those items with a group-prefixed id and a logo icon.
 * Only the async path reads and writes state, and it skips the fetch once initialized or once
 * BaseApplication already holds radios.
 */
package fr.synonia.nrj.services.player.waze;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.Content;
import fr.synonia.nrj.models.Setup;
import fr.synonia.nrj.models.WazeGroup;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.rest.DefaultProxyApiKt;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceBuilder;
import fr.synonia.nrj.services.player.MetadatasWorker;
import fr.synonia.nrj.services.player.auto.MediaItemProvider;
import fr.synonia.nrj.services.player.auto.ProviderState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class WazeWebRadiosProvider {

    /**
     * Written from doInBackground (INITIALIZING) and from onPostExecute (INITIALIZED or
     * NON_INITIALIZED); retrieveWazeRadios never touches it.
     */
    private ProviderState state = ProviderState.NON_INITIALIZED;
    private ArrayList<WebRadios> webRadios = new ArrayList<>();

    /**
     * Called from onPostExecute on the main thread, and never with null: a failed load delivers an
     * empty list.
     */
    public interface RetrieveAllWazeWebRadiosCallback {
        void onComplete(ArrayList<MediaBrowserCompat.MediaItem> mutableList);
    }

    public ProviderState getState() {
        return state;
    }

    public ArrayList<WebRadios> getWazeWebRadios() {
        return webRadios;
    }

    /**
     * Runs the request on the calling thread and refetches on every call, whatever state says; any
     * exception from the request or the lookups reaches the caller.
     */
    public ArrayList<MediaBrowserCompat.MediaItem> retrieveWazeRadios(Context context, int groupId) {

        MTSAPI mtsapi = ServiceBuilder.create(MTSAPI.class).build(context.getString(R.string.mts_base_url));

        // The version is sent only when the configured value is 2 or more: a value of 1 sends
        // null, a value of 3 sends 3.
        Integer proxyApiVersionNumber = null;
        if (context.getResources().getInteger(R.integer.ws_version_number) >= 2) {
            proxyApiVersionNumber = context.getResources().getInteger(R.integer.ws_version_number);
        }

        Setup setup = DefaultProxyApiKt.getApiResult(mtsapi.getSetup(
                context.getString(R.string.url_path_lang),
                proxyApiVersionNumber,
                context.getString(R.string.mts_radio_id)
        ));


        // Keeps the order of setup's list. A repeated radio id replaces the stored value but keeps
        // the position of its first occurrence.
        LinkedHashMap<Integer, WebRadios> radios = new LinkedHashMap<>();
        // Every kept radio is given to MetadatasWorker.subscribe with the flag false.
        HashMap<Integer, Boolean> plhWebRadios = new HashMap<>();

        for(WebRadios wR : setup.getWebRadioses()){
            if(wR.getLogo().length() > 0) {
                radios.put(wR.getRadioId(), wR);
                plhWebRadios.put(wR.getRadioId(), false);
            }
        }

        MetadatasWorker.subscribe(context, plhWebRadios);

        // Stored before the items are built, because both builders below look radios up through
        // BaseApplication.
        BaseApplication.setWebRadios(radios);
        BaseApplication.setSetup(setup);

        // getWazeWebRadioses produces the base items for the group, and getAllWazeMediaItems
        // rewraps them with the group id.
        return getAllWazeMediaItems(groupId, getWazeWebRadioses(groupId));
    }

    public void retrieveWazeRadiosAsync(Context context, int groupId, RetrieveAllWazeWebRadiosCallback completionCallback) {
        new AsyncTask<Void, Void, ArrayList<MediaBrowserCompat.MediaItem>>() {
            @Override
            protected ArrayList<MediaBrowserCompat.MediaItem> doInBackground(Void... voids) {
                ArrayList<MediaBrowserCompat.MediaItem> retMediaItems = null;
                try {
                    // Fetches only when the provider is not initialized and BaseApplication holds
                    // no radios. Radios already loaded by retrieveWazeRadios skip the fetch even
                    // while state is still NON_INITIALIZED.
                    if ((state != ProviderState.INITIALIZED) && (BaseApplication.getWebRadios().isEmpty())) {
                        state = ProviderState.INITIALIZING;

                        MTSAPI mtsapi = ServiceBuilder.create(MTSAPI.class).build(context.getString(R.string.mts_base_url));

                        Integer proxyApiVersionNumber = null;
                        if (context.getResources().getInteger(R.integer.ws_version_number) >= 2) {
                            proxyApiVersionNumber = context.getResources().getInteger(R.integer.ws_version_number);
                        }

                        Setup setup = DefaultProxyApiKt.getApiResult(mtsapi.getSetup(
                                context.getString(R.string.url_path_lang),
                                proxyApiVersionNumber,
                                context.getString(R.string.mts_radio_id)
                        ));


                        LinkedHashMap<Integer, WebRadios> radios = new LinkedHashMap<>();
                        HashMap<Integer, Boolean> plhWebRadios = new HashMap<>();

                        for (WebRadios wR : setup.getWebRadioses()) {
                            if (wR.getLogo().length() > 0) {
                                radios.put(wR.getRadioId(), wR);
                                plhWebRadios.put(wR.getRadioId(), false);
                            }
                        }

                        MetadatasWorker.subscribe(context, plhWebRadios);

                        BaseApplication.setWebRadios(radios);
                        BaseApplication.setSetup(setup);
                    }

                    // Runs whether or not the fetch happened, so each call rebuilds the group's
                    // items from the stored catalog.
                    retMediaItems = getAllWazeMediaItems(groupId, getWazeWebRadioses(groupId));
                }catch(Exception e) {
                    Log.e("WazeWebRadiosProvider", "Waze web radios could not be loaded", e);
                }
                return retMediaItems;
            }

            @Override
            protected void onPostExecute(ArrayList<MediaBrowserCompat.MediaItem> mediaItems) {
                // A null result resets state to NON_INITIALIZED, so the next async call tries the
                // fetch again if BaseApplication still has no radios.
                if (mediaItems != null) {
                    state = ProviderState.INITIALIZED;
                } else {
                    state = ProviderState.NON_INITIALIZED;
                }
                if (completionCallback != null) {
                    completionCallback.onComplete(mediaItems != null ? mediaItems : new ArrayList<>());
                }
            }
        }.execute();
    }

    /**
     * Keeps the ids of the group's contents in group order, but only where getRadioById finds a
     * radio and the content's Android flag is set. MediaItemProvider then turns those ids into
     * media items.
     */
    public ArrayList<MediaBrowserCompat.MediaItem> getWazeWebRadioses(int groupId) {

        ArrayList<Integer> wazeWebRadios = new ArrayList<>();
        WazeGroup wazeGroup = BaseApplication.Companion.getWazeGroups().get(groupId);

        for (Content content : wazeGroup.getContents()) {
            if (BaseApplication.getRadioById(content.getId()) != null) {
                if (content.getAndroid()) {
                    wazeWebRadios.add(content.getId());
                }
            }
        }

        return MediaItemProvider.getMediaItemList(wazeWebRadios);
    }

    /**
     * Each base item keeps its own icon unless its radio is found and getRadioPicsurl returns a
     * URL for the radio's logo. The media id becomes "__RADIOS_WAZE__" + groupId + "/" + the old
     * id: group 3 and item "12" give "__RADIOS_WAZE__3/12". The title is blanked, while subtitle,
     * media URI and extras are copied. Every item is flagged playable only. Integer.valueOf throws
     * on a media id that is not numeric.
     */
    public ArrayList<MediaBrowserCompat.MediaItem> getAllWazeMediaItems(int groupId, ArrayList<MediaBrowserCompat.MediaItem> baseMediaItems) {
        ArrayList<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        for (MediaBrowserCompat.MediaItem mediaItem : baseMediaItems) {

            Uri iconUri = mediaItem.getDescription().getIconUri();

            if (BaseApplication.getRadioById(Integer.valueOf(mediaItem.getMediaId())) != null) {
                if (BaseApplication.Companion.getRadioPicsurl(BaseApplication.getRadioById(Integer.valueOf(mediaItem.getMediaId())).getLogo()) != null) {
                    iconUri = Uri.parse(BaseApplication.Companion.getRadioPicsurl(BaseApplication.getRadioById(Integer.valueOf(mediaItem.getMediaId())).getLogo()));
                }
            }

            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                    .setMediaId("__RADIOS_WAZE__" + groupId + "/" + mediaItem.getMediaId())
                    .setTitle("")
                    .setMediaUri(mediaItem.getDescription().getMediaUri())
                    .setExtras(mediaItem.getDescription().getExtras())
                    .setSubtitle(mediaItem.getDescription().getSubtitle())
                    .setIconUri(iconUri)
                    .build();
            mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }

        return mediaItems;
    }
}
