/*
 * Builds the list of playable stream addresses for a radio station and returns the one at a
 * requested position, moving down the list on each retry. getUrlForRadio is the entry point: it
 * checks connectivity, then buildPlayingItems collects candidates in priority order and stores
 * them on the WebRadios object. Each candidate goes through addAdParamsToUrl, which adds the
 * origin, listener, consent and location parameters before the OblenoSDK decoration. Values are
 * read from the BaseApplication companion and the SharedUtils singleton at call time.
 * addStatToPodcastUrl separately fills in missing odstat tracking parameters on podcast links.
 */
package fr.synonia.nrj.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import com.obleno.sdk.OblenoSDK;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.PlayingItem;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.player.NRJPlayer;

import java.util.ArrayList;

public class SettingsUtils {

    /**
     * Returns "" for a null url. Otherwise it starts from the origin-tagged url and appends each
     * optional parameter only when its source value is present. The awParams argument fills
     * aw_0_1st.station, while the local awParam comes from the stored segment string.
     * appendQueryParameter adds a value rather than replacing one, so a url that already carries
     * user_id ends up with two.
     */
    private static String addAdParamsToUrl(String url, String awParams) {
        if (url != null) {
            Uri parsingUri = Uri.parse(addOrginToUrl(url));
            Uri.Builder newUriBuilder = parsingUri.buildUpon();

            String id = SharedUtils.getInstance(BaseApplication.Companion.getContext()).getUid();
            if(!TextUtils.isEmpty(id)) {
                newUriBuilder.appendQueryParameter("user_id", id);
            }

            String awParam = SharedUtils.getInstance(BaseApplication.Companion.getContext()).getObleNoSegmentsString();
            if(awParam != null) {
                newUriBuilder.appendQueryParameter("awparams", awParam);
            }

            if (BaseApplication.Companion.getAdvertisingID() != null) {
                newUriBuilder.appendQueryParameter("listenerid",BaseApplication.Companion.getAdvertisingID());
            }
            if(awParams != null) {
                newUriBuilder.appendQueryParameter("aw_0_1st.station", awParams);
            }
            String consentString = BaseApplication.getConsentString();
            if(consentString != null && !consentString.isEmpty()) {
                newUriBuilder.appendQueryParameter("aw_0_req.userConsent", consentString);
            }
            // A value of -1 means that coordinate is unknown, and both must be known. For example,
            // latitude 48.85 with longitude -1 appends neither lat nor lon.
            if(BaseApplication.Companion.getLatitude() != -1 && BaseApplication.Companion.getLongitude() != -1) {
                newUriBuilder
                        .appendQueryParameter("lat", String.valueOf(BaseApplication.Companion.getLatitude()))
                        .appendQueryParameter("lon",  String.valueOf(BaseApplication.Companion.getLongitude()));
            }


            String finalUrl = newUriBuilder.build().toString();

            // Decoration runs last, so the SDK receives the url with every parameter already
            // attached.
            return OblenoSDK.decorateURL(finalUrl);
        }
        return "";
    }

    /**
     * Adds origine only when the url lacks it, so an existing value such as origine=web is kept.
     * With mts_radio_id "1" a bare url gets origine=app_nrj_android; an unmapped id appends an
     * empty value.
     */
    public static String addOrginToUrl(String url) {
        if (url != null) {
            Uri parsingUri = Uri.parse(url);
            Uri.Builder newUriBuilder = parsingUri.buildUpon();

            String origine = parsingUri.getQueryParameter("origine");
            if(origine ==null) {
                newUriBuilder.appendQueryParameter("origine", getRadioNameByIdForWebRRadiosUrl());
            }

            String finalUrl = newUriBuilder.build().toString();
            return finalUrl;
        }

        return "";
    }

    /**
     * Each parameter is added only if the url does not already have it, so passing an
     * already-tagged link through again changes nothing. Returns "" for a null url.
     */
    public static String addStatToPodcastUrl(String url) {
        if (url != null) {
            Uri parsingUri = Uri.parse(url);
            Uri.Builder newUriBuilder = parsingUri.buildUpon();
            String odStat1 = parsingUri.getQueryParameter("odstat1");
            if(odStat1 == null) {
                newUriBuilder.appendQueryParameter("odstat1", "intern");
            }
            String odStat2 = parsingUri.getQueryParameter("odstat2");
            if(odStat2 == null) {
                newUriBuilder.appendQueryParameter("odstat2", "application");
            }
            String odStat3 = parsingUri.getQueryParameter("odstat3");
            if(odStat3 == null) {
                String mtsName =  BaseApplication.Companion.getContext().getString(R.string.mts_radio_id);
                // odstat3 joins the short app name to the url_path_lang string. For radio id "1"
                // that is "app_nrj" followed by the language path.
                newUriBuilder.appendQueryParameter("odstat3", getAppNameForRadioId(mtsName)+BaseApplication.Companion.getContext().getString(R.string.url_path_lang));
            }
            String odStat4 = parsingUri.getQueryParameter("odstat4");
            if(odStat4 == null) {
                newUriBuilder.appendQueryParameter("odstat4", "android_7.0.1");
            }
            String origine = parsingUri.getQueryParameter("origine");
            if(origine == null) {
                newUriBuilder.appendQueryParameter("origine", getRadioNameByIdForWebRRadiosUrl());
            }
            String consentString = BaseApplication.getConsentString();
            // Consent is added only when it is non-empty and not already present on the link.
            if(consentString != null && !consentString.isEmpty()) {
                String param = parsingUri.getQueryParameter("aw_0_req.userConsent");
                if(param == null) {
                    newUriBuilder.appendQueryParameter("aw_0_req.userConsent", consentString);
                }
            }

            String finalUrl = newUriBuilder.build().toString();
            return finalUrl;
        }
        return "";
    }

    /**
     * Any id other than "1" to "4" maps to "", so odstat3 then holds only the language suffix.
     */
    private static String getAppNameForRadioId(String id) {
        switch(id) {
            case "1":
                return "app_nrj";
            case "2":
                return "app_cherie";
            case "3":
                return "app_rire";
            case "4":
                return "app_nosta";
            default:
                return "";
        }
    }

    /**
     * The list order is the fallback order that trackPos walks through. maxLimit is the position
     * the caller wants to play. Returns null when that position falls past the end of the list.
     */
    private static ArrayList<PlayingItem> buildPlayingItems(WebRadios webRadios, Integer index, int maxLimit) {
        ArrayList<PlayingItem> urls = new ArrayList<>();
        ConnectivityManager cm =
                (ConnectivityManager) BaseApplication.Companion.getContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // High quality comes from the user's listening-quality setting and gates only the two HD
        // entries below.
        boolean highQuality =  SharedUtils.getInstance(BaseApplication.Companion.getContext()).getListeningQuality() == SharedUtils.HIGH;

        // AAC and MP3 "next" urls are interleaved starting at index. For example, with index 1,
        // three AAC urls and two MP3 urls, the list begins AAC[1], MP3[1], AAC[2]. A null index
        // skips this step.
        if(index != null) {
            for (int i = index; i < webRadios.getNextAACURLs().size(); i++) {
                PlayingItem itemUrl = new PlayingItem();
                itemUrl.setIsHD(false);
                itemUrl.setUrl(addAdParamsToUrl((String) webRadios.getNextAACURLs().get(i), webRadios.getAwparams()));
                itemUrl.setMimeType("audio/aac");
                urls.add(itemUrl);

                if (i < webRadios.getNextMP3URLs().size()) {
                    PlayingItem mp3ItemUrl = new PlayingItem();
                    mp3ItemUrl.setIsHD(false);
                    mp3ItemUrl.setUrl(addAdParamsToUrl((String) webRadios.getNextMP3URLs().get(i), webRadios.getAwparams()));
                    mp3ItemUrl.setMimeType("audio/mpeg");
                    urls.add(mp3ItemUrl);
                }
            }
        }



        if (highQuality  && !TextUtils.isEmpty(webRadios.getGeoUrlHdAac())) {
            PlayingItem itemUrl = new PlayingItem();
            itemUrl.setIsHD(true);
            itemUrl.setUrl(addAdParamsToUrl(webRadios.getGeoUrlHdAac(), webRadios.getAwparams()));
            itemUrl.setMimeType("audio/aac");
            urls.add(itemUrl);
        }

        if (highQuality  && !TextUtils.isEmpty(webRadios.getUrlHdAac())) {
            PlayingItem itemUrl = new PlayingItem();
            itemUrl.setIsHD(true);
            itemUrl.setUrl(addAdParamsToUrl(webRadios.getUrlHdAac(), webRadios.getAwparams()));
            itemUrl.setMimeType("audio/aac");
            urls.add(itemUrl);
        }

        // Non-HD entries never call setIsHD, so they keep whatever default PlayingItem has.
        if (!TextUtils.isEmpty(webRadios.getGeoUrl64kAac())) {
            PlayingItem itemUrl = new PlayingItem();
            itemUrl.setUrl(addAdParamsToUrl(webRadios.getGeoUrl64kAac(), webRadios.getAwparams()));
            itemUrl.setMimeType("audio/aac");
            urls.add(itemUrl);
        }

        if (!TextUtils.isEmpty(webRadios.getGeoUrl128kMp3())) {
            PlayingItem itemUrl = new PlayingItem();
            itemUrl.setUrl(addAdParamsToUrl(webRadios.getGeoUrl128kMp3(), webRadios.getAwparams()));
            itemUrl.setMimeType("audio/mpeg");
            urls.add(itemUrl);
        }

        if (!TextUtils.isEmpty(webRadios.getUrl64kAac())) {
            PlayingItem itemUrl = new PlayingItem();
            itemUrl.setUrl(addAdParamsToUrl(webRadios.getUrl64kAac(), webRadios.getAwparams()));
            itemUrl.setMimeType("audio/aac");
            urls.add(itemUrl);
        }

        if (!TextUtils.isEmpty(webRadios.getUrl128kMp3())) {
            PlayingItem itemUrl = new PlayingItem();
            itemUrl.setUrl(addAdParamsToUrl(webRadios.getUrl128kMp3(), webRadios.getAwparams()));
            itemUrl.setMimeType("audio/mpeg");
            urls.add(itemUrl);
        }

        // The list is stored on webRadios before the limit check, so it is kept even when null is
        // returned.
        webRadios.setUrls(urls);

        // For example, with 3 items, trackPos 3 returns null and trackPos 2 returns the list. This
        // keeps urls.get(trackPos) in getUrlForRadio within range.
        if(maxLimit >= urls.size()) {
            return null;
        }
        return urls;
    }

    /**
     * Same id mapping as getAppNameForRadioId, but with the _android names used for the origine
     * parameter. An unknown id yields "".
     */
    public  static String getRadioNameByIdForWebRRadiosUrl() {
        String mts_radio_name = "";
        String mts_id =  BaseApplication.Companion.getContext().getString(R.string.mts_radio_id);
        switch (mts_id) {
            case "1":
                mts_radio_name = "app_nrj_android";
                break;
            case "2":
                mts_radio_name = "app_cheriefm_android";
                break;
            case "3":
                mts_radio_name = "app_rire_android";
                break;
            case "4":
                mts_radio_name = "app_nostalgie_android";
                break;
        }
        return mts_radio_name;
    }

    /**
     * trackPos 0 skips the network check, so the first attempt is always built. When a later
     * position is requested while offline, the player is stopped unless its state is 1, and null
     * is returned.
     */
    public static PlayingItem getUrlForRadio(WebRadios webRadios, Integer initialTrackPos, int trackPos) {
        // check network
        if(trackPos != 0 && !NetworkUtils.isConnected()) {
            if(NRJPlayer.getInstance().getPlayingState() != 1) {
                NRJPlayer.getInstance().stop();
            }
            return null;
        }

        ArrayList<PlayingItem> urls = buildPlayingItems(webRadios, initialTrackPos, trackPos);
        // When the requested position is past the list and a premium item exists, a non-premium
        // station switches playback to that item and a premium station stops. Without a premium
        // item, execution continues and null is returned below.
        if(urls == null && BaseApplication.getPremium() != null) {
            if(!webRadios.isPremium()) {
                NRJPlayer.getInstance().play(BaseApplication.getPremium());
            } else {
                NRJPlayer.getInstance().stop();
            }
            return null;
        }

        if(webRadios.getUrls() == null) {
            webRadios.setUrls(urls);
        }
        // The item at trackPos is returned directly, relying on the size check in
        // buildPlayingItems.
        return (urls != null) ? urls.get(trackPos) : null;
    }
}
