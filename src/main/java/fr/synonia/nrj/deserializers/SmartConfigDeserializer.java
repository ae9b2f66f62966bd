/*
 * Maps a configuration object onto a SmartConfig. It reads siteID, a parameters block of timing
 * values, and six placement blocks (interstitial, interstitial_wall, banner_home, banner_freq,
 * banner_podcasts, banner_podcast). Each placement block is read as a pageID string plus a
 * formatID int. Every block is optional at the top level, and an absent block leaves the matching
 * SmartConfig fields at their defaults.
 */
package fr.synonia.nrj.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import fr.synonia.nrj.models.SmartConfig;

import java.lang.reflect.Type;

/**
 * Deserialize Json to SmartConfig object
 */
public class SmartConfigDeserializer implements JsonDeserializer<SmartConfig> {
    @Override
    public SmartConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        SmartConfig smartConfig = new SmartConfig();

        // Expects a JSON object; other element kinds fail this cast.
        JsonObject data = (JsonObject) json;

        if (data.has("siteID")) smartConfig.setSiteID(data.get("siteID").getAsInt());

        // Once parameters is present, timeout, banner_visible_time and banner_invisible_time must
        // all be there as numbers. A missing one makes get return null, the getAsInt call throws,
        // and the whole deserialization fails.
        if (data.has("parameters")) {
            smartConfig.setTimeout(data.get("parameters").getAsJsonObject().get("timeout").getAsInt());

            smartConfig.setBannerVisibleTime(data.get("parameters").getAsJsonObject().get("banner_visible_time").getAsInt());
            smartConfig.setBannerInvisibleTime(data.get("parameters").getAsJsonObject().get("banner_invisible_time").getAsInt());
        }

        // The placement blocks share one rule: a present block needs both pageID and formatID,
        // while a block whose key is absent is skipped without error.
        if (data.has("interstitial")) {
            smartConfig.setInterstitialPageID(data.get("interstitial").getAsJsonObject().get("pageID").getAsString());
            smartConfig.setInterstitialFormatID(data.get("interstitial").getAsJsonObject().get("formatID").getAsInt());
        }

        if (data.has("interstitial_wall")) {
            smartConfig.setInterstitialWallPageID(data.get("interstitial_wall").getAsJsonObject().get("pageID").getAsString());
            smartConfig.setInterstitialWallFormatID(data.get("interstitial_wall").getAsJsonObject().get("formatID").getAsInt());
        }

        if (data.has("banner_home")) {
            smartConfig.setBannerHomePageID(data.get("banner_home").getAsJsonObject().get("pageID").getAsString());
            smartConfig.setBannerHomeFormatID(data.get("banner_home").getAsJsonObject().get("formatID").getAsInt());
        }

        if (data.has("banner_freq")) {
            smartConfig.setBannerFreqPageID(data.get("banner_freq").getAsJsonObject().get("pageID").getAsString());
            smartConfig.setBannerFreqFormatID(data.get("banner_freq").getAsJsonObject().get("formatID").getAsInt());
        }

        if (data.has("banner_podcasts")) {
            smartConfig.setBannerPodcastsPageID(data.get("banner_podcasts").getAsJsonObject().get("pageID").getAsString());
            smartConfig.setBannerPodcastsFormatID(data.get("banner_podcasts").getAsJsonObject().get("formatID").getAsInt());
        }

        // banner_podcast and banner_podcasts are separate keys feeding separate setters, so each
        // must be spelled exactly.
        if (data.has("banner_podcast")) {
            smartConfig.setBannerPodcastPageID(data.get("banner_podcast").getAsJsonObject().get("pageID").getAsString());
            smartConfig.setBannerPodcastFormatID(data.get("banner_podcast").getAsJsonObject().get("formatID").getAsInt());
        }

        return smartConfig;
    }
}
