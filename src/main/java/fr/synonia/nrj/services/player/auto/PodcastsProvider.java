/*
 * Builds the podcast browse tree for the media browser. It fetches the podcast list from the MTS
 * podcast API, may put one premium offer podcast in front, and turns each podcast into an item
 * whose media ID is "__PODCAST__/" plus its id. getPodcastTitle and getPodcastMediaItems(String)
 * split that ID on "/" and search the podcasts field, so one of the retrieve methods must have run
 * first. Opening a podcast fetches its episodes from the host in the podcast's own link and
 * converts them through MediaItemProvider. Only the synchronous load counts read episodes, and
 * only the async load fills the Waze list.
 */
package fr.synonia.nrj.services.player.auto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.util.Log;
import android.webkit.URLUtil;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.Episode;
import fr.synonia.nrj.models.EpisodesResponse;
import fr.synonia.nrj.models.Podcast;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.PodcastPerDay;
import fr.synonia.nrj.models.Podcasts;
import fr.synonia.nrj.rest.DefaultProxyApiKt;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceBuilder;
import fr.synonia.nrj.utils.SharedUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public final class PodcastsProvider {

    /**
     * Only the async task changes this; retrievePodcast leaves it as it was.
     */
    private ProviderState state = ProviderState.NON_INITIALIZED;

    /**
     * Replaced by each load. Every media ID lookup searches this list.
     */
    private ArrayList<Podcast> podcasts = new ArrayList<>();
    /**
     * A single list reused across podcasts: it is cleared and refilled each time a podcast is
     * opened.
     */
    private ArrayList<PodcastEpisode> episodes = new ArrayList<>();

    /**
     * Null until a load has run.
     */
    private ArrayList<MediaBrowserCompat.MediaItem> mediaItems;
    /**
     * The same podcasts flagged playable instead of browsable. Only the async load fills this
     * list, so it is null before that.
     */
    private ArrayList<MediaBrowserCompat.MediaItem> wazeMediaItems;

    private AsyncTask retrieveTask;

    public ArrayList<MediaBrowserCompat.MediaItem> getPodcastMediaItems() {
        return mediaItems;
    }

    public ArrayList<MediaBrowserCompat.MediaItem> getPodcastMediaWazeItems() {
        return wazeMediaItems;
    }

    /**
     * For "__PODCAST__/42" the second segment "42" is compared with each podcast id turned into a
     * string. The loop does not stop, so the last match wins. The method returns "" when nothing
     * matches or the ID has no "/".
     */
    public String getPodcastTitle(String mediaId){
        String[] split = mediaId.split("/");
        Podcast result = null;

        if(split.length >= 2) {
            String podcastId = split[1];

            for(Podcast p : podcasts){
                if(String.valueOf(p.getId()).equals(podcastId)){
                    result = p;
                }
            }
        }

        if(result != null){
            return result.getTitle();
        }
        else {
            return "";
        }
    }

    public ArrayList<Podcast> getPodcasts() {
        return podcasts;
    }

    public ProviderState getState() {
        return state;
    }

    /**
     * Blocks on several network calls and returns the browsable items, which are also stored in
     * mediaItems.
     */
    public ArrayList<MediaBrowserCompat.MediaItem> retrievePodcast(){

        // Network calls are made synchronously on the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Podcast premium_podcast = null;
        MTSAPI mtsapi = ServiceBuilder.create(MTSAPI.class).build(BaseApplication.Companion.getContext().getString(R.string.mts_podcast_base_url));
        Integer version = null;
        if(BaseApplication.Companion.getContext().getResources().getInteger(R.integer.ws_version_number) >= 2){
            version = Integer.valueOf(BaseApplication.Companion.getContext().getResources().getInteger(R.integer.ws_version_number));
        }
        Podcasts podcastsResult = DefaultProxyApiKt.getApiResult(mtsapi.getPodcasts(BaseApplication.Companion.getContext().getString(R.string.url_path_lang), BaseApplication.Companion.getContext().getString(R.string.mts_radio_id), version));
        // Episode URLs stored as read, used below to count read episodes per podcast.
        ArrayList<String> readPCast = SharedUtils.getInstance(BaseApplication.Companion.getContext()).getReadPodcasts();

        // add the offerzone
        podcasts = podcastsResult.getPodcasts();
        try {
            // The geo id is tried first unless it is -1, in which case the radio id is used. For
            // example, geo -1 and radio 7 request offer 7.
            int idPremiumOffer = -1;
            if(BaseApplication.getPremium().getGeoId() != -1){
                idPremiumOffer = BaseApplication.getPremium().getGeoId();
            }else{
                idPremiumOffer = BaseApplication.getPremium().getRadioId();
            }
            Podcasts podcastResultGeoPremium = DefaultProxyApiKt.getApiResult(mtsapi.getGeoPodcasts(
                    BaseApplication.Companion.getContext().getString(R.string.url_path_lang),
                    BaseApplication.Companion.getContext().getString(R.string.mts_radio_id),
                    idPremiumOffer,
                    version));
            // Only the first podcast of the offer response is considered.
            premium_podcast = podcastResultGeoPremium.getPodcasts().get(0);

            // When that podcast's status is false and the geo id was used, the request is repeated
            // with the radio id. The result is then kept only if its status is true and both
            // banner and picture are valid URLs. A podcast whose status is true at first is kept
            // without these checks.
            if (premium_podcast != null && !premium_podcast.getStatus()) {
                if(idPremiumOffer != BaseApplication.getPremium().getRadioId()){
                    podcastResultGeoPremium = DefaultProxyApiKt.getApiResult(mtsapi.getGeoPodcasts(
                            BaseApplication.Companion.getContext().getString(R.string.url_path_lang),
                            BaseApplication.Companion.getContext().getString(R.string.mts_radio_id),
                            BaseApplication.getPremium().getRadioId(),
                            version));
                    premium_podcast = podcastResultGeoPremium.getPodcasts().get(0);
                }

                premium_podcast = premium_podcast.getStatus() ? premium_podcast : null;
                if (premium_podcast != null) {
                    if(!URLUtil.isValidUrl(premium_podcast.getBanner()) || !URLUtil.isValidUrl(premium_podcast.getPicture())){
                        premium_podcast = null;
                    }
                }
            }

        } catch (Exception ignored) {
        }
        // Any exception in the offer lookup is swallowed, so the list is still built.
        // premium_podcast keeps whatever value it held when the exception was thrown, and a
        // non-null one is put at index 0 so it is listed first.
        podcasts = podcastsResult.getPodcasts();
        if(premium_podcast != null)
            podcasts.add(0, premium_podcast);

        // add meta information to the podcasts
        for (Podcast p: podcasts) {
            // Podcasts without episodes are skipped. Each episode whose URL is in the read list
            // raises its podcast's read counter, and every episode gets a back reference to its
            // podcast.
            if(p.getEpisodes() != null) {
                for (PodcastEpisode e : p.getEpisodes()) {
                    if(readPCast.contains(e.getUrl()))
                        p.addReadEpisode();
                    e.setPodcast(p);
                }
            }
        }
        //build item list
        mediaItems = new ArrayList<>();
        for (Podcast podcast : podcasts) {
            // The title is left empty, so the item shows only the podcast picture. The ID format
            // is the one the lookups above parse.
            MediaDescriptionCompat mediaDescription = new MediaDescriptionCompat.Builder()
                    .setMediaId("__PODCAST__/" + podcast.getId())
                    .setTitle("")
                    .setIconUri(Uri.parse(podcast.getPicture()))
                    .build();
            // The item is browsable, so the browser opens it to list children instead of playing
            // it.
            MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(mediaDescription, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);

            mediaItems.add(mediaItem);
        }

        return mediaItems;
    }

    @SuppressLint("StaticFieldLeak")
    public void retrievePodcastAsync(Context context, final RetrievePodcastsCallback callback) {

        // As in the mood provider, the cancelled task skips onPostExecute, so its callback never
        // fires.
        if(retrieveTask != null){
            retrieveTask.cancel(false);
        }
        MTSAPI mtsapi = ServiceBuilder.create(MTSAPI.class).build(context.getString(R.string.mts_podcast_base_url));

        retrieveTask =  new AsyncTask<Void, Void, ArrayList<Podcast> >() {

            @Override
            protected ArrayList<Podcast> doInBackground(Void... voids) {
                // This is set on the worker thread, before any network call.
                state = ProviderState.INITIALIZING;

                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                MTSAPI mtsapi = ServiceBuilder.create(MTSAPI.class).build(context.getString(R.string.mts_podcast_base_url));
                Integer version = null;
                if(context.getResources().getInteger(R.integer.ws_version_number) >= 2){
                    version = Integer.valueOf(context.getResources().getInteger(R.integer.ws_version_number));
                }
                Podcasts podcastsResult = DefaultProxyApiKt.getApiResult(mtsapi.getPodcasts(context.getString(R.string.url_path_lang), context.getString(R.string.mts_radio_id), version));

                // add the offer zone
                Podcast premium_podcast = null;
                // Same premium offer selection as the synchronous path, including the swallowed
                // exceptions. Read counts and episode back references are not set here.
                try {
                    int idPremiumOffer = -1;
                    if(BaseApplication.getPremium().getGeoId() != -1){
                        idPremiumOffer = BaseApplication.getPremium().getGeoId();
                    }else{
                        idPremiumOffer = BaseApplication.getPremium().getRadioId();
                    }
                    Podcasts podcastResultGeoPremium = DefaultProxyApiKt.getApiResult(mtsapi.getGeoPodcasts(
                            context.getString(R.string.url_path_lang),
                            context.getString(R.string.mts_radio_id),
                            idPremiumOffer,
                            version));
                    premium_podcast = podcastResultGeoPremium.getPodcasts().get(0);

                    if (premium_podcast != null && !premium_podcast.getStatus()) {
                        if(idPremiumOffer != BaseApplication.getPremium().getRadioId()){
                            podcastResultGeoPremium = DefaultProxyApiKt.getApiResult(mtsapi.getGeoPodcasts(
                                    context.getString(R.string.url_path_lang),
                                    context.getString(R.string.mts_radio_id),
                                    BaseApplication.getPremium().getRadioId(),
                                    version));
                            premium_podcast = podcastResultGeoPremium.getPodcasts().get(0);
                        }

                        premium_podcast = premium_podcast.getStatus() ? premium_podcast : null;
                        if (premium_podcast != null) {
                            if(!URLUtil.isValidUrl(premium_podcast.getBanner()) || !URLUtil.isValidUrl(premium_podcast.getPicture())){
                                premium_podcast = null;
                            }
                        }
                    }

                } catch (Exception ignored) {
                }
                // The fields are replaced on the worker thread before onPostExecute runs.
                podcasts = podcastsResult.getPodcasts();
                if(premium_podcast != null)
                    podcasts.add(0, premium_podcast);

                //build item list
                mediaItems = new ArrayList<>();
                // Both lists are rebuilt from scratch, so items from an earlier load do not
                // remain.
                wazeMediaItems = new ArrayList<>();

                for (Podcast podcast : podcasts) {
                    MediaDescriptionCompat mediaDescription = new MediaDescriptionCompat.Builder()
                            .setMediaId("__PODCAST__/" + podcast.getId())
                            .setTitle("")
                            .setIconUri(Uri.parse(podcast.getPicture()))
                            .build();
                    MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(mediaDescription, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);

                    mediaItems.add(mediaItem);

                    // The same description is reused with FLAG_PLAYABLE, so each podcast appears
                    // in both lists under the same media ID.
                    MediaBrowserCompat.MediaItem wazeMediaItem = new MediaBrowserCompat.MediaItem(mediaDescription, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
                    wazeMediaItems.add(wazeMediaItem);
                }

                return podcasts;
            }

            @Override
            protected void onPostExecute(ArrayList<Podcast> podcasts) {
                super.onPostExecute(podcasts);
                // onPostExecute runs on the main thread after all fields above are set. The
                // callback receives the list with any offer podcast first.
                state = ProviderState.INITIALIZED;

                callback.onComplete(podcasts);
            }
        }.execute();
    }

    /**
     * Finds the podcast named by the second ID segment (last match wins), fetches its episodes and
     * returns them as media items. It returns an empty list when no podcast matches.
     */
    public ArrayList<MediaBrowserCompat.MediaItem> getPodcastMediaItems(String mediaId) {

        Podcast result = null;
        String[] split = mediaId.split("/");
        Log.e("PathPodcast", "split " + Arrays.toString(split));
        // Position of the match in podcasts, used below to attach the fetched episodes to that
        // podcast.
        Integer indexOfResult = -1;

        if(split.length >= 2) {
            Log.e("PathPodcast", "split.length >= 2");
            String podcastId = split[1];
            Log.e("PathPodcast", "podcastId " + podcastId);

            int i = 0;
            for(Podcast p : podcasts){
                Log.e("PathPodcast", "p " + p.getLink());
                if(String.valueOf(p.getId()).equals(podcastId)){
                    result = p;
                    indexOfResult = i;
                }
                i++;
            }
        }

        if(result != null) {
            try {
                // The base URL is the link's protocol, "://" and authority (host plus any port).
                // The request below carries only the path, so any query string in the link is not
                // sent.
                URL urlParser = new URL(result.getLink());

                String baseUrl = urlParser.getProtocol()+"://"+urlParser.getAuthority();


                MTSAPI episodeApi = ServiceBuilder.create(MTSAPI.class).build(baseUrl);

                EpisodesResponse resultEpisodes = DefaultProxyApiKt.getApiResult(episodeApi.getEpisodes(new URL(result.getLink()).getPath()));

                // The list is cleared only after the link has parsed. On MalformedURLException the
                // episodes of the previously opened podcast remain and are converted below.
                episodes.clear();
                // Each day contributes its files in order, and each episode takes its day's
                // publication date. For example, two days with 3 and 2 files give 5 episodes.
                for (PodcastPerDay episode : resultEpisodes.getPodcast_per_days()) {

                    for (Episode e : episode.getPodcast_list_file()) {
                        PodcastEpisode epi = new PodcastEpisode();
                        epi.setPublicationDate(episode.getPublication_date());
                        epi.setTitle(e.getPodcast_title());
                        epi.setThumbnail(e.getPodcast_thumbnail());
                        epi.setUrl(e.getFile_podcast());
                        epi.setId(e.getPodcast_id());
                        epi.setDuration(e.getDuration());
                        epi.setDmp(e.getDmp());
                        epi.setPodcast(result);

                        episodes.add(epi);
                    }
                }
                // result is non-null here, so indexOfResult holds a valid position from the search
                // above.
                podcasts.get(indexOfResult).setEpisodes(episodes);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            return MediaItemProvider.buildMetaDataFromPodcastEpisodes(episodes);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Receives the loaded podcasts on the main thread once the async load finishes.
     */
    public interface RetrievePodcastsCallback {
        /**
         * Called when the fetch is done
         */
        void onComplete(ArrayList<Podcast> podcasts);
    }
}
