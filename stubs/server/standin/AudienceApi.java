package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the audience server that analytics/ADBMobileService signals through the Adobe library
 * (src/main/assets/ADBMobileConfig.json names this server): GET /event?c_key=value&amp;... Each
 * signal is kept (in {@link #SIGNALS}, for tests), and the answer gives the visitor's uuid and the
 * segments (data/audience-segments.json) whose trait the signal carries, as "segs=id,id".
 */
public final class AudienceApi {

    /** The signals received, each as its decoded query parameters. */
    public static final List<Map<String, String>> SIGNALS = new CopyOnWriteArrayList<>();

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> signal = StandInServer.query(exchange);
        SIGNALS.add(signal);
        List<String> segments = new ArrayList<>();
        for (JsonElement e : StandInServer.data("audience-segments.json").getAsJsonArray()) {
            JsonObject segment = e.getAsJsonObject();
            if (segment.get("value").getAsString().equals(signal.get("c_" + segment.get("trait").getAsString()))) {
                segments.add(segment.get("id").getAsString());
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("uuid", signal.getOrDefault("d_uuid", Integer.toHexString(signal.hashCode())));
        JsonObject stuff = new JsonObject();
        stuff.addProperty("cn", "aam");
        stuff.addProperty("cv", "segs=" + String.join(",", segments));
        JsonArray stuffs = new JsonArray();
        if (!segments.isEmpty()) stuffs.add(stuff);
        answer.add("stuff", stuffs);
        StandInServer.sendJson(exchange, 200, answer);
    }

    private AudienceApi() {
    }
}
