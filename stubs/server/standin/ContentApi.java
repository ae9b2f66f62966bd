package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the content API (the app's rest/MTSAPI on mts_base_url):
 * {@code /wr_api/live/{lang}?act=...&id_radio=...}. The answers are computed from data/content.json
 * (per app radio id: its languages, setup, radios with their songs, regional stations, frequencies,
 * moods, questionnaire and layout) and from the clock: each radio plays its songs in a loop that
 * started at {@link #EPOCH_MILLIS}.
 */
final class ContentApi {

    static final long EPOCH_MILLIS = 1767225600000L; // 2026-01-01T00:00:00Z
    private static final String[] QUALITIES = {"aac64", "mp3_128", "aac_hd"};
    private static final String[] QUALITY_KEYS = {"url_64k_aac", "url_128k_mp3", "url_hd_aac"};
    private static final int NEXT_SLOTS = 3;
    private static final int UPCOMING = 3;

    /** Questionnaire answers received, by device id. */
    static final Map<String, Map<String, String>> FORM_ANSWERS = new ConcurrentHashMap<>();

    static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> query = StandInServer.query(exchange);
        String act = query.getOrDefault("act", "");
        String lang = path.length == 4 && path[2].equals("live") ? path[3] : "";
        switch (act) {
            case "get_brand_accounts":
                AccountApi.brands(exchange);
                return;
            case "get_video_replay":
                DocumentsApi.liveVideos(exchange, lang, query);
                return;
            case "get_mixtape":
                MediaFiles.mixtapes(exchange, lang, query);
                return;
            case "get_plist":
            case "get_cur":
                playlist(exchange, act, lang, query);
                return;
            default:
        }
        // the app posts its questionnaire answers without id_radio: the app serving the language
        JsonObject app = act.equals("put_mobile_market_form") && !query.containsKey("id_radio") ? appServing(lang) : app(lang, query.get("id_radio"));
        if (app == null) {
            StandInServer.sendJson(exchange, 404, StandInServer.error(404, "unknown language or id_radio"));
            return;
        }
        switch (act) {
            case "get_mobile_layout":
                StandInServer.sendJson(exchange, 200, app.get("layout"));
                break;
            case "get_setup":
                StandInServer.sendJson(exchange, 200, setup(app));
                break;
            case "get_premium":
            case "get_pushgeoloc":
                JsonObject nearest = nearest(app.getAsJsonArray("regional"), query.get("lt"), query.get("lg"));
                if (nearest == null) {
                    StandInServer.sendJson(exchange, 400, StandInServer.error(400, "lt and lg are required"));
                } else if (act.equals("get_premium")) {
                    StandInServer.sendJson(exchange, 200, regional(app, nearest));
                } else {
                    String groups = app.get("push_groups").toString().replace("{region}", nearest.get("region").getAsString());
                    StandInServer.sendJson(exchange, 200, Map.of("groups", StandInServer.GSON.fromJson(groups, JsonArray.class)));
                }
                break;
            case "get_frequencies":
                JsonObject frequencies = new JsonObject();
                frequencies.add("frequencies", app.get("frequencies"));
                StandInServer.sendJson(exchange, 200, frequencies);
                break;
            case "get_mood":
                StandInServer.sendJson(exchange, 200, mood(app));
                break;
            case "get_mobile_market_form":
                StandInServer.sendJson(exchange, 200, app.get("form"));
                break;
            case "put_mobile_market_form":
                putForm(exchange, app, query);
                break;
            default:
                StandInServer.sendJson(exchange, 404, StandInServer.error(404, "unknown act " + act));
        }
    }

    /** The app radio id's data, when it serves that language. */
    private static JsonObject app(String lang, String idRadio) {
        JsonObject all = StandInServer.data("content.json").getAsJsonObject();
        if (idRadio == null || !all.has(idRadio)) return null;
        JsonObject app = all.getAsJsonObject(idRadio);
        for (JsonElement l : app.getAsJsonArray("languages")) {
            if (l.getAsString().equals(lang)) return app;
        }
        return null;
    }

    /** The first app radio id's data that serves that language. */
    private static JsonObject appServing(String lang) {
        for (String idRadio : StandInServer.data("content.json").getAsJsonObject().keySet()) {
            if (app(lang, idRadio) != null) return app(lang, idRadio);
        }
        return null;
    }

    /** The radios with their stream URLs, as the setup document gives them (songs left out). */
    private static JsonObject setup(JsonObject app) {
        JsonObject setup = app.getAsJsonObject("setup").deepCopy();
        JsonArray radios = new JsonArray();
        for (JsonElement e : app.getAsJsonArray("webradios")) {
            JsonObject radio = e.getAsJsonObject().deepCopy();
            radio.remove("songs");
            int id = radio.get("id").getAsInt();
            addStreams(radio, id);
            if (radio.get("has_next").getAsBoolean()) {
                JsonArray nextAac = new JsonArray();
                JsonArray nextMp3 = new JsonArray();
                for (int slot = 1; slot <= NEXT_SLOTS; slot++) {
                    nextAac.add(stream(id, "next" + slot + "/" + QUALITIES[0]));
                    nextMp3.add(stream(id, "next" + slot + "/" + QUALITIES[1]));
                }
                radio.add("next_url_aac", nextAac);
                radio.add("next_url_mp3", nextMp3);
            }
            radios.add(radio);
        }
        setup.add("webradios", radios);
        return setup;
    }

    private static void addStreams(JsonObject radio, int id) {
        for (int i = 0; i < QUALITIES.length; i++) {
            radio.addProperty(QUALITY_KEYS[i], stream(id, QUALITIES[i]));
        }
    }

    private static String stream(int id, String quality) {
        return StandInServer.host + "/media/live/" + id + "/" + quality;
    }

    /** The regional station nearest to (lt, lg), or null when either is missing or not a number. */
    private static JsonObject nearest(JsonArray regional, String lt, String lg) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(lt);
            lon = Double.parseDouble(lg);
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : regional) {
            JsonObject station = e.getAsJsonObject();
            double dLat = station.get("lat").getAsDouble() - lat;
            double dLon = (station.get("lon").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = station;
            }
        }
        return best;
    }

    /** A regional station as get_premium gives it: the premium radio with the region's id, claim and streams. */
    private static JsonObject regional(JsonObject app, JsonObject station) {
        JsonObject geo = radio(app, app.get("premium_id").getAsInt()).deepCopy();
        geo.remove("songs");
        for (Map.Entry<String, JsonElement> entry : station.entrySet()) {
            geo.add(entry.getKey(), entry.getValue());
        }
        geo.remove("lat");
        geo.remove("lon");
        addStreams(geo, station.get("id_wr").getAsInt());
        return geo;
    }

    private static JsonObject radio(JsonObject app, int id) {
        for (JsonElement e : app.getAsJsonArray("webradios")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The mood of the hour (Paris time). */
    private static JsonElement mood(JsonObject app) {
        int hour = ZonedDateTime.now(ZoneId.of("Europe/Paris")).getHour();
        for (JsonElement e : app.getAsJsonArray("moods")) {
            JsonObject mood = e.getAsJsonObject();
            if (hour >= mood.get("from_hour").getAsInt() && hour < mood.get("to_hour").getAsInt()) return mood;
        }
        return new JsonObject();
    }

    /** Keeps the answers of a device when every question of the form has one. */
    private static void putForm(HttpExchange exchange, JsonObject app, Map<String, String> query) throws IOException {
        Map<String, String> answers = StandInServer.form(exchange);
        String device = query.get("device_id");
        for (JsonElement q : app.getAsJsonObject("form").getAsJsonArray("questions")) {
            String param = q.getAsJsonObject().get("param").getAsString();
            if (answers.getOrDefault(param, "").isEmpty() || device == null || device.isEmpty()) {
                StandInServer.sendJson(exchange, 400, StandInServer.error(400, "missing " + (device == null ? "device_id" : param)));
                return;
            }
        }
        FORM_ANSWERS.put(device, answers);
        StandInServer.sendJson(exchange, 200, Map.of("status", "ok"));
    }

    // ----- what plays now -----

    /**
     * get_plist: the song playing now on radio id_wr (on a next slot, the song of its stream) and the
     * next ones. get_cur: the song playing now on each radio of the comma list id_wr. id_slot counts
     * as the app does: the n-th of next_url_* (the stream next&lt;n&gt;, n songs ahead) is slot
     * NEXT_SLOTS + 1 - n (NRJPlayer.getCurrentSlot), asked as one more (MetadatasWorker).
     */
    private static void playlist(HttpExchange exchange, String act, String lang, Map<String, String> query) throws IOException {
        long now = StandInServer.now();
        JsonObject playlist = new JsonObject();
        JsonArray items = new JsonArray();
        try {
            if (!"fr".equals(lang)) throw new IllegalArgumentException("unknown language");
            String[] ids = query.getOrDefault("id_wr", "").split(",");
            boolean current = act.equals("get_cur");
            int slot = current || query.get("id_slot") == null ? 0 : NEXT_SLOTS + 2 - Integer.parseInt(query.get("id_slot"));
            if (slot < 0 || slot > NEXT_SLOTS) throw new IllegalArgumentException("unknown id_slot");
            long updateTm = Long.MAX_VALUE;
            for (String id : ids) {
                int radioId = Integer.parseInt(id.trim());
                for (int i = 0; i < (current ? 1 : 1 + UPCOMING); i++) {
                    JsonObject item = song(radioId, slot, i, now);
                    if (item == null) throw new IllegalArgumentException("unknown radio " + radioId);
                    items.add(item);
                    if (i == 0) updateTm = Math.min(updateTm, item.get("ts").getAsLong() + item.get("t_dur").getAsLong());
                }
            }
            if (!current) playlist.addProperty("id_playlst", Integer.parseInt(ids[0].trim()));
            if (!current) playlist.add("react_url", reactUrl(Integer.parseInt(ids[0].trim())));
            playlist.addProperty("update_tm", updateTm);
        } catch (IllegalArgumentException e) {
            StandInServer.sendJson(exchange, 404, StandInServer.error(404, e.getMessage()));
            return;
        }
        playlist.add("itms", items);
        StandInServer.sendJson(exchange, 200, playlist);
    }

    /** The song playing at epochMillis on radioId (slot songs ahead), with art and tit; null for an unknown radio. */
    static JsonObject nowPlaying(int radioId, int slot, long epochMillis) {
        return song(radioId, slot, 0, epochMillis);
    }

    /**
     * The index-th song from the one playing at epochMillis, as a playlist item: id the index, ts
     * its start and t_ofs its start relative to epochMillis (seconds), t_dur its length.
     */
    private static JsonObject song(int radioId, int slot, int index, long epochMillis) {
        JsonArray songs = songs(radioId);
        if (songs == null) return null;
        long cycle = 0;
        for (JsonElement s : songs) cycle += s.getAsJsonObject().get("dur").getAsLong();
        // each radio starts its loop at its own point, and a next slot is slot songs ahead
        long elapsed = Math.floorMod((epochMillis - EPOCH_MILLIS) / 1000 + radioId * 37L, cycle);
        int i = 0;
        long start = epochMillis / 1000 - elapsed;
        while (true) {
            long duration = songs.get(i % songs.size()).getAsJsonObject().get("dur").getAsLong();
            if (start + duration > epochMillis / 1000) break;
            start += duration;
            i++;
        }
        for (int k = 0; k < slot + index; k++) {
            start += songs.get(i % songs.size()).getAsJsonObject().get("dur").getAsLong();
            i++;
        }
        JsonObject song = songs.get(i % songs.size()).getAsJsonObject();
        JsonObject item = new JsonObject();
        item.addProperty("id", index); // 0 the song playing now, then the next ones
        item.addProperty("sg", song.get("sg").getAsString());
        item.addProperty("art", song.get("art").getAsString());
        item.addProperty("tit", song.get("tit").getAsString());
        item.addProperty("cov", song.get("cov").getAsString());
        item.addProperty("itn", "");
        item.addProperty("t_ofs", start - epochMillis / 1000);
        item.addProperty("t_dur", song.get("dur").getAsLong());
        item.addProperty("ts", start);
        item.addProperty("id_plst", radioId);
        return item;
    }

    /** The songs of a radio of any app; a regional station plays its premium radio's songs. */
    /** The radio's react page (its react_url in content.json), or null. */
    private static JsonElement reactUrl(int radioId) {
        for (Map.Entry<String, JsonElement> entry : StandInServer.data("content.json").getAsJsonObject().entrySet()) {
            JsonObject radio = radio(entry.getValue().getAsJsonObject(), radioId);
            if (radio != null) return radio.get("react_url");
        }
        return null;
    }

    private static JsonArray songs(int radioId) {
        for (Map.Entry<String, JsonElement> entry : StandInServer.data("content.json").getAsJsonObject().entrySet()) {
            JsonObject app = entry.getValue().getAsJsonObject();
            JsonObject radio = radio(app, radioId);
            if (radio == null) {
                for (JsonElement r : app.getAsJsonArray("regional")) {
                    if (r.getAsJsonObject().get("id_wr").getAsInt() == radioId) radio = radio(app, app.get("premium_id").getAsInt());
                }
            }
            if (radio != null) return radio.getAsJsonArray("songs");
        }
        return null;
    }

    private ContentApi() {
    }
}
