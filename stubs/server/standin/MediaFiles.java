package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the media servers behind the app's URLs: audio files (podcast episodes, mixtapes,
 * jingles) from data/audio, a video clip, placeholder pictures drawn per path, the live streams
 * (the live.mp3 loop without end, with shoutcast ICY metadata telling {@link ContentApi#nowPlaying}), the
 * content API's get_mixtape list from data/mixtapes.json and the mixtape zips built from it:
 * <ul>
 * <li>{@code /media/audio/<name>.mp3}: data/audio/&lt;name&gt;.mp3, else 404</li>
 * <li>{@code /media/video/<name>.mp4}: the one clip data/media-clip.mp4</li>
 * <li>{@code /media/img/<path>.png|.jpg}: a disc or a square on a light background, colour and shape
 *     from the path</li>
 * <li>{@code /media/live/<radio>/[next<n>/]<aac64|mp3_128|aac_hd>}: audio at its bitrate until the
 *     client stops reading, n songs ahead on next&lt;n&gt;; with {@code Icy-MetaData: 1}, a metadata
 *     block after every {@link #METAINT} bytes</li>
 * <li>{@code /media/mixtapes/<id>.zip}: info.json, the audio and covers/&lt;n&gt;.png</li>
 * </ul>
 */
final class MediaFiles {

    /** Audio bytes between two ICY metadata blocks: two seconds of live.mp3 (32 kbit/s). */
    static final int METAINT = 8000;
    static final int PICTURE_SIZE = 200;

    private static final String NAME = "([A-Za-z0-9_-]+)";
    private static final Pattern AUDIO = Pattern.compile("/media/audio/" + NAME + "\\.mp3");
    private static final Pattern VIDEO = Pattern.compile("/media/video/" + NAME + "\\.mp4");
    private static final Pattern IMAGE = Pattern.compile("/media/img/.+\\.(png|jpg)");
    private static final Pattern LIVE = Pattern.compile("/media/live/(\\d{1,9})/(?:next(\\d{1,2})/)?(aac64|mp3_128|aac_hd)");
    private static final Pattern MIXTAPE = Pattern.compile("/media/mixtapes/" + NAME + "\\.zip");
    /** Mixtapes.date as the app parses it (utils/DateUtils.mixtapesParseDateFormat). */
    private static final DateTimeFormatter LIST_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneId.of("Europe/Paris"));
    /** Mixtape.date as the app's Gson parses it (rest/ServiceBuilder). */
    private static final DateTimeFormatter ITEM_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneId.of("UTC"));

    static {
        System.setProperty("java.awt.headless", "true");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher m;
        if ((m = AUDIO.matcher(path)).matches() && exists("audio/" + m.group(1) + ".mp3")) {
            StandInServer.send(exchange, 200, "audio/mpeg", StandInServer.dataBytes("audio/" + m.group(1) + ".mp3"));
        } else if (VIDEO.matcher(path).matches()) {
            StandInServer.send(exchange, 200, "video/mp4", StandInServer.dataBytes("media-clip.mp4"));
        } else if ((m = IMAGE.matcher(path)).matches()) {
            boolean png = m.group(1).equals("png");
            StandInServer.send(exchange, 200, png ? "image/png" : "image/jpeg", picture(path, png ? "png" : "jpg"));
        } else if ((m = LIVE.matcher(path)).matches()) {
            live(exchange, Integer.parseInt(m.group(1)), m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
        } else if ((m = MIXTAPE.matcher(path)).matches() && mixtape(m.group(1)) != null) {
            StandInServer.send(exchange, 200, "application/zip", zip(mixtape(m.group(1))));
        } else {
            StandInServer.sendJson(exchange, 404, StandInServer.error(404, "no such media: " + path));
        }
    }

    private static boolean exists(String name) {
        return StandInServer.class.getResource("data/" + name) != null;
    }

    // ----- pictures -----

    /** A disc or a square in a colour taken from the path, on a light background. */
    static byte[] picture(String path, String format) throws IOException {
        int h = path.hashCode();
        h = (h ^ (h >>> 16)) * 0x85ebca6b;
        h = (h ^ (h >>> 13)) * 0xc2b2ae35;
        h ^= h >>> 16;
        BufferedImage image = new BufferedImage(PICTURE_SIZE, PICTURE_SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF4F1EC));
        g.fillRect(0, 0, PICTURE_SIZE, PICTURE_SIZE);
        g.setColor(Color.getHSBColor((h & 0xFFFF) / 65536f, 0.5f + ((h >>> 16) & 0x7F) / 254f, 0.85f));
        int margin = PICTURE_SIZE / 6;
        if ((h & 0x800000) == 0) {
            g.fillOval(margin, margin, PICTURE_SIZE - 2 * margin, PICTURE_SIZE - 2 * margin);
        } else {
            g.fillRect(margin, margin, PICTURE_SIZE - 2 * margin, PICTURE_SIZE - 2 * margin);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    // ----- live streams -----

    /**
     * The live.mp3 loop, sent at its bitrate for as long as the client reads (each {@link #METAINT}
     * bytes when due, the first at once). With the request header Icy-MetaData: 1, each
     * {@link #METAINT} audio bytes are followed by a length byte L and L*16 bytes of
     * "StreamTitle='artist - title';" padded with zeros, for the song playing as they are sent
     * ({@link StandInServer#now}; L = 0 while it stays the same).
     */
    private static void live(HttpExchange exchange, int radioId, int slot) throws IOException {
        if (ContentApi.nowPlaying(radioId, slot, StandInServer.now()) == null) {
            StandInServer.sendJson(exchange, 404, StandInServer.error(404, "unknown radio " + radioId));
            return;
        }
        byte[] loop = StandInServer.dataBytes("audio/live.mp3");
        int bytesPerSecond = kbps(loop) * 125;
        String flag = exchange.getRequestHeaders().getFirst("Icy-MetaData");
        boolean icy = flag != null && flag.trim().equals("1");
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-br", String.valueOf(kbps(loop)));
        if (icy) exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        exchange.sendResponseHeaders(200, 0);
        long start = System.currentTimeMillis();
        byte[] audio = new byte[METAINT];
        String last = null;
        try (OutputStream out = exchange.getResponseBody()) {
            for (long pos = 0; ; pos += METAINT) {
                for (int i = 0; i < METAINT; i++) audio[i] = loop[(int) ((pos + i) % loop.length)];
                Thread.sleep(Math.max(0, start + pos * 1000 / bytesPerSecond - System.currentTimeMillis()));
                out.write(audio);
                if (icy) {
                    JsonObject song = ContentApi.nowPlaying(radioId, slot, StandInServer.now());
                    String title = song.get("art").getAsString() + " - " + song.get("tit").getAsString();
                    byte[] meta = title.equals(last) ? new byte[0] : ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                    int blocks = Math.min((meta.length + 15) / 16, 255);
                    out.write(blocks);
                    out.write(Arrays.copyOf(meta, blocks * 16));
                    last = title;
                }
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the client stopped reading
        }
    }

    /** The bitrate in kbit/s of an MP3's first frame (MPEG-1 or 2/2.5 layer III). */
    static int kbps(byte[] mp3) {
        int[] mpeg1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] mpeg2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        return (((mp3[1] >> 3) & 3) == 3 ? mpeg1 : mpeg2)[(mp3[2] >> 4) & 15];
    }

    // ----- mixtapes -----

    /**
     * act=get_mixtape: {date, mixtapes:[{id_wr, title, picture, playlist_package, duration, date,
     * dmp}]} of data/mixtapes.json for id_radio and the language; date is the latest release.
     */
    static void mixtapes(HttpExchange exchange, String lang, Map<String, String> query) throws IOException {
        String radio = query.getOrDefault("id_radio", "");
        boolean knownLang = false;
        boolean knownRadio = false;
        JsonArray list = new JsonArray();
        Instant latest = null;
        for (JsonElement e : StandInServer.data("mixtapes.json").getAsJsonArray()) {
            JsonObject data = e.getAsJsonObject();
            boolean sameLang = data.get("lang").getAsString().equals(lang);
            boolean sameRadio = data.get("id_radio").getAsString().equals(radio);
            knownLang |= sameLang;
            knownRadio |= sameRadio;
            if (!sameLang || !sameRadio) continue;
            String id = data.get("id").getAsString();
            Instant release = Instant.parse(data.get("release").getAsString());
            latest = latest == null || release.isAfter(latest) ? release : latest;
            JsonObject mixtape = new JsonObject();
            mixtape.addProperty("id", id);
            mixtape.add("id_wr", data.get("id_wr"));
            mixtape.add("title", data.get("title"));
            mixtape.addProperty("picture", StandInServer.host + "/media/img/mixtapes/" + id + ".png");
            mixtape.addProperty("playlist_package", StandInServer.host + "/media/mixtapes/" + id + ".zip");
            byte[] audio = StandInServer.dataBytes("audio/" + data.get("audio").getAsString() + ".mp3");
            mixtape.addProperty("duration", Math.round(audio.length / (kbps(audio) * 125.0)));
            mixtape.addProperty("date", ITEM_DATE.format(release));
            mixtape.add("dmp", data.get("dmp"));
            list.add(mixtape);
        }
        if (!knownLang || !knownRadio) {
            StandInServer.sendJson(exchange, 404, StandInServer.error(404, "no mixtapes for language " + lang + " and id_radio " + radio));
            return;
        }
        JsonObject answer = new JsonObject();
        if (latest != null) answer.addProperty("date", LIST_DATE.format(latest));
        answer.add("mixtapes", list);
        StandInServer.sendJson(exchange, 200, answer);
    }

    private static JsonObject mixtape(String id) {
        for (JsonElement e : StandInServer.data("mixtapes.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * The zip the app unpacks into its mixtape folder (services/MixtapeDownloaderAsynctask):
     * info.json {audio, playlist:[{cover, artist, title, time_start}]} with paths relative to
     * that folder, the audio file, and covers/&lt;n&gt;.png (the pictures of
     * /media/img/mixtapes/&lt;id&gt;/&lt;n&gt;.png).
     */
    private static byte[] zip(JsonObject data) throws IOException {
        String id = data.get("id").getAsString();
        String audio = data.get("audio").getAsString() + ".mp3";
        JsonArray playlist = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("playlist")) {
            JsonObject song = new JsonObject();
            song.addProperty("cover", "covers/" + (playlist.size() + 1) + ".png");
            for (String key : new String[] {"artist", "title", "time_start"}) song.add(key, e.getAsJsonObject().get(key));
            playlist.add(song);
        }
        JsonObject info = new JsonObject();
        info.addProperty("audio", audio);
        info.add("playlist", playlist);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("info.json"));
            zip.write(StandInServer.GSON.toJson(info).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(audio));
            zip.write(StandInServer.dataBytes("audio/" + audio));
            for (int n = 1; n <= playlist.size(); n++) {
                zip.putNextEntry(new ZipEntry("covers/" + n + ".png"));
                zip.write(picture("/media/img/mixtapes/" + id + "/" + n + ".png", "png"));
            }
        }
        return bytes.toByteArray();
    }

    private MediaFiles() {
    }
}
