package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's document servers (rest/MTSAPI.java): the podcast lists and episode
 * documents (mts_podcast_base_url), the update settings, their push-data POST and the
 * navigation-app groups (nrj_base_update_url), the videos (nrj_videos_url, with video_end_url
 * "fr/4/videos.json") and the live video of the content API's act=get_video_replay.
 * Data: standin/data/docs-*.json, keyed by language and radio id (or radio name, or version type);
 * every date is computed from the clock.
 */
final class DocumentsApi {

    /** PodcastEpisodesListActivity and PodcastEpisodesListFragment parse this. */
    private static final DateTimeFormatter EPISODE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** DateUtils.liveDateFormat, and the form field last_open (UpdateUtils.getNow()). */
    private static final DateTimeFormatter LIVE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final Pattern PODCASTS = Pattern.compile("/api/([^/]+)/([^/]+)/api_allprograms\\.json");
    private static final Pattern GEO_PODCASTS = Pattern.compile("/api/([^/]+)/([^/]+)/apidl_(-?\\d{1,9})\\.json");
    /** A programme's document: episodes_<id> as the list links it, apifd_<id> as a push link's card builds it (DeepLinkManager). */
    private static final Pattern EPISODES = Pattern.compile("/api/([^/]+)/([^/]+)/(?:episodes|apifd)_(\\d{1,9})\\.json");
    private static final Pattern UPDATE = Pattern.compile("/api/([^/]+)/([^/]+)/version_manager_([^/]+)\\.json");
    private static final Pattern PUSH = Pattern.compile("/api/([^/]+)/([^/]+)/push_([^/]+)");
    private static final Pattern WAZE = Pattern.compile("/api/fr/synonia/waze_([^/]+)\\.json");
    private static final Pattern VIDEOS = Pattern.compile("/videos/api/([^/]+)/([^/]+)/videos(?:_(\\d{1,9}))?\\.json");

    /**
     * The fields UpdateUtils.SendPushData posts. Retrofit would skip a null String, but PushConfig
     * (Kotlin, non-null) never holds one, so all are sent; these four may be empty.
     */
    private static final Set<String> PUSH_FIELDS = Set.of("device_tokenid", "app_id", "app_version",
            "device_auth_geoloc", "device_auth_notif", "device_brand", "device_city", "device_connection",
            "device_country", "device_gps_lat", "device_gps_lon", "device_lang", "device_model",
            "device_os_version_name", "device_os_version_number", "last_open");
    private static final Set<String> PUSH_MAY_BE_EMPTY = Set.of("device_tokenid", "device_city",
            "device_country", "device_connection");

    /** An unknown language, radio, id or version type: answered 404. */
    private static final class Missing extends RuntimeException {
        Missing(String message) {
            super(message, null, false, false);
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = StandInServer.query(exchange);
        Matcher m;
        try {
            if ((m = PUSH.matcher(path)).matches()) {
                if (!method.equals("POST")) {
                    StandInServer.sendJson(exchange, 405, StandInServer.error(405, "POST only"));
                } else {
                    push(exchange, m.group(1), m.group(2), m.group(3));
                }
                return;
            }
            if (!method.equals("GET")) {
                StandInServer.sendJson(exchange, 405, StandInServer.error(405, "GET only"));
            } else if (query.containsKey("ver") && !query.get("ver").matches("\\d+")) {
                StandInServer.sendJson(exchange, 400, StandInServer.error(400, "bad ver: " + query.get("ver")));
            } else if ((m = PODCASTS.matcher(path)).matches()) {
                podcasts(exchange, m.group(1), m.group(2));
            } else if ((m = GEO_PODCASTS.matcher(path)).matches()) {
                geoPodcasts(exchange, m.group(1), m.group(2), Integer.parseInt(m.group(3)));
            } else if ((m = EPISODES.matcher(path)).matches()) {
                episodes(exchange, m.group(1), m.group(2), Integer.parseInt(m.group(3)));
            } else if ((m = UPDATE.matcher(path)).matches()) {
                JsonObject doc = child(child(child(StandInServer.data("docs-updates.json").getAsJsonObject(),
                        m.group(1), "language"), m.group(2), "radio name"), m.group(3), "version type").deepCopy();
                doc.getAsJsonObject("push").addProperty("url_push", StandInServer.host + "/api/" + m.group(1)
                        + "/" + m.group(2) + "/push_" + m.group(3));
                StandInServer.sendJson(exchange, 200, doc);
            } else if ((m = WAZE.matcher(path)).matches()) {
                JsonElement groups = StandInServer.data("docs-waze.json").getAsJsonObject().get(m.group(1));
                if (groups == null) throw new Missing("unknown version type: " + m.group(1));
                StandInServer.sendJson(exchange, 200, groups);
            } else if ((m = VIDEOS.matcher(path)).matches()) {
                videos(exchange, m.group(1), m.group(2), m.group(3));
            } else {
                StandInServer.sendJson(exchange, 404, StandInServer.error(404, "no such document: " + path));
            }
        } catch (Missing e) {
            StandInServer.sendJson(exchange, 404, StandInServer.error(404, e.getMessage()));
        }
    }

    /** MTSAPI.getLiveVideo, routed here by ContentApi: the radio's live event, on air now. */
    static void liveVideos(HttpExchange exchange, String lang, Map<String, String> query) throws IOException {
        String radio = query.get("id_radio");
        if (radio == null || radio.isEmpty()) {
            StandInServer.sendJson(exchange, 400, StandInServer.error(400, "id_radio missing"));
            return;
        }
        JsonObject live;
        try {
            live = child(child(StandInServer.data("docs-live.json").getAsJsonObject(), lang, "language"),
                    radio, "radio id").deepCopy();
        } catch (Missing e) {
            StandInServer.sendJson(exchange, 404, StandInServer.error(404, e.getMessage()));
            return;
        }
        // The app parses these in the device's time zone, which may differ from ours by up to
        // 14 hours: started a day ago, ends in a day, so the live is on air wherever it runs.
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        live.addProperty("promo_date_start", LIVE_DATE.format(now.minusDays(3)));
        live.addProperty("date_start", LIVE_DATE.format(now.minusDays(1)));
        live.addProperty("date_end", LIVE_DATE.format(now.plusDays(1)));
        JsonObject out = new JsonObject();
        JsonArray videos = new JsonArray();
        videos.add(live);
        out.add("videos", videos);
        StandInServer.sendJson(exchange, 200, out);
    }

    // ----- podcasts -----

    private static JsonObject radioPodcasts(String lang, String radio) {
        return child(child(StandInServer.data("docs-podcasts.json").getAsJsonObject(), lang, "language"),
                radio, "radio id");
    }

    /** Podcasts: the programs, the highlighted ones (banner and id) and the geoloc module. */
    private static void podcasts(HttpExchange exchange, String lang, String radio) throws IOException {
        JsonObject data = radioPodcasts(lang, radio);
        JsonArray podcasts = new JsonArray();
        JsonArray highlighted = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("podcasts")) {
            JsonObject p = e.getAsJsonObject();
            podcasts.add(podcast(p, lang, radio));
            if (p.get("highlighted").getAsBoolean()) {
                JsonObject item = new JsonObject();
                item.add("banner", p.get("banner"));
                item.add("id", p.get("id"));
                highlighted.add(item);
            }
        }
        JsonObject out = new JsonObject();
        out.add("podcasts", podcasts);
        out.add("geoloc_module", data.get("geoloc_module"));
        out.add("podcasts_highlighted", highlighted);
        StandInServer.sendJson(exchange, 200, out);
    }

    /** getGeoPodcasts: the podcasts of one station (the premium radio or a regional one). */
    private static void geoPodcasts(HttpExchange exchange, String lang, String radio, int station) throws IOException {
        JsonArray podcasts = new JsonArray();
        for (JsonElement e : radioPodcasts(lang, radio).getAsJsonArray("regional")) {
            if (e.getAsJsonObject().get("station").getAsInt() == station) {
                podcasts.add(podcast(e.getAsJsonObject(), lang, radio));
            }
        }
        if (podcasts.size() == 0) throw new Missing("unknown premium id: " + station);
        JsonObject out = new JsonObject();
        out.add("podcasts", podcasts);
        StandInServer.sendJson(exchange, 200, out);
    }

    /** models/Podcast.java: the data's podcast without the episode data, with its count and link. */
    private static JsonObject podcast(JsonObject p, String lang, String radio) {
        JsonObject out = p.deepCopy();
        for (String key : new String[]{"station", "highlighted", "filter", "every_days", "dmp", "episodes"}) {
            out.remove(key);
        }
        out.addProperty("items", p.getAsJsonArray("episodes").size());
        out.addProperty("json_link", StandInServer.host + "/api/" + lang + "/" + radio + "/episodes_"
                + p.get("id").getAsInt() + ".json");
        return out;
    }

    /** EpisodesResponse: one day per episode, the newest now, the others every_days apart. */
    private static void episodes(HttpExchange exchange, String lang, String radio, int id) throws IOException {
        JsonObject data = radioPodcasts(lang, radio);
        JsonObject p = null;
        for (String list : new String[]{"podcasts", "regional"}) {
            for (JsonElement e : data.getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) p = e.getAsJsonObject();
            }
        }
        if (p == null) throw new Missing("unknown podcast id: " + id);
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        int every = p.get("every_days").getAsInt();
        JsonArray days = new JsonArray();
        JsonArray episodes = p.getAsJsonArray("episodes");
        for (int i = 0; i < episodes.size(); i++) {
            JsonObject e = episodes.get(i).getAsJsonObject();
            String file = e.get("file").getAsString();
            JsonObject episode = new JsonObject();
            episode.add("duration", e.get("duration"));
            // the episode's own URL (episodes share the audio files): the app marks an episode read by its URL
            episode.addProperty("file_podcast", StandInServer.host + "/media/audio/" + file + ".mp3?episode=" + e.get("id").getAsInt());
            episode.addProperty("integral", true);
            episode.add("podcast_id", e.get("id"));
            episode.add("podcast_title", e.get("title"));
            episode.addProperty("podcast_thumbnail", StandInServer.host + "/media/img/podcasts/" + file + ".png");
            episode.add("dmp", p.get("dmp"));
            JsonArray files = new JsonArray();
            files.add(episode);
            LocalDateTime published = now.minusDays((long) i * every);
            JsonObject day = new JsonObject();
            day.add("podcast_list_file", files);
            day.addProperty("program_date", published.toLocalDate().toString());
            day.addProperty("publication_date", EPISODE_DATE.format(published));
            day.addProperty("program_file", true);
            day.add("program_id", p.get("id"));
            day.add("program_title", p.get("title"));
            day.add("title", p.get("title"));
            days.add(day);
        }
        JsonObject out = new JsonObject();
        out.add("podcast_per_days", days);
        out.add("filter", p.get("filter"));
        StandInServer.sendJson(exchange, 200, out);
    }

    // ----- videos -----

    /** getVideos (".../videos.json": {list}) and getVideoById (".../videos_<id>.json": one Video). */
    private static void videos(HttpExchange exchange, String lang, String radio, String id) throws IOException {
        JsonElement list = child(StandInServer.data("docs-videos.json").getAsJsonObject(), lang, "language").get(radio);
        if (list == null) throw new Missing("unknown radio id: " + radio);
        if (id == null) {
            JsonObject out = new JsonObject();
            out.add("list", list);
            StandInServer.sendJson(exchange, 200, out);
            return;
        }
        for (JsonElement v : list.getAsJsonArray()) {
            if (v.getAsJsonObject().get("id").getAsString().equals(String.valueOf(Integer.parseInt(id)))) {
                StandInServer.sendJson(exchange, 200, v);
                return;
            }
        }
        throw new Missing("unknown video id: " + id);
    }

    // ----- push data -----

    /** SendPushData: checks the form UpdateUtils posts and answers a JSON string (Call<String>). */
    private static void push(HttpExchange exchange, String lang, String radio, String versionType) throws IOException {
        JsonObject push = child(child(child(StandInServer.data("docs-updates.json").getAsJsonObject(),
                lang, "language"), radio, "radio name"), versionType, "version type").getAsJsonObject("push");
        if (!push.get("is_enable").getAsBoolean()) throw new Missing("push disabled for " + versionType);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("application/x-www-form-urlencoded")) {
            StandInServer.sendJson(exchange, 415, StandInServer.error(415, "form expected, got " + type));
            return;
        }
        Map<String, String> form = StandInServer.form(exchange);
        String bad = null;
        for (String key : form.keySet()) {
            if (!PUSH_FIELDS.contains(key)) bad = "unknown field " + key;
        }
        for (String key : PUSH_FIELDS) {
            if (!form.containsKey(key)) bad = "missing " + key;
            else if (form.get(key).isEmpty() && !PUSH_MAY_BE_EMPTY.contains(key)) bad = "empty " + key;
        }
        if (bad == null) bad = checkPushValues(form);
        if (bad != null) {
            StandInServer.sendJson(exchange, 400, StandInServer.error(400, bad));
            return;
        }
        StandInServer.sendJson(exchange, 200, "ok");
    }

    private static String checkPushValues(Map<String, String> form) {
        for (String key : new String[]{"device_auth_geoloc", "device_auth_notif"}) {
            if (!form.get(key).matches("true|false")) return key + " is not true|false";
        }
        if (!form.get("app_version").matches("\\d+(\\.\\d+)*")) return "bad app_version";
        try {
            double lat = Double.parseDouble(form.get("device_gps_lat"));
            double lon = Double.parseDouble(form.get("device_gps_lon"));
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) return "gps out of range";
            LIVE_DATE.parse(form.get("last_open"));
        } catch (NumberFormatException e) {
            return "gps is not a number";
        } catch (DateTimeParseException e) {
            return "last_open is not yyyy-MM-dd HH:mm:ss";
        }
        return null;
    }

    private static JsonObject child(JsonObject parent, String key, String what) {
        JsonElement e = parent.get(key);
        if (e == null || !e.isJsonObject()) throw new Missing("unknown " + what + ": " + key);
        return e.getAsJsonObject();
    }

    private DocumentsApi() {
    }
}
