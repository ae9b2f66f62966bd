/*
 * Answers a media browser's root and children requests for the app's radios, podcasts, mixtapes
 * and related categories, and turns a chosen media id back into a playable model with its
 * metadata. onGetRoot checks the caller with PackageValidator and records in BaseApplication
 * whether that caller is the ID_ROOT_WAZE client. onLoadChildren later reads that global name to
 * choose between the regular root menu and the group-based root. Each onLoadChildren call stores
 * its parent id in currentParentId, and getTrack reads that field to decide how to look up a media
 * id, so a track resolves against whichever category was browsed last. Child lists come from the
 * provider fields, which are created once in the constructor and exposed through getters.
 */
package fr.synonia.nrj.services.player;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.media.MediaBrowserServiceCompat;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.Podcast;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.WazeGroup;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.services.player.auto.AllWebRadiosProvider;
import fr.synonia.nrj.services.player.auto.FavoriteProvider;
import fr.synonia.nrj.services.player.auto.MediaItemProvider;
import fr.synonia.nrj.services.player.auto.MixtapeProvider;
import fr.synonia.nrj.services.player.auto.MoodAndNewRadiosProvider;
import fr.synonia.nrj.services.player.auto.PodcastsProvider;
import fr.synonia.nrj.services.player.auto.ProviderState;
import fr.synonia.nrj.services.player.auto.SuggestionsProvider;
import fr.synonia.nrj.services.player.auto.WallProvider;
import fr.synonia.nrj.services.player.waze.WazeWebRadiosProvider;
import fr.synonia.nrj.utils.PackageValidator;
import fr.synonia.nrj.utils.SharedUtils;
import fr.synonia.nrj.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class MediaBrowserCompatClient {
    /**
     * Extras keys for content style. Only CONTENT_STYLE_SUPPORTED is set through these constants
     * here; onLoadChildren writes the browsable-hint key as a literal with value 2, which equals
     * CONTENT_STYLE_GRID_ITEM_HINT_VALUE.
     */
    public static final String CONTENT_STYLE_SUPPORTED = "android.media.browse.CONTENT_STYLE_SUPPORTED";
    public static final String CONTENT_STYLE_BROWSABLE_HINT = "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT";
    public static final String CONTENT_STYLE_PLAYABLE_HINT = "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT";

    public static final int CONTENT_STYLE_LIST_ITEM_HINT_VALUE = 1;
    public static final int CONTENT_STYLE_GRID_ITEM_HINT_VALUE = 2;

    /**
     * Media ids of browsable categories. Several also act as prefixes, because getTrack and
     * onLoadChildren test them with startsWith, for example ID_PODCAST + "/" sub-levels or
     * ID_RADIOS_GROUP_WAZE followed by a group index.
     */
    public static final String ID_PODCAST = "__PODCAST__";
    public static final String ID_MIXTAPE = "__MIXTAPE__";
    public static final String ID_SUGGESTIONS = "__SUGGESTIONS__";

    public static final String ID_RADIOS_GROUP_WAZE = "__RADIOS_WAZE__";
    public static final String ID_ROOT = "__ROOT__";

    public static final String ID_ROOT_WAZE = "__ROOT_WAZE__";

    /**
     * Marks the end of the prefix part of a group-based child id; getTrack keeps only the text
     * after the last occurrence as the radio id.
     */
    public static final String RADIO_SEPARATOR = "/";

    public static final String ID_MOODS = "__MOODS__";
    public static final String ID_NEW_RADIOS = "__NEW_RADIOS__";
    public static final String ID_FAVORITES = "__FAVORITES__";
    public static final String ID_WALL = "__WALL__";

    /**
     * Parent id of the latest onLoadChildren or setCurrentParentId call. It starts at ID_ROOT,
     * which matches no branch in getTrack, so lookups return null until a category has been
     * browsed.
     */
    private String currentParentId = ID_ROOT;

    private Context context;
    private PackageValidator packageValidator;

    private MixtapeProvider mixtapeProvider;
    private PodcastsProvider podcastsProvider;
    private MoodAndNewRadiosProvider moodAndNewRadiosProvider;
    private FavoriteProvider favoriteProvider;
    private WallProvider wallProvider;
    private SuggestionsProvider suggestionsProvider;
    private AllWebRadiosProvider allWebRadiosProvider;
    private WazeWebRadiosProvider wazeWebRadiosProvider;

    /**
     * Each provider is built once and keeps its own loaded state. onLoadChildren compares that
     * state with ProviderState.INITIALIZED to decide whether to load items or reuse them.
     */
    public MediaBrowserCompatClient(Context context) {
        this.context = context;
        packageValidator = new PackageValidator(context);
        mixtapeProvider = new MixtapeProvider();
        podcastsProvider = new PodcastsProvider();
        moodAndNewRadiosProvider = new MoodAndNewRadiosProvider();
        favoriteProvider = new FavoriteProvider();
        wallProvider = new WallProvider();
        suggestionsProvider = new SuggestionsProvider();
        allWebRadiosProvider = new AllWebRadiosProvider();
        wazeWebRadiosProvider = new WazeWebRadiosProvider();
    }


    public AllWebRadiosProvider getAllWebRadiosProvider() {
        return allWebRadiosProvider;
    }

    public String getCurrentParentId() {
        return currentParentId;
    }

    public FavoriteProvider getFavoriteProvider() {
        return favoriteProvider;
    }

    public MixtapeProvider getMixtapeProvider() {
        return mixtapeProvider;
    }

    public MoodAndNewRadiosProvider getMoodAndNewRadiosProvider() {
        return moodAndNewRadiosProvider;
    }

    public PodcastsProvider getPodcastsProvider() {
        return podcastsProvider;
    }

    /**
     * Picks a radio for a spoken query by scanning BaseApplication.getAllWebRadios() in list
     * order. The first premium radio is kept as the fallback and is returned at once when the
     * query is empty. Otherwise a radio matches if its name contains the whole query
     * case-sensitively, or contains any word of the query case-insensitively once the literal
     * "NRJ"/"nrj" text is stripped. Example: for the query "NRJ Hits" and a radio named "Hits
     * France", the whole query is not contained, stripping leaves "Hits", and "hits france"
     * contains "hits". Returns null when the list is null or empty.
     */
    public WebRadios getRadioFromVoiceSearch(String searchText) {
        ArrayList<WebRadios> allWebRadios = BaseApplication.getAllWebRadios();

        WebRadios defaultRadios = null;
        if(allWebRadios != null && !allWebRadios.isEmpty()) {
            for(WebRadios webRadios : allWebRadios) {
                // defaultRadios is assigned only once, so the fallback is the first premium radio
                // met, even if later premium radios exist.
                if(defaultRadios == null && webRadios.isPremium()) {
                    if(TextUtils.isEmpty(searchText)) {
                        return webRadios;
                    }
                    defaultRadios = webRadios;
                }
                if (!TextUtils.isEmpty(webRadios.getName()) && !TextUtils.isEmpty(searchText)) {
                    if (webRadios.getName().contains(searchText)) {
                        return webRadios;
                    }
                    // The stripped text is written back to searchText, so every later radio is
                    // compared with the reduced query, including the whole-query check. A query of
                    // only "NRJ" becomes empty: no word matches, and from then on the next premium
                    // radio is returned directly if no fallback has been set yet.
                    searchText = searchText.replace("NRJ", "").trim();
                    searchText = searchText.replace("nrj", "").trim();
                    String[] words = searchText.split("\\s+");
                    if(words.length == 0) {
                        continue;
                    }
                    for(String word : words) {
                        if(!TextUtils.isEmpty(word) && webRadios.getName().
                                toLowerCase().contains(word.toLowerCase()))
                            return webRadios;
                    }
                }
            }
        }

        return defaultRadios;
    }

    public SuggestionsProvider getSuggestionsProvider() {
        return suggestionsProvider;
    }

    /**
     * Resolves a media id to its model and built metadata, choosing the lookup by the category in
     * currentParentId. Mixtapes match on the decimal text of Mixtape.hashCode(), and podcast
     * episodes match on their id across every cached podcast. The radio categories parse a numeric
     * id and look it up in BaseApplication.getWebRadios(). Returns null when the parent is empty
     * or matches no branch, or when the id is not found.
     */
    public Pair<Media, MediaMetadataCompat> getTrack(String mediaId) {
        if (!TextUtils.isEmpty(currentParentId)) {
            if (currentParentId.equals(ID_MIXTAPE)) {
                for (Mixtape mixtape: mixtapeProvider.getMixtapes()) {
                    // The comparison is on exact text, so a negative hash such as -12345 only
                    // matches the id "-12345", sign included.
                    if (mediaId.equals(String.valueOf(mixtape.hashCode()))) {
                        return Pair.create(mixtape, MediaItemProvider.buildMetaDataFromMixtape(mixtape));
                    }
                }
            } else if (currentParentId.startsWith(ID_PODCAST)) {
                // Using startsWith lets sub-level parents under ID_PODCAST still search the
                // episodes of all podcasts; podcasts whose episode list is null are skipped.
                for (Podcast podcast: podcastsProvider.getPodcasts()) {
                    if (podcast.getEpisodes() != null) {
                        for (PodcastEpisode podcastEpisode : podcast.getEpisodes()) {
                            if (mediaId.equals(String.valueOf(podcastEpisode.getId()))) {
                                return Pair.create(
                                        podcastEpisode,
                                        MediaItemProvider.buildMetaDataFromPodcastEpisode(podcastEpisode));
                            }
                        }
                    }
                }
            } else if (currentParentId.startsWith(ID_MOODS)) {
                // isDigitsOnly keeps signs and other characters away from Integer.valueOf. A digit
                // string beyond the int range still makes Integer.valueOf throw
                // NumberFormatException.
                if (TextUtils.isDigitsOnly(mediaId)) {
                    int radioId = Integer.valueOf(mediaId);
                    if (BaseApplication.getWebRadios().containsKey(radioId)) {
                        WebRadios radios = BaseApplication.getWebRadios().get(radioId);
                        return Pair.create(radios, MediaItemProvider.buildMetaDataFromWebRadios(radios));
                    }
                }
            } else if (currentParentId.equals(ID_NEW_RADIOS)) {
                if (TextUtils.isDigitsOnly(mediaId)) {
                    int radioId = Integer.valueOf(mediaId);
                    if (BaseApplication.getWebRadios().containsKey(radioId)) {
                        WebRadios radios = BaseApplication.getWebRadios().get(radioId);
                        return Pair.create(radios, MediaItemProvider.buildMetaDataFromWebRadios(radios));
                    }
                }
            } else if (currentParentId.startsWith(ID_FAVORITES)) {
                if (TextUtils.isDigitsOnly(mediaId)) {
                    int radioId = Integer.valueOf(mediaId);
                    if (BaseApplication.getWebRadios().containsKey(radioId)) {
                        WebRadios radios = BaseApplication.getWebRadios().get(radioId);
                        return Pair.create(radios, MediaItemProvider.buildMetaDataFromWebRadios(radios));
                    }
                }
            } else if (currentParentId.equals(ID_SUGGESTIONS)) {
                if (TextUtils.isDigitsOnly(mediaId)) {
                    int radioId = Integer.valueOf(mediaId);
                    if (BaseApplication.getWebRadios().containsKey(radioId)) {
                        WebRadios radios = BaseApplication.getWebRadios().get(radioId);
                        return Pair.create(radios, MediaItemProvider.buildMetaDataFromWebRadios(radios));
                    }
                }
            } else if (currentParentId.startsWith(ID_WALL)) {
                if (TextUtils.isDigitsOnly(mediaId)) {
                    int radioId = Integer.valueOf(mediaId);
                    if (BaseApplication.getWebRadios().containsKey(radioId)) {
                        WebRadios radios = BaseApplication.getWebRadios().get(radioId);
                        return Pair.create(radios, MediaItemProvider.buildMetaDataFromWebRadios(radios));
                    }
                }
            } else if (currentParentId.startsWith(ID_RADIOS_GROUP_WAZE)) {
                // Takes the text after the last RADIO_SEPARATOR; with no separator, lastIndexOf
                // gives -1 and the whole mediaId is used. Example: "__RADIOS_WAZE__0/42" gives
                // "42".
                String mediaIdRadioId = mediaId.substring(mediaId.lastIndexOf(RADIO_SEPARATOR) + 1);
                if (TextUtils.isDigitsOnly(mediaIdRadioId)) {
                    int radioId = Integer.valueOf(mediaIdRadioId);
                    if (BaseApplication.getWebRadios().containsKey(radioId)) {
                        WebRadios radios = BaseApplication.getWebRadios().get(radioId);
                        return Pair.create(radios, MediaItemProvider.buildMetaDataFromWebRadios(radios));
                    }
                }
            }
        }

        return null;
    }

    public WallProvider getWallProvider() {
        return wallProvider;
    }

    public WazeWebRadiosProvider getWazeWabRadiosProvider() {
        return wazeWebRadiosProvider;
    }

    /**
     * Refuses browsing by returning null when PackageValidator rejects the caller. Otherwise it
     * marks the client name in BaseApplication and returns ID_ROOT with extras announcing
     * content-style support.
     */
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
                                                           @Nullable Bundle rootHints) {
        // To ensure you are not allowing any arbitrary app to browse your app's contents, you
        // need to check the origin:
        if (!packageValidator.isCallerAllowed(context, clientPackageName, clientUid)) {
            return null;
        }

        // The name is reset on every accepted connection, so a later non-matching caller clears an
        // earlier ID_ROOT_WAZE mark. The value is global, so the last accepted caller decides
        // which root menu onLoadChildren builds.
        BaseApplication.setClientPlayerName("ROOT");

        if (clientPackageName.equalsIgnoreCase("com.sollevel")) {
            BaseApplication.setClientPlayerName(ID_ROOT_WAZE);
        }

        Bundle extras = new Bundle();
        extras.putBoolean(CONTENT_STYLE_SUPPORTED, true);
        return new MediaBrowserServiceCompat.BrowserRoot(ID_ROOT, extras);
    }

    /**
     * Builds the children of parentMediaId and hands them to result, branching on the id: the
     * regular root, the group root, the group contents, and each category or its sub-level.
     * Branches that may load data call detach() first; the library then waits for sendResult
     * instead of requiring it before this method returns.
     */
    public void onLoadChildren(@NonNull final String parentMediaId,
                               @NonNull final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Recorded before anything else so that getTrack resolves later media ids within this
        // category.
        currentParentId = parentMediaId;

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        Bundle extras = new Bundle();
        Log.d("Parent", parentMediaId);

        // Value 2 is the grid hint. This bundle is attached only to the wall and podcast entries,
        // so only their children get the grid style.
        extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2);

        // Regular root menu, used unless the last accepted caller was marked ID_ROOT_WAZE.
        if (parentMediaId.equals(ID_ROOT) && !BaseApplication.getClientPlayerName().equals(ID_ROOT_WAZE)) {

            // Triggers loading of all radios when they are not loaded yet; this branch does not
            // use the outcome.
            if(allWebRadiosProvider.getState() != ProviderState.INITIALIZED)

                allWebRadiosProvider.retrieveRadios();

            // Favorites is listed first in both variants of this menu, regardless of the loading
            // state checked below.
            mediaItems.add(new MediaBrowserCompat.MediaItem(
                    new MediaDescriptionCompat.Builder()
                            .setMediaId(ID_FAVORITES)
                            .setTitle(StringUtils.capitalizeStrings(context.getString(R.string.favorites_tab_title)))
                            .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

            // When moods and new radios are not loaded yet, they are fetched here and the mood
            // title comes from the returned pair. Otherwise the titles come from values already
            // held by BaseApplication. The variants also differ in two ways: only the loaded
            // variant adds ID_NEW_RADIOS, and it always adds ID_SUGGESTIONS, while the loading
            // variant adds ID_SUGGESTIONS only when highlighted web radios exist.
            if(moodAndNewRadiosProvider.getState() != ProviderState.INITIALIZED) {

                //Synchronized mode
                result.detach();
                // The pair may be null, and the mood entry is then omitted.
                Pair<String, String> pairMoodGenreName = moodAndNewRadiosProvider.retrieveMoodAndNewRadios();

                // Both wall entries use ID_WALL; the configured genre-selection label wins over
                // the default wall string when it is non-empty.
                if(BaseApplication.getInfos() != null && !TextUtils.isEmpty(BaseApplication.getInfos().getGenreSelectionLabel())) {

                    mediaItems.add(new MediaBrowserCompat.MediaItem(
                            new MediaDescriptionCompat.Builder()
                                    .setExtras(extras)
                                    .setMediaId(ID_WALL)
                                    .setTitle(BaseApplication.getInfos().getGenreSelectionLabel())
                                    .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                } else {
                    mediaItems.add(new MediaBrowserCompat.MediaItem(
                            new MediaDescriptionCompat.Builder()
                                    .setExtras(extras)
                                    .setMediaId(ID_WALL)
                                    .setTitle(context.getString(R.string.action_wall))
                                    .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }

                // Podcasts are shown only when the menu flag is on and the user is logged in or
                // podcasts are not restricted. Example: with hasPodcastsMenu true, logged out and
                // getPodcastRestricted true, no entry is added.
                boolean showPodcast;
                if(BaseApplication.getInfos() != null && BaseApplication.getInfos().hasPodcastsMenu()) {
                    if((BaseApplication.Companion.getContext() != null && SharedUtils.getInstance(
                            BaseApplication.Companion.getContext()).isLoggedIn())) {
                        showPodcast = true;
                    } else {
                        if(!Objects.requireNonNull(BaseApplication.getInfos()).getPodcastRestricted())
                            showPodcast = true;
                        else
                            showPodcast = false;
                    }

                    if(showPodcast) {
                        mediaItems.add(new MediaBrowserCompat.MediaItem(
                                new MediaDescriptionCompat.Builder()
                                        .setExtras(extras)
                                        .setMediaId(ID_PODCAST)
                                        .setTitle(context.getString(R.string.drawer_item_podcast))
                                        .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)
                        );
                    }
                }

                //First pair value => mood name
                //Second pair value => new radios name
                if(pairMoodGenreName != null) {
                    if (!TextUtils.isEmpty(pairMoodGenreName.first)) {
                        mediaItems.add(new MediaBrowserCompat.MediaItem(
                                new MediaDescriptionCompat.Builder()
                                        .setMediaId(ID_MOODS)
                                        .setTitle(pairMoodGenreName.first)
                                        .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                    }

                    TextUtils.isEmpty(pairMoodGenreName.second);
                }

                // Suggestions appear in this variant only when the highlighted web-radios list is
                // non-null.
                if(BaseApplication.getInfos() != null &&
                        BaseApplication.getInfos().getHighlightedSelectionWebRadios() != null) {

                    mediaItems.add(new MediaBrowserCompat.MediaItem(
                            new MediaDescriptionCompat.Builder()
                                    .setMediaId(ID_SUGGESTIONS)
                                    .setTitle(context.getString(R.string.suggestions_tab_title))
                                    .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }


                // The mixtape entry needs the menu flag and at least one stored mixtape.
                if(BaseApplication.getInfos() != null && BaseApplication.getInfos().hasMixtapeMenu() &&
                        SharedUtils.getInstance(BaseApplication.Companion.
                                getContext()).getMixtapes().size() > 0) {
                    mediaItems.add(new MediaBrowserCompat.MediaItem(
                            new MediaDescriptionCompat.Builder()
                                    .setMediaId(ID_MIXTAPE)
                                    .setTitle(context.getString(R.string.drawer_item_mixtapes))
                                    .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }

                // Sent after the detach above, so the browser receives the menu only now.
                result.sendResult(mediaItems);
            } else {

                //Not in synchronized mode

                if(BaseApplication.getInfos() != null && !TextUtils.isEmpty(BaseApplication.getInfos().getGenreSelectionLabel())) {

                    mediaItems.add(new MediaBrowserCompat.MediaItem(
                            new MediaDescriptionCompat.Builder()
                                    .setExtras(extras)
                                    .setMediaId(ID_WALL)
                                    .setTitle(BaseApplication.getInfos().getGenreSelectionLabel())
                                    .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                } else {
                    mediaItems.add(new MediaBrowserCompat.MediaItem(
                            new MediaDescriptionCompat.Builder()
                                    .setExtras(extras)
                                    .setMediaId(ID_WALL)
                                    .setTitle(context.getString(R.string.action_wall))
                                    .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }

                boolean showPodcast;
                if(BaseApplication.getInfos() != null && BaseApplication.getInfos().hasPodcastsMenu()) {
                    if((BaseApplication.Companion.getContext() != null && SharedUtils.getInstance(
                            BaseApplication.Companion.getContext()).isLoggedIn())) {
                        showPodcast = true;
                    } else {
                        if(!Objects.requireNonNull(BaseApplication.getInfos()).getPodcastRestricted())
                            showPodcast = true;
                        else
                            showPodcast = false;
                    }

                    if(showPodcast) {
                        mediaItems.add(new MediaBrowserCompat.MediaItem(
                                new MediaDescriptionCompat.Builder()
                                        .setExtras(extras)
                                        .setMediaId(ID_PODCAST)
                                        .setTitle(context.getString(R.string.drawer_item_podcast))
                                        .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                    }
                }

                // The mood entry is built from the label BaseApplication already holds, without
                // calling the provider.
                if(BaseApplication.getMood() != null && !TextUtils.isEmpty(BaseApplication.getMood().getLabel())) {
                    mediaItems.add(new MediaBrowserCompat.MediaItem(
                            new MediaDescriptionCompat.Builder()
                                    .setMediaId(ID_MOODS)
                                    .setTitle(BaseApplication.getMood().getLabel())
                                    .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }


                // New radios are listed only when a non-empty highlighted-selection label is
                // configured.
                if(BaseApplication.getInfos() != null && !TextUtils.isEmpty(BaseApplication.getInfos().getHighlightedSelectionLabel())) {
                    mediaItems.add(new MediaBrowserCompat.MediaItem(
                            new MediaDescriptionCompat.Builder()
                                    .setMediaId(ID_NEW_RADIOS)
                                    .setTitle(BaseApplication.getInfos().getHighlightedSelectionLabel())
                                    .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }

                // Suggestions are always listed in this variant.
                mediaItems.add(new MediaBrowserCompat.MediaItem(
                        new MediaDescriptionCompat.Builder()
                                .setMediaId(ID_SUGGESTIONS)
                                .setTitle(context.getString(R.string.suggestions_tab_title))
                                .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

                if(BaseApplication.getInfos() != null && BaseApplication.getInfos().hasMixtapeMenu()
                        && SharedUtils.getInstance(BaseApplication.Companion.getContext()).getMixtapes().size() > 0) {
                    mediaItems.add(new MediaBrowserCompat.MediaItem(
                            new MediaDescriptionCompat.Builder()
                                    .setMediaId(ID_MIXTAPE)
                                    .setTitle(context.getString(R.string.drawer_item_mixtapes))
                                    .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }

                result.sendResult(mediaItems);
            }

        } else if (ID_ROOT_WAZE.equals(BaseApplication.getClientPlayerName()) &&
                ID_ROOT.equals(parentMediaId)) {

            result.detach();

            // Each group whose type maps to a prefix gets one browsable entry whose id is that
            // prefix plus the group's position in the full list, so skipped groups still use up an
            // index. Example: groups of types radios, other and podcasts give ID_RADIOS_GROUP_WAZE
            // + "0" and ID_PODCAST + "2".
            int wazegroup_index = 0;

            for (WazeGroup wazeGroup : BaseApplication.Companion.getWazeGroups()) {
                if (!getGroupMediaIdPrefix(wazeGroup.getType()).isEmpty()) {
                    mediaItems.add(new MediaBrowserCompat.MediaItem(
                            new MediaDescriptionCompat.Builder().setMediaId(getGroupMediaIdPrefix(wazeGroup.getType())
                                            + Integer.toString(wazegroup_index))
                                    .setTitle(wazeGroup.getGroupeName())
                                    .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }
                wazegroup_index++;
            }

            result.sendResult(mediaItems);


        } else if (parentMediaId.startsWith(ID_RADIOS_GROUP_WAZE)) {

            result.detach();

            // The text left after removing the prefix is parsed as the group index; a non-numeric
            // remainder makes parseInt throw NumberFormatException.
            List<MediaBrowserCompat.MediaItem> mediaItemWazeWebRadios =
                    wazeWebRadiosProvider.retrieveWazeRadios(context,
                            Integer.parseInt(parentMediaId.replace(ID_RADIOS_GROUP_WAZE, "")));
            result.sendResult(mediaItemWazeWebRadios);

        } else if (parentMediaId.equals(ID_MIXTAPE)) {

            // Not yet loaded: detach, then send what retrieveMixtape returns. Already loaded: send
            // the cached items directly.
            if (mixtapeProvider.getState() != ProviderState.INITIALIZED) {
                result.detach();

                // Otherwise, only return results when they have been loaded
                result.sendResult(mixtapeProvider.retrieveMixtape());
            } else {
                // If our music catalog is already loaded/cached, load them into result immediately
                result.sendResult(mixtapeProvider.getMixtapeMediaItems());
            }

        } else if (parentMediaId.equals(ID_SUGGESTIONS)) {

            // While loading, result::sendResult is passed as the callback, so the reply goes out
            // whenever the provider calls it.
            if (suggestionsProvider.getState() != ProviderState.INITIALIZED) {
                result.detach();

                // Otherwise, only return results when they have been loaded
                suggestionsProvider.retrieveSuggestionsSync(context, result::sendResult);
            } else {
                result.sendResult(suggestionsProvider.getSuggestionsMediaItems());
            }

        } else if (parentMediaId.equals(ID_PODCAST)) {
            // Uses the same visibility rule as the root menu. When podcasts are hidden, the empty
            // list is sent at the end so the request still gets a reply.
            boolean showPodcast = false;

            if(BaseApplication.getInfos() != null && BaseApplication.getInfos().hasPodcastsMenu()) {
                if((BaseApplication.Companion.getContext() != null && SharedUtils.getInstance(
                        BaseApplication.Companion.getContext()).isLoggedIn())) {
                    showPodcast = true;
                } else {
                    if(!Objects.requireNonNull(BaseApplication.getInfos()).getPodcastRestricted())
                        showPodcast = true;
                    else
                        showPodcast = false;
                }

                if(showPodcast) {
                    result.detach();

                    result.sendResult(podcastsProvider.retrievePodcast());
                }
            }
            if (!showPodcast) result.sendResult(mediaItems);

        } else if (parentMediaId.startsWith(ID_PODCAST + "/")) {
            // Sub-level of a podcast; the provider receives the full parent id and builds the
            // items from it.
            result.sendResult(podcastsProvider.getPodcastMediaItems(parentMediaId));
        } else if(parentMediaId.equals(ID_NEW_RADIOS)) {
            mediaItems.addAll(moodAndNewRadiosProvider.getMediaItemNewRadios());
            result.sendResult(mediaItems);
        } else if(parentMediaId.equals(ID_MOODS)) {
            mediaItems.addAll(moodAndNewRadiosProvider.getMediaItemMoods());
            result.sendResult(mediaItems);
        } else if(parentMediaId.equals(ID_FAVORITES)) {
            // Radios are triggered to load before the favorites, mirroring the root menu.
            if(allWebRadiosProvider.getState() != ProviderState.INITIALIZED)

                allWebRadiosProvider.retrieveRadios();

            if(favoriteProvider.getState() != ProviderState.INITIALIZED) {
                result.sendResult(favoriteProvider.retrieveFavorite());
            } else {
                result.sendResult(favoriteProvider.getFavoriteMediaItems());
            }

        } else if(parentMediaId.equals(ID_WALL)) {
            // Same load-or-reuse pattern as suggestions, with the reply sent from the provider's
            // callback while loading.
            if (wallProvider.getState() != ProviderState.INITIALIZED) {
                result.detach();

                // Otherwise, only return results when they have been loaded
                wallProvider.retrieveWallSync(context,
                        result::sendResult);
            } else {
                result.sendResult(wallProvider.getWallMediaItems());
            }
        } else if (parentMediaId.startsWith(ID_WALL + "/")) {
            // Wall sub-level; the full parent id goes to the provider.
            result.sendResult(wallProvider.getWallMediaItems(parentMediaId));
        } else {
            // Any unknown parent id gets an empty list, so the request is still answered.
            result.sendResult(mediaItems);
        }
    }

    /**
     * Returns the value just stored, which allows it to be used inline.
     */
    public String setCurrentParentId(String currentParentId) {
        this.currentParentId = currentParentId;
        return currentParentId;
    }


    /**
     * Maps a group type to its media-id prefix. Any other type, including null, gives the empty
     * string, and the group root then skips that group.
     */
    private String getGroupMediaIdPrefix(String type) {
        if ("radios".equals(type)) {
            return ID_RADIOS_GROUP_WAZE;
        }
        if ("podcasts".equals(type)) {
            return ID_PODCAST;
        }
        return "";
    }
}
