/*
 * Stores the app's settings in the shared "Settings" preferences file: profile fields, tip flags,
 * ad-capping counters, alarm options, favorites, read podcast episodes and downloaded mixtapes.
 * Most setters write through one Editor created in the constructor and call apply(), so the
 * synchronized methods take turns using that shared editor. Compound values use their own
 * encodings: favorites and read episodes are string sets, segments are a JSON map, and mixtapes
 * are JSON objects joined by a separator string. Several methods reach the process-wide instance
 * through getInstance and BaseApplication's context instead of using this object directly.
 */
package fr.synonia.nrj.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.synonia.auth.api.NRJAuth;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.analytics.ADBMobileService;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.FavoriteChangeEvent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedUtils {

    /**
     * One editor created in the constructor and reused by every synchronized setter; staged edits
     * go out on the next apply() or commit().
     */
    private final SharedPreferences.Editor editor;
    private final SharedPreferences prefs;
    private static SharedUtils instance;

    public static final String FCM_TOKEN = "fcm_token";
    public static final String LAST_WEB_RADIO = "last_web_radio";

    /**
     * Default listening quality. It is not final and is never assigned here, so it is 0 unless
     * other code changes it.
     */
    public static int NORMAL;
    public static int HIGH = 1;

    public SharedUtils(Context context) {
        // Mode 0 is MODE_PRIVATE. The application context keeps the singleton from holding on to
        // an Activity.
        prefs = context.getApplicationContext().getSharedPreferences("Settings", 0);
        editor = prefs.edit();
        editor.apply();
    }

    /**
     * Once all five tip flags are true, tips are switched off. The check* methods call this after
     * apply(), which updates the in-memory preferences at once, so the flag they just set is
     * already visible here.
     */
    private synchronized void resetTipsIfAllShown() {
        boolean isWallTipChecked = prefs.getBoolean("wall_tip", false);
        boolean isFavoriteTipChecked = prefs.getBoolean("favorite_tip", false);
        boolean isAlarmTipChecked = prefs.getBoolean("alarm_tip", false);
        boolean isPlayerTipChecked = prefs.getBoolean("player_tip", false);
        boolean isHdTipChecked = prefs.getBoolean("hd_tip", false);
        if (isWallTipChecked && isFavoriteTipChecked && isAlarmTipChecked && isPlayerTipChecked && isHdTipChecked)
            setTips(false);
    }

    /**
     * Builds a "language-COUNTRY" key from the default locale and picks a raw config resource. For
     * example, "de-AT" gets the AT config, while "fr-BE" falls through and returns defaultValue.
     */
    public static int getCmpTranslationRes(int defaultValue) {
        String group = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        switch (group) {
            case "de-AT":
                return R.raw.madvertise_location_config_at;
            case "fr-FR":
                return R.raw.madvertise_location_config_fr;
            default:
                return defaultValue;
        }
    }

    /**
     * Creates the shared instance lazily on the first call; later calls ignore the context they
     * are given.
     */
    public static SharedUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharedUtils(context);
        }
        return instance;
    }

    /**
     * Read-modify-write of "capping". getCapping and setCapping lock the same monitor, so a call
     * on this instance is never interleaved with another synchronized call.
     */
    public synchronized void addCapping() {
        setCapping(getCapping() + 1);
    }

    /**
     * A null radio is ignored, and a radio already present is not added twice. The list goes back
     * out as a set, so its order is lost; getFavorites puts the premium id back in front.
     */
    public synchronized void addFavorite(WebRadios radio) {
        if (radio == null) return;
        ArrayList<String> favorites = getFavorites();
        if (!isFavorite(radio))
            favorites.add(String.valueOf(radio.getRadioId()));

        setFavorites(favorites);
    }

    /**
     * Mixtapes count as duplicates when their URLs match (see isMixtapeSaved). The whole list is
     * rewritten even when nothing was added.
     */
    public synchronized void addMixtape(Mixtape mixtape) {
        ArrayList<Mixtape> mixtapes = getMixtapes();
        if (!isMixtapeSaved(mixtape)) {
            mixtapes.add(mixtape);
        }
        setMixtapes(mixtapes);
    }

    /**
     * The per-podcast counter goes up only when the episode's URL was not already recorded. The
     * podcast model's addReadEpisode() runs on every call.
     */
    public synchronized void addReadedPodcast(PodcastEpisode podcastEpisode) {
        ArrayList<String> readedPodcasts = getReadPodcasts();
        if (!isPodcastRead(podcastEpisode)) {
            readedPodcasts.add(podcastEpisode.getUrl());
            setReadPodcastNumber(podcastEpisode.getPodcast().getId(), 1);
        }

        setReadPodcastList(readedPodcasts);
        podcastEpisode.getPodcast().addReadEpisode();
    }

    /**
     * remove then put in the same editor leaves the key at true once applied.
     */
    public synchronized void checkAlarmTip() {
        editor.remove("alarm_tip");
        editor.putBoolean("alarm_tip", true);
        editor.apply();
        resetTipsIfAllShown();
    }

    public synchronized void checkFavoriteTip() {
        editor.remove("favorite_tip");
        editor.putBoolean("favorite_tip", true);
        editor.apply();
        resetTipsIfAllShown();
    }

    public synchronized void checkHDTip() {
        editor.remove("hd_tip");
        editor.putBoolean("hd_tip", true);
        editor.apply();
        resetTipsIfAllShown();
    }

    /**
     * Keeps only mixtapes with a non-empty local path whose file still exists, and stores that
     * filtered list. Entries with no download are dropped from storage.
     */
    public synchronized void checkMixtapes() {
        final ArrayList<Mixtape> mWatchedResults = new ArrayList<>();
        final ArrayList<Mixtape> mixtapes = getInstance(BaseApplication.Companion.getContext()).getMixtapes();
        if (mixtapes.size() > 0) {
            for (Mixtape mixtape : mixtapes) {
                if (mixtape.getLocalUrl() == null)
                    continue;
                else if (mixtape.getLocalUrl() != null && mixtape.getLocalUrl().length() == 0)
                    continue;
                File file = new File(mixtape.getLocalUrl());
                if (!file.exists())
                    continue;
                mWatchedResults.add(mixtape);
            }
        }
        getInstance(BaseApplication.Companion.getContext()).setMixtapes(mWatchedResults);
    }

    /**
     * commit() writes to disk synchronously, unlike apply() in the other tip setters.
     */
    public void checkPlayerTip() {
        editor.remove("player_tip");
        editor.putBoolean("player_tip", true);
        editor.commit();
        resetTipsIfAllShown();
    }

    public void checkWallTip() {
        editor.remove("wall_tip");
        editor.putBoolean("wall_tip", true);
        editor.commit();
        resetTipsIfAllShown();
    }

    /**
     * Decrements "marketing_capping" with a floor of zero: 3 becomes 2, and 0 stays 0.
     */
    public synchronized void decreaseMarketing() {
        int currentCapping = prefs.getInt("marketing_capping", 0);
        editor.remove("marketing_capping");
        editor.putInt("marketing_capping", Math.max(currentCapping - 1, 0));
        editor.apply();
    }

    /**
     * Reads METADATA_KEY_DURATION, which the platform reports in milliseconds as a string.
     * Long.valueOf throws if the retriever returns no duration.
     */
    public Long getAUdioDuration(final String path) {
        final Uri uri = Uri.parse(path);
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(BaseApplication.Companion.getContext(), uri);
        return Long.valueOf(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    public synchronized int getAccountStatus() {
        return prefs.getInt("account_status", 0);
    }

    /**
     * For each stored segment value, keeps the text after the first "=" (the whole value if there
     * is no "="), splits it on commas and wraps each piece in brackets. For example, {"a":"k=1,2"}
     * gives "segment:[1],[2]", and no stored segments gives "segment:". HashMap iteration order
     * decides the order of groups.
     */
    public synchronized String getObleNoSegmentsString() {
        ArrayList<String> formattedSegments = new ArrayList<>();
        HashMap<String, String> segmentsMap = getSegments();
        if (segmentsMap != null) {

            for (Map.Entry<String, String> entry : segmentsMap.entrySet()) {
                String segmentsWithKey = entry.getValue();
                String segments = segmentsWithKey.substring(segmentsWithKey.indexOf("=") + 1, segmentsWithKey.length());
                String[] segmentsArray = segments.split(",");

                for (String segment : segmentsArray) {
                    formattedSegments.add(String.format(Locale.getDefault(), "[%s]", segment));
                }

            }
        }

        String segments = TextUtils.join(",", formattedSegments);

        return String.format(Locale.getDefault(), "segment:%s", segments);
    }

    public synchronized int getAlarmRadioId() {
        return prefs.getInt("alarmRadioId", -1);
    }

    public synchronized int getAlarmRepeating() {
        return prefs.getInt("alarmRepeating", 0);
    }

    public synchronized String getBirthdate() {
        return prefs.getString("birthdate", "");
    }

    public synchronized int getCapping() {
        return prefs.getInt("capping", 0);
    }

    public synchronized String getCity() {
        return prefs.getString("city", null);
    }

    public synchronized String getCountry() {
        return prefs.getString("country", "");
    }

    public String getDeepLink() {
        return prefs.getString("deeplink_key", "");
    }

    /**
     * The email comes from the auth singleton, not from preferences; an empty string means no user
     * email.
     */
    public synchronized String getEmail() {
        if (NRJAuth.INSTANCE.getUserEmail() != null)
            return NRJAuth.INSTANCE.getUserEmail();
        return "";
    }

    public String getFCMToken() {
        return prefs.getString(FCM_TOKEN, "");
    }

    public synchronized String getFacebookToken() {
        return prefs.getString("facebook_token", null);
    }

    /**
     * Returns the stored favorite ids with the premium id from resources always first, even if it
     * was never stored. For example, the set {"5","12"} with premium id 12 gives ["12","5"], and
     * {"5"} gives ["12","5"]. Only a missing set gives an empty list.
     */
    public synchronized ArrayList<String> getFavorites() {
        Set<String> set = prefs.getStringSet("favorites", null);
        if (set == null) return new ArrayList<>();
        ArrayList<String> list = new ArrayList<>();
        int premiumId = BaseApplication.Companion.getContext().getResources().getInteger(R.integer.premium_id);

        // Takes out the premium id so it is not listed twice once it has been put at index 0.
        set.remove(String.valueOf(premiumId));
        list.add(String.valueOf(premiumId));
        list.addAll(set);

        return list;
    }

    public synchronized String getFirstName() {
        return prefs.getString("first_name", null);
    }

    public synchronized String getGender() {
        return prefs.getString("gender", "");
    }

    /**
     * Defaults to 0, which is the epoch, when no capping time has been stored. updateLastCapping
     * stores a time 30 minutes ahead.
     */
    public synchronized Date getLastCapping() {
        long date = prefs.getLong("last_capping", 0);
        return new Date(date);
    }

    public synchronized int getLastListenedRadio() {
        return prefs.getInt("last_listened_radio", -1);
    }

    public synchronized String getLastName() {
        return prefs.getString("last_name", null);
    }

    public String getLastWebRadio() {
        return prefs.getString(LAST_WEB_RADIO, "");
    }

    public synchronized int getListeningQuality() {
        return prefs.getInt("quality", NORMAL);
    }

    /**
     * Same parsing as getObleNoSegmentsString, but yields one entry per segment. Example: "k=1,2"
     * gives ["adobeSegmentId=1", "adobeSegmentId=2"]. Returns an empty list when no segments are
     * stored.
     */
    public synchronized ArrayList<String> getMNGSegment() {

        ArrayList<String> formattedSegments = new ArrayList<>();
        HashMap<String, String> segmentsMap = getSegments();
        if (segmentsMap == null) return formattedSegments;
        for (Map.Entry<String, String> entry : segmentsMap.entrySet()) {
            String segmentsWithKey = entry.getValue();
            String segments = segmentsWithKey.substring(segmentsWithKey.indexOf("=") + 1, segmentsWithKey.length());
            String[] segmentsArray = segments.split(",");

            for (String segment : segmentsArray) {
                formattedSegments.add(String.format(Locale.getDefault(), "adobeSegmentId=%s", segment));
            }
        }
        return formattedSegments;
    }

    public synchronized boolean getMailNrj() {
        return prefs.getBoolean("mail_nrj", false);
    }

    public synchronized boolean getMailPartners() {
        return prefs.getBoolean("mail_partners", false);
    }

    public synchronized int getMarketingCapping() {
        return prefs.getInt("marketing_capping", 0);
    }

    /**
     * Linear search by URL; returns null when no stored mixtape has that URL.
     */
    public Mixtape getMixtape(final String path) {
        final ArrayList<Mixtape> mixtapes = getMixtapes();
        Mixtape mixtape = null;
        for (Mixtape item : mixtapes) {
            if (item.getUrl().equals(path))
                return item;
        }
        return mixtape;
    }

    /**
     * Decodes mixtapes from whichever of two storage forms the "mixtapes" key holds. If the key is
     * missing or of another type, the result is an empty list.
     */
    public synchronized ArrayList<Mixtape> getMixtapes() {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();
        ArrayList<Mixtape> arrayList = new ArrayList<>();
        Map<String, ?> dict = prefs.getAll();

        //---- ANCIENNE FA\u00C7ON DE GERER LES CACHES
        if (dict.get("mixtapes") instanceof Set) {
            // Legacy form: one JSON string per set element, so the stored order is not kept.
            Set<String> set = prefs.getStringSet("mixtapes", null);
            if (set == null) return arrayList;
            ArrayList<String> stringArrayList = new ArrayList<>();
            for (String value : set) stringArrayList.add(value);

            ArrayList<Mixtape> stringMixtapes = new ArrayList<>();
            for (String item : stringArrayList)
                stringMixtapes.add(gson.fromJson(item, Mixtape.class));

            return stringMixtapes;
        }
        //--- NEW FA\u00C7ON DE GERER LES CACHES
        else if (dict.get("mixtapes") instanceof String) {
            // The separator must match the one setMixtapes joins with, or stored entries will not
            // split apart.
            ArrayList<String> stringArrayList = new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString("mixtapes", ""), "\u201a\u2017\u201a")));
            arrayList = new ArrayList<>();
            for (String result : stringArrayList) {
                arrayList.add(gson.fromJson(result, Mixtape.class));
            }
        }

        return arrayList;
    }

    public synchronized String getNuggAddPrediction() {
        return prefs.getString("nugg_ad_prediction", null);
    }

    public synchronized String getPhone() {
        return prefs.getString("phone", null);
    }

    /**
     * Counter stored under "readed_podcasts_" plus the id; 0 when none has been stored.
     */
    public synchronized Integer getPodcastReadedNumber(Integer podcastId) {
        String id = String.valueOf(podcastId);
        return prefs.getInt("readed_podcasts_" + id, 0);


    }

    public String getPushWebLink() {
        return prefs.getString("PushWeb", "");
    }

    public synchronized ArrayList<String> getReadPodcasts() {
        Set<String> set = prefs.getStringSet("readed_podcasts", null);
        if (set == null) return new ArrayList<>();

        return new ArrayList<>(set);
    }

    public synchronized String getRegistrationID() {
        return prefs.getString("registrationId", null);
    }

    /**
     * Returns null, not an empty map, when no segments were ever stored. Callers such as
     * getMNGSegment check for this.
     */
    public synchronized HashMap<String, String> getSegments() {
        String json = prefs.getString("segments", null);
        if (json == null) return null;
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    public synchronized String getStreet() {
        return prefs.getString("street", null);
    }

    public synchronized String getToken() {
        return prefs.getString("token", null);
    }

    public synchronized String getUid() {
        return prefs.getString("uid", null);
    }

    public synchronized long getUpdateLastDate() {
        return prefs.getLong("update_last_date", -1);
    }

    public synchronized String getZipCode() {
        return prefs.getString("zip_code", null);
    }

    /**
     * Constant true; no preference is read.
     */
    public synchronized boolean hasMarketing() {
        return true;
    }

    public synchronized boolean hasSubscribedLiveNotification() {
        return prefs.getBoolean("live_notification", false);
    }

    public synchronized boolean hasValidateForm() {
        return prefs.getBoolean("validate_form", false);
    }

    public synchronized boolean isAlarmTipChecked() {
        return prefs.getBoolean("alarm_tip", false);
    }

    public synchronized boolean isConsentFirstShown() {
        return prefs.getBoolean("consent_tool_first_show", false);
    }

    public synchronized boolean isFacebookSharing() {
        return prefs.getBoolean("facebook", false);
    }

    /**
     * Because getFavorites always puts the premium id first, the premium radio counts as a
     * favorite once any favorites set exists.
     */
    public synchronized boolean isFavorite(WebRadios radio) {
        if (radio == null || getFavorites() == null) return false;
        return getFavorites().contains(String.valueOf(radio.getRadioId()));
    }

    public synchronized boolean isFavoriteTipChecked() {
        return prefs.getBoolean("favorite_tip", false);
    }

    public synchronized boolean isFirstAlarm() {
        return prefs.getBoolean("first_alarm", true);
    }

    public synchronized boolean isFirstLaunch() {
        return prefs.getBoolean("first_launch", true);
    }

    public synchronized boolean isGame() {
        return prefs.getBoolean("GAME", false);
    }

    public synchronized boolean isHDTipChecked() {
        return prefs.getBoolean("hd_tip", false);
    }

    /**
     * True when the auth singleton reports a login, or when the app infos exist and have no
     * account menu, so builds without accounts behave as logged in.
     */
    public synchronized boolean isLoggedIn() {
        return ((NRJAuth.INSTANCE != null
                && NRJAuth.INSTANCE.isLogged())
                || ((BaseApplication.getInfos() != null) && !BaseApplication.getInfos().hasAccountMenu()));
    }

    public synchronized boolean isMiniPlayerTipChecked() {
        return prefs.getBoolean("player_tip", false);
    }

    public synchronized boolean isMixtapeSaved(Mixtape mixtape) {
        ArrayList<Mixtape> mixtapes = getMixtapes();
        for (Mixtape item : mixtapes) {
            // Null entries or a null argument never match; matching is by URL only.
            if (item != null && mixtape != null && item.getUrl().equals(mixtape.getUrl()))
                return true;
        }
        return false;
    }

    /**
     * Membership is by episode URL, the same key addReadedPodcast stores.
     */
    public synchronized boolean isPodcastRead(PodcastEpisode podcastEpisode) {
        return getReadPodcasts().contains(podcastEpisode.getUrl());
    }

    public synchronized boolean isTips() {
        return prefs.getBoolean("tips", false);
    }

    public synchronized boolean isWallTipChecked() {
        return prefs.getBoolean("wall_tip", false);
    }

    /**
     * Removing the premium id has no lasting effect, because getFavorites adds it back on the next
     * read. A null radio throws here, unlike in addFavorite.
     */
    public synchronized void removeFavorite(WebRadios radio) {
        ArrayList<String> favorites = getFavorites();
        if (favorites.contains(String.valueOf(radio.getRadioId())))
            favorites.remove(String.valueOf(radio.getRadioId()));

        setFavorites(favorites);
    }

    /**
     * Every entry with the same URL is dropped, and its target folder is deleted recursively; all
     * other entries are kept in order.
     */
    public synchronized void removeMixtape(Mixtape mixtape) {
        ArrayList<Mixtape> mixtapes = getMixtapes();
        ArrayList<Mixtape> newMixtapes = new ArrayList<>();

        for (Mixtape item : mixtapes) {
            if (item.getUrl().equals(mixtape.getUrl())) {
                FileUtils.deleteRecursively(new File(item.getTargetFolder()));
            } else {
                newMixtapes.add(item);
            }
        }
        setMixtapes(newMixtapes);
    }

    /**
     * Deletes each mixtape's local file if it exists, then stores an empty list under the new
     * string form.
     */
    public synchronized void removeMixtapes() {
        final ArrayList<Mixtape> mixtapes = getInstance(BaseApplication.Companion.getContext()).getMixtapes();
        if (mixtapes.size() > 0) {
            for (Mixtape mixtape : mixtapes) {
                File file = new File(mixtape.getLocalUrl());
                if (!file.exists())
                    continue;

                file.delete();
            }
        }
        getInstance(BaseApplication.Companion.getContext()).setMixtapes(new ArrayList<Mixtape>());
    }

    /**
     * The counter goes down only when the URL was recorded and the count is above zero, so this
     * path never makes it negative. removeReadEpisode() on the model runs on every call.
     */
    public synchronized void removeReadedPodcast(PodcastEpisode podcastEpisode) {
        ArrayList<String> readedPodcasts = getReadPodcasts();
        if (readedPodcasts.contains(podcastEpisode.getUrl())) {
            readedPodcasts.remove(podcastEpisode.getUrl());
            if (getPodcastReadedNumber(podcastEpisode.getPodcast().getId()) > 0)
                setReadPodcastNumber(podcastEpisode.getPodcast().getId(), -1);
        }
        setReadPodcastList(readedPodcasts);
        podcastEpisode.getPodcast().removeReadEpisode();
    }

    /**
     * putString with null behaves like remove, so the getters fall back to their defaults
     * afterwards. Gender is set to "" instead, and the mail and game flags are set to false.
     */
    public synchronized void removeUserPrefs() {
        setEmail(null);
        setLastName(null);
        setFirstName(null);
        setGender("");
        setBirthdate(null);
        setZipCode(null);
        setCountry(null);
        setPhone(null);
        setStreet(null);
        setCity(null);
        setMailNrj(false);
        setMailPartners(false);
        setGame(false);
        setToken(null);
        setFacebookToken(null);
        setUid(null);
    }

    public void saveFCMToken(Context context, String token) {
        // Uses a fresh editor instead of the shared one, so it does not depend on edits staged
        // there.
        prefs.edit().putString(FCM_TOKEN, token).apply();
    }

    public void saveLastWebRadio(String radio) {
        prefs.edit().putString(LAST_WEB_RADIO, radio).commit();
    }

    public synchronized void setAccountStatus(int accountStatus) {
        editor.putInt("account_status", accountStatus);
        editor.apply();
    }

    public synchronized void setAlarmRadioId(int radioId) {
        editor.remove("alarmRadioId");
        editor.putInt("alarmRadioId", radioId);
        editor.apply();
    }

    public synchronized void setBirthdate(String birthdate) {
        editor.putString("birthdate", birthdate);
        editor.apply();
    }

    public synchronized void setCapping(int capping) {
        editor.remove("capping");
        editor.putInt("capping", capping);
        editor.apply();
    }

    public synchronized void setCity(String city) {
        editor.putString("city", city);
        editor.apply();
    }

    public synchronized void setConsentFirstShow(boolean show) {
        editor.remove("consent_tool_first_show");
        editor.putBoolean("consent_tool_first_show", show);
        editor.apply();
    }

    public synchronized void setCountry(String country) {
        editor.putString("country", country);
        editor.apply();
    }

    public void setDeepLink(String link) {
        prefs.edit().putString("deeplink_key", link).apply();
    }

    public synchronized void setEmail(String email) {
        editor.putString("email", email);
        editor.apply();
    }

    /**
     * The analytics call is sent only when sharing is turned on, not when it is turned off.
     */
    public synchronized void setFacebookSharing(boolean fbSharing) {
        editor.remove("facebook");
        editor.putBoolean("facebook", fbSharing);
        editor.apply();
        if (fbSharing) {
            ADBMobileService.getmInstance().sendFbActive();
        }

    }

    public synchronized void setFacebookToken(String facebookToken) {
        editor.putString("facebook_token", facebookToken);
        editor.apply();
    }

    /**
     * Copying into a HashSet drops duplicate ids and loses order.
     */
    public synchronized void setFavorites(ArrayList<String> favorites) {
        Set<String> set = new HashSet<>();
        for (String fav : favorites) set.add(fav);

        editor.putStringSet("favorites", set);
        editor.apply();
    }

    public synchronized void setFirstAlarm(boolean firstAlarm) {
        editor.remove("first_alarm");
        editor.putBoolean("first_alarm", firstAlarm);
        editor.apply();
    }

    public synchronized void setFirstLaunch(boolean firstLaunch) {
        editor.remove("first_launch");
        editor.putBoolean("first_launch", firstLaunch);
        editor.apply();
    }

    public synchronized void setFirstName(String firstName) {
        editor.putString("first_name", firstName);
        editor.apply();
    }

    public synchronized void setGame(boolean game) {
        editor.putBoolean("GAME", game);
        editor.apply();
    }

    public synchronized void setGender(String gender) {
        editor.putString("gender", gender);
        editor.apply();
    }

    public synchronized void setLastListenedRadio(int lastListenedRadioId) {
        editor.remove("last_listened_radio");
        editor.putInt("last_listened_radio", lastListenedRadioId);
        editor.apply();
    }

    public synchronized void setLastName(String lastName) {
        editor.putString("last_name", lastName);
        editor.apply();
    }

    public synchronized void setListeningQuality(int quality) {
        editor.remove("quality");
        editor.putInt("quality", quality);
        editor.apply();
    }

    public synchronized void setMailNrj(boolean mailNrj) {
        editor.putBoolean("mail_nrj", mailNrj);
        editor.apply();
    }

    public synchronized void setMailPartners(boolean mailPartners) {
        editor.putBoolean("mail_partners", mailPartners);
        editor.apply();
    }

    public synchronized void setMarketing(int capping) {
        editor.putInt("marketing_capping", capping);
        editor.apply();
    }

    /**
     * Serializes each mixtape to JSON with the same date format getMixtapes reads, and joins them
     * into one string. Once this runs, the key holds a String, so getMixtapes takes its new-form
     * branch from then on.
     */
    public synchronized void setMixtapes(ArrayList<Mixtape> mixtapes) {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();

        String[] strings = new String[mixtapes.size()];
        for (int index = 0; index < mixtapes.size(); index++) {
            strings[index] = gson.toJson(mixtapes.get(index));
        }
        editor.putString("mixtapes", TextUtils.join("\u201a\u2017\u201a", strings)).apply();
    }

    /**
     * Stores the JSON text of the prediction; a null prediction throws.
     */
    public synchronized void setNuggAddPrediction(JSONObject prediction) {
        editor.remove("nugg_ad_prediction");
        editor.putString("nugg_ad_prediction", prediction.toString());
        editor.apply();
    }

    public synchronized void setPhone(String phone) {
        editor.putString("phone", phone);
        editor.apply();
    }

    public void setPushWebLink(String link) {
        prefs.edit().putString("PushWeb", link).apply();
    }

    public synchronized void setReadPodcastList(ArrayList<String> episodes) {
        Set<String> set = new HashSet<>();
        for (String podcast : episodes) set.add(podcast);
        editor.putStringSet("readed_podcasts", set);
        editor.apply();
    }

    /**
     * Adds value to the current count instead of replacing it; for example, a count of 3 with
     * value -1 becomes 2. setReadPodcastNumberByValue stores an absolute count.
     */
    public synchronized void setReadPodcastNumber(Integer podcastId, Integer value) {
        String id = String.valueOf(podcastId);
        Log.d("PODCAST_Read", String.valueOf(getPodcastReadedNumber(podcastId)));
        editor.putInt("readed_podcasts_" + id, getPodcastReadedNumber(podcastId) + value);
        Log.d("PODCAST_Read -" + id, String.valueOf(getPodcastReadedNumber(podcastId)));
        editor.apply();
    }

    public synchronized void setReadPodcastNumberByValue(Integer podcastId, Integer value) {
        String id = String.valueOf(podcastId);
        editor.putInt("readed_podcasts_" + id, value);
        editor.apply();
    }

    public synchronized void setRegistrationID(String registrationID) {
        editor.remove("registrationId");
        editor.putString("registrationId", registrationID);
        editor.apply();
    }

    public synchronized void setRepeating(int repeating) {
        editor.remove("alarmRepeating");
        editor.putInt("alarmRepeating", repeating);
        editor.apply();
    }

    /**
     * The map is stored as JSON and read back by getSegments as a HashMap of String to String.
     */
    public synchronized void setSegments(Map<String, Object> segments) throws JSONException {
        Gson gson = new Gson();
        String json = gson.toJson(segments);
        editor.putString("segments", json);
        editor.apply();
    }

    public synchronized void setStreet(String street) {
        editor.putString("street", street);
        editor.apply();
    }

    /**
     * Turning tips on also resets all five per-tip flags to false so each tip can be shown again.
     * Turning them off leaves the flags as they are.
     */
    public synchronized void setTips(boolean tips) {
        editor.remove("tips");
        editor.putBoolean("tips", tips);
        if (tips) {
            editor.putBoolean("wall_tip", false);
            editor.putBoolean("favorite_tip", false);
            editor.putBoolean("alarm_tip", false);
            editor.putBoolean("player_tip", false);
            editor.putBoolean("hd_tip", false);
        }
        editor.apply();
    }

    public synchronized void setToken(String token) {
        editor.putString("token", token);
        editor.apply();
    }

    public synchronized void setUid(String uid) {
        editor.putString("uid", uid);
        editor.apply();
    }

    public synchronized void setUpdateLastDate(long lastDate) {
        editor.putLong("update_last_date", lastDate);
        editor.apply();
    }

    public synchronized void setZipCode(String zipCode) {
        editor.putString("zip_code", zipCode);
        editor.apply();
    }

    public synchronized void subscribeLiveNotification(boolean isSubscribed) {
        editor.remove("live_notification");
        editor.putBoolean("live_notification", isSubscribed);
        editor.apply();
    }

    /**
     * Toggling is allowed only for a premium radio or a logged-in user. When it happens, a
     * FavoriteChangeEvent with the radio id is posted and true is returned; otherwise nothing
     * changes and false is returned.
     */
    public synchronized boolean toggleFavorite(WebRadios radio) {
        if (radio.isPremium() || isLoggedIn()) {

            if (isFavorite(radio))
                removeFavorite(radio);
            else
                addFavorite(radio);

            BaseApplication.Companion.getEventBus().post(new FavoriteChangeEvent(radio.getRadioId()));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Switches the episode between read and unread using its URL-based state; the counter and
     * model are updated by the called method.
     */
    public synchronized void toggleReadedPodcast(PodcastEpisode podcastEpisode) {
        if (isPodcastRead(podcastEpisode))
            removeReadedPodcast(podcastEpisode);
        else
            addReadedPodcast(podcastEpisode);
    }

    /**
     * Stores the current time plus 30 minutes in milliseconds; a call at 10:00 stores 10:30.
     */
    public synchronized void updateLastCapping() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, 30);

        editor.remove("last_capping");
        editor.putLong("last_capping", calendar.getTimeInMillis());
        editor.apply();
    }

    public synchronized void validateForm(boolean validate) {
        editor.remove("validate_form");
        editor.putBoolean("validate_form", validate);
        editor.apply();
    }
}
