/*
 * Loads the station list from the remote setup service and publishes it app-wide. retrieveRadios
 * does the work on the calling thread, and retrieveRadiosAsync does it in an AsyncTask that
 * reports back through RetrieveAllWebRadiosCallback. Both paths build the setup request from
 * string and integer resources. Both keep only stations that have a logo, subscribe those ids with
 * MetadatasWorker, and store the resulting map and the Setup in BaseApplication.
 * MediaItemProvider.getMediaItemList reads that map, so it only resolves ids after one of these
 * calls has succeeded.
 */
package fr.synonia.nrj.services.player.auto;

import android.content.Context;
import android.os.AsyncTask;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.GeoWebRadios;
import fr.synonia.nrj.models.Setup;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.rest.DefaultProxyApiKt;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceBuilder;
import fr.synonia.nrj.services.player.MetadatasWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class AllWebRadiosProvider  {

    /**
     * Starts as NON_INITIALIZED and moves to INITIALIZING when a load starts. It becomes
     * INITIALIZED after success; a failed async load puts it back to NON_INITIALIZED.
     */
    private ProviderState state;

    private ArrayList<WebRadios> webRadios;
    /**
     * Holds the last task started, so that a new async call can cancel it before starting another.
     */
    private AsyncTask retrieveTask;


    public AllWebRadiosProvider() {
        webRadios = new ArrayList<>();
        state = ProviderState.NON_INITIALIZED;
    }

    public ArrayList<WebRadios> getAllWebRadios() {
       return webRadios;
    }

    /**
     * Has no catch, so an exception from the setup request reaches the caller and leaves state at
     * INITIALIZING.
     */
    public ArrayList<WebRadios> retrieveRadios() {

        state = ProviderState.INITIALIZING;
        MTSAPI mtsapi = ServiceBuilder.create(MTSAPI.class).build(BaseApplication.Companion.getContext().getString(R.string.mts_base_url));

        Setup setup;
        // The version is sent only when the resource is at least 2. For example, 3 sends 3, while
        // 1 sends null.
        Integer version = BaseApplication.Companion.getContext().getResources().getInteger(R.integer.ws_version_number) >= 2
                ? BaseApplication.Companion.getContext().getResources().getInteger(R.integer.ws_version_number)
                : null;

        setup = DefaultProxyApiKt.getApiResult(mtsapi.getSetup(BaseApplication.Companion.getContext().getString(R.string.url_path_lang),
                version, BaseApplication.Companion.getContext().getString(R.string.mts_radio_id)));


        // This local map shadows the field of the same name. A LinkedHashMap keeps the server's
        // order; if a radioId repeats, the later station replaces the value but keeps the first
        // one's position.
        LinkedHashMap<Integer, WebRadios> webRadios = new LinkedHashMap<>();
        HashMap<Integer, Boolean> radioSubscriptions = new HashMap<>();

        for (WebRadios webRadio : setup.getWebRadioses()) {

            // The premium station is flagged. When BaseApplication has a geo radio, that radio's
            // id, logos, claim, region and stream urls are copied onto the station. Without one,
            // only the premium flag is set.
            if (webRadio.getRadioId() == BaseApplication.Companion.getContext().getResources().getInteger(R.integer.premium_id)) {
                webRadio.setPremium(true);

                GeoWebRadios geoWebRadio = BaseApplication.Companion.getGeoWebRadio();

                if (geoWebRadio != null) {
                    webRadio.setGeoId(geoWebRadio.getId());
                    webRadio.setLogo(geoWebRadio.getLogo());
                    webRadio.setLogoHD(geoWebRadio.getLogoHD());
                    webRadio.setGeoClaim(geoWebRadio.getClaim());
                    webRadio.setGeoRegion(geoWebRadio.getRegion());
                    webRadio.setGeoUrl64kAac(geoWebRadio.getUrl64kAac());
                    webRadio.setGeoUrl128kMp3(geoWebRadio.getUrl128kMp3());
                    webRadio.setGeoUrlHdAac(geoWebRadio.getUrlHdAac());
                }
            }

            // A station with an empty logo is left out of the map and the subscriptions. It still
            // appears in the returned list.
            if (webRadio.getLogo().length() > 0) {
                webRadios.put(webRadio.getRadioId(), webRadio);
                radioSubscriptions.put(webRadio.getRadioId(), false);
            }
        }

       // Every kept station id is subscribed with the value false.
       MetadatasWorker.subscribe(BaseApplication.Companion.getContext(), radioSubscriptions);

        // The map and the Setup are published before state becomes INITIALIZED, so the map is
        // already filled when a caller sees INITIALIZED.
        BaseApplication.setWebRadios(webRadios);
        BaseApplication.setSetup(setup);
        state = ProviderState.INITIALIZED;

        // Returns the full server list, including stations dropped by the logo filter.
        return (ArrayList<WebRadios>) setup.getWebRadioses();
    }
    public void retrieveRadiosAsync(final Context context, final RetrieveAllWebRadiosCallback callback) {

        if (retrieveTask !=null)
        {
            // cancel(false) does not interrupt the old task. Its doInBackground still finishes and
            // writes BaseApplication, but AsyncTask then skips its onPostExecute, so only the
            // newest callback fires.
            retrieveTask.cancel(false);

        }
        retrieveTask = new AsyncTask<Void, Void, ArrayList<WebRadios>>() {

            @Override
            protected ArrayList<WebRadios> doInBackground(Void... voids) {

                // Any exception becomes a null result: state goes back to NON_INITIALIZED and the
                // callback gets an empty list.
                try {
                    state = ProviderState.INITIALIZING;
                    MTSAPI mtsapi = ServiceBuilder.create(MTSAPI.class).build(context.getString(R.string.mts_base_url));

                    Setup setup;
                    Integer version = context.getResources().getInteger(R.integer.ws_version_number) >= 2
                            ? context.getResources().getInteger(R.integer.ws_version_number)
                            : null;

                    setup = DefaultProxyApiKt.getApiResult(mtsapi.getSetup(context.getString(R.string.url_path_lang),
                            version, context.getString(R.string.mts_radio_id)));

                    LinkedHashMap<Integer, WebRadios> webRadios = new LinkedHashMap<>();
                    HashMap<Integer, Boolean> radioSubscriptions = new HashMap<>();

                    // Unlike retrieveRadios, this loop only applies the logo filter. No premium
                    // flag or geo fields are set here.
                    for (WebRadios webRadio :  setup.getWebRadioses()) {

                        if (webRadio.getLogo().length() > 0) {
                            webRadios.put(webRadio.getRadioId(), webRadio);
                            radioSubscriptions.put(webRadio.getRadioId(), false);
                        }
                    }
                    MetadatasWorker.subscribe(context, radioSubscriptions);


                    BaseApplication.setWebRadios(webRadios);
                    BaseApplication.setSetup(setup);
                    return (ArrayList<WebRadios>) setup.getWebRadioses();
                }
                catch (Exception e)
                {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<WebRadios> result) {
                // The callback runs on the main thread and may be null.
                if (result !=null) {
                    // State reaches INITIALIZED on the main thread, after doInBackground has
                    // already published the map and Setup.
                    state = ProviderState.INITIALIZED;

                    if (callback !=null)
                    {
                        callback.onComplete(result);
                    }

                } else {
                    state = ProviderState.NON_INITIALIZED;
                    if (callback != null) {
                        callback.onComplete(new ArrayList<>());
                    }
                }

            }
        }.execute();

    }

    public ProviderState getState() {
        return state;
    }

    public interface RetrieveAllWebRadiosCallback {
        void onComplete(ArrayList<WebRadios> webRadiosArrayList);
    }


}
