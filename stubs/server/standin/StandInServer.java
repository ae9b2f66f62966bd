package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to, which can't be had here: the content API, podcasts,
 * update and video documents, media files and the account API, all on 127.0.0.1:{@link #PORT}.
 * Each answer is computed from the request and the data files in standin/data. It runs on the
 * test class path only: the app never links to it.
 * Start: {@code mvn -q test-compile exec:java@stand-in-server} (see the README), or
 * {@link #start(int)} from a test.
 */
public final class StandInServer {

    /** The one port every base URL of the app points at (src/main/res/values/urls.xml). */
    public static final int PORT = 8947;
    /** This server's address, as the data files' {host} and the links in answers name it. */
    static volatile String host = "http://127.0.0.1:" + PORT;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer running;
    private static volatile long clockOffset;

    /** Starts the server once per JVM (later calls return the running one). */
    public static synchronized HttpServer start(int port) throws IOException {
        if (running != null) return running;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::route);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        host = "http://127.0.0.1:" + port;
        running = server;
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("stand-in server on " + host);
    }

    private static void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/wr_api/")) {
                ContentApi.handle(exchange);
            } else if (path.matches("/api/\\d+/.*")) {
                AccountApi.handle(exchange);
            } else if (path.startsWith("/api/") || path.startsWith("/videos/")) {
                DocumentsApi.handle(exchange);
            } else if (path.startsWith("/media/")) {
                MediaFiles.handle(exchange);
            } else if (path.equals("/event")) {
                AudienceApi.handle(exchange);
            } else {
                sendJson(exchange, 404, error(404, "no such path: " + path));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, error(500, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /** The clock of the songs on the radios (ContentApi, the live streams): the system's, or set by {@link #setClock}. */
    static long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Sets the clock of the songs to epochMillis, going on from there. */
    public static void setClock(long epochMillis) {
        clockOffset = epochMillis - System.currentTimeMillis();
    }

    // ----- helpers shared by the handlers -----

    /** The query string's parameters (decoded; a key without value maps to ""). */
    static Map<String, String> query(HttpExchange exchange) {
        return parseForm(exchange.getRequestURI().getRawQuery());
    }

    /** The request body as form fields (application/x-www-form-urlencoded). */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        return parseForm(body(exchange));
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    static JsonElement error(int code, String message) {
        return JsonParser.parseString(GSON.toJson(Map.of("code", code, "message", message)));
    }

    static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        String json = body instanceof JsonElement ? GSON.toJson((JsonElement) body) : GSON.toJson(body);
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A data file of standin/data, with {host} replaced by this server's address. */
    static String dataText(String name) {
        return new String(dataBytes(name), StandardCharsets.UTF_8).replace("{host}", host);
    }

    static JsonElement data(String name) {
        return JsonParser.parseString(dataText(name));
    }

    static byte[] dataBytes(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream("data/" + name)) {
            if (in == null) throw new IllegalArgumentException("no data file " + name);
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private StandInServer() {
    }
}
