package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the account API of the account module (fr/synonia/auth, network/api/AccountApi.kt),
 * in memory: {@code /api/<site id>/...}. Accounts belong to the group and are known on one or more
 * site ids; the seed accounts and each site's newsletters come from data/account-users.json, and
 * accounts created, merged, changed or deleted at run time live in memory until the server stops.
 * Every request needs {@code x-accept-version: 1.1}; the calls on the signed-in user need the
 * {@code x-auth-token} the user answers carry. Errors have the shape SafeCallAPIKt.kt parses:
 * {@code {code, message, errors:{field:[{message}]}}}. Also answers the brands document of
 * BrandsApi.kt ({@link #brands}) from data/account-brands.json.
 */
final class AccountApi {

    private static final String VERSION = "1.1";
    /** Writes null members too, so every key of APIUser and APIUserInfo is in the answers. */
    private static final Gson JSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern PATH = Pattern.compile("/api/(\\d{1,9})/(.*?)/?");
    private static final Set<String> PATHS = Set.of("users", "users/email-available", "users/user-site", "login",
            "login/reset-password", "subscriptions", "users/subscription", "users/userinfos", "users/email", "users/password");
    private static final String[] INFO_KEYS = {"first_name", "last_name", "birthday", "address", "postal_code", "city",
            "phone", "civility", "country_name"};
    /** The fields the edit-info screen requires (EditInfoViewModel.isInfoComplete), civility apart. */
    private static final String[] REQUIRED_INFOS = {"first_name", "last_name", "birthday", "postal_code", "city", "country_name"};
    private static final DateTimeFormatter BIRTHDAY = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);
    /** The date format of the app's Gson (ServiceBuilder.kt). */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** An account of the group. */
    private static final class Account {
        int id;
        String email;
        String password;
        String passwordRequestedAt;
        JsonObject infos;
        final Set<Integer> sites = new TreeSet<>();
        /** Ids of the newsletters subscribed to (the ids are unique over all sites). */
        final Set<Integer> subscribed = new HashSet<>();
        /** The api_token of each site the account was signed in on. */
        final Map<Integer, String> tokens = new HashMap<>();
    }

    private static List<Account> accounts;
    private static Map<Integer, JsonArray> newsletters;
    private static int nextId;

    static void handle(HttpExchange exchange) throws IOException {
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        if (!m.matches()) {
            fail(exchange, 404, "Unknown site id.");
            return;
        }
        int site = Integer.parseInt(m.group(1));
        String path = m.group(2);
        if (!VERSION.equals(exchange.getRequestHeaders().getFirst("x-accept-version"))) {
            fail(exchange, 406, "The x-accept-version header must be " + VERSION + ".");
            return;
        }
        synchronized (AccountApi.class) {
            load();
            switch (exchange.getRequestMethod() + " " + path) {
                case "POST users/email-available": emailAvailable(exchange, site); break;
                case "POST login": login(exchange, site); break;
                case "POST users": createUser(exchange, site); break;
                case "POST users/user-site": mergeUser(exchange, site); break;
                case "POST login/reset-password": resetPassword(exchange); break;
                case "GET subscriptions": ok(exchange, siteNewsletters(site)); break;
                case "GET users": withUser(exchange, site, a -> ok(exchange, user(a, site))); break;
                case "GET users/subscription": withUser(exchange, site, a -> ok(exchange, userSubscriptions(a, site))); break;
                case "PATCH users/subscription": withUser(exchange, site, a -> setSubscriptions(exchange, site, a)); break;
                case "PUT users/userinfos": withUser(exchange, site, a -> setInfos(exchange, a)); break;
                case "PATCH users/email": withUser(exchange, site, a -> setEmail(exchange, site, a)); break;
                case "PATCH users/password": withUser(exchange, site, a -> setPassword(exchange, site, a)); break;
                case "DELETE users": withUser(exchange, site, a -> deleteUser(exchange, site, a)); break;
                default:
                    if (PATHS.contains(path)) fail(exchange, 405, exchange.getRequestMethod() + " is not allowed on " + path + ".");
                    else fail(exchange, 404, "No such account API path: " + path);
            }
        }
    }

    /** The brands document of BrandsApi.kt: the group's brands less the asking app's one. */
    static void brands(HttpExchange exchange) throws IOException {
        String pack = StandInServer.query(exchange).get("package");
        if (pack == null || pack.isEmpty()) {
            fail(exchange, 400, "The package parameter is required.");
            return;
        }
        JsonArray list = new JsonArray();
        boolean known = false;
        for (JsonElement e : StandInServer.data("account-brands.json").getAsJsonObject().getAsJsonArray("brands")) {
            JsonObject brand = e.getAsJsonObject();
            if (brand.getAsJsonArray("packages").contains(new JsonPrimitive(pack))) {
                known = true;
                continue;
            }
            JsonObject out = new JsonObject();
            out.addProperty("name", brand.get("name").getAsString());
            out.addProperty("icon", StandInServer.host + "/media/img/brands/" + brand.get("name").getAsString() + ".png");
            list.add(out);
        }
        if (!known) {
            fail(exchange, 404, "Unknown package: " + pack);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("listbrandaccount", list);
        ok(exchange, answer);
    }

    // ----- the endpoints -----

    /** 200 = free; 400 = already on this site; 409 = known on another site (the app then offers the merge). */
    private static void emailAvailable(HttpExchange exchange, int site) throws IOException {
        String email = StandInServer.form(exchange).get("email");
        JsonObject errors = new JsonObject();
        checkEmail(errors, email);
        if (errors.size() > 0) {
            invalid(exchange, errors);
            return;
        }
        Account a = find(email);
        if (a == null) ok(exchange, message(200, "The email " + email + " is available."));
        else if (a.sites.contains(site)) fail(exchange, 400, "An account with this email already exists on this site.");
        else fail(exchange, 409, "An account with this email already exists on another brand of the group.");
    }

    private static void login(HttpExchange exchange, int site) throws IOException {
        Map<String, String> form = StandInServer.form(exchange);
        String email = form.get("email");
        String password = form.get("password");
        JsonObject errors = new JsonObject();
        if (blank(email)) addError(errors, "email", "This value should not be blank.");
        if (blank(password)) addError(errors, "password", "This value should not be blank.");
        if (errors.size() > 0) {
            invalid(exchange, errors);
            return;
        }
        Account a = find(email);
        if (a == null || !a.password.equals(password)) fail(exchange, 401, "Invalid credentials.");
        else if (!a.sites.contains(site)) fail(exchange, 409, "This account belongs to another brand of the group: join it to this site first.");
        else ok(exchange, user(a, site));
    }

    private static void createUser(HttpExchange exchange, int site) throws IOException {
        JsonObject body = jsonBody(exchange);
        if (body == null || !hasOrigins(exchange, body)) return;
        JsonObject param = body.has("user") && body.get("user").isJsonObject() ? body.getAsJsonObject("user") : new JsonObject();
        String email = str(param, "email");
        String password = str(param, "password");
        JsonObject errors = new JsonObject();
        checkEmail(errors, email);
        checkPassword(errors, password);
        Account a = blank(email) ? null : find(email);
        if (a != null && a.sites.contains(site)) addError(errors, "email", "This value is already used.");
        if (errors.size() > 0) {
            JsonObject nested = new JsonObject();
            nested.add("user", errors);
            invalid(exchange, nested);
            return;
        }
        if (a != null) {
            fail(exchange, 409, "An account with this email already exists on another brand of the group: join it to this site instead.");
            return;
        }
        a = new Account();
        a.id = nextId++;
        a.email = email.trim();
        a.password = password;
        a.infos = infos(new JsonObject());
        a.sites.add(site);
        accounts.add(a);
        ok(exchange, user(a, site));
    }

    /** An account known on another site joins this one (users/user-site). */
    private static void mergeUser(HttpExchange exchange, int site) throws IOException {
        JsonObject body = jsonBody(exchange);
        if (body == null || !hasOrigins(exchange, body)) return;
        String email = str(body, "email");
        String password = str(body, "password");
        JsonObject errors = new JsonObject();
        checkEmail(errors, email);
        if (blank(password)) addError(errors, "password", "This value should not be blank.");
        if (errors.size() > 0) {
            invalid(exchange, errors);
            return;
        }
        Account a = find(email);
        if (a == null) fail(exchange, 404, "No account of the group has this email.");
        else if (!a.password.equals(password)) fail(exchange, 401, "Invalid credentials.");
        else if (a.sites.contains(site)) fail(exchange, 400, "This account already belongs to this site: log in instead.");
        else {
            a.sites.add(site);
            ok(exchange, user(a, site));
        }
    }

    /** Any account of the group may ask (the merge screen links to it too). */
    private static void resetPassword(HttpExchange exchange) throws IOException {
        String email = StandInServer.form(exchange).get("email");
        JsonObject errors = new JsonObject();
        checkEmail(errors, email);
        if (errors.size() > 0) {
            invalid(exchange, errors);
            return;
        }
        Account a = find(email);
        if (a == null) {
            fail(exchange, 404, "No account of the group has this email.");
            return;
        }
        a.passwordRequestedAt = ZonedDateTime.now(ZoneOffset.UTC).format(TIME);
        ok(exchange, message(200, "An email to reset the password has been sent to " + a.email + "."));
    }

    private static void setSubscriptions(HttpExchange exchange, int site, Account a) throws IOException {
        JsonObject body = jsonBody(exchange);
        if (body == null) return;
        if (!body.has("subscriptions") || !body.get("subscriptions").isJsonArray()) {
            fail(exchange, 400, "The body needs a subscriptions array.");
            return;
        }
        Set<Integer> offered = new HashSet<>();
        for (JsonElement s : siteNewsletters(site)) offered.add(s.getAsJsonObject().get("id").getAsInt());
        Map<Integer, Boolean> changes = new HashMap<>();
        for (JsonElement e : body.getAsJsonArray("subscriptions")) {
            JsonObject s = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            Integer id = integer(s, "id");
            if (id == null || !offered.contains(id) || !s.has("subscribed") || !s.get("subscribed").isJsonPrimitive()
                    || !s.get("subscribed").getAsJsonPrimitive().isBoolean()) {
                fail(exchange, 400, "Not a subscription of site " + site + ": " + e);
                return;
            }
            changes.put(id, s.get("subscribed").getAsBoolean());
        }
        changes.forEach((id, on) -> {
            if (on) a.subscribed.add(id);
            else a.subscribed.remove(id);
        });
        ok(exchange, userSubscriptions(a, site));
    }

    private static void setInfos(HttpExchange exchange, Account a) throws IOException {
        JsonObject body = jsonBody(exchange);
        if (body == null) return;
        JsonObject infos = infos(body);
        JsonObject errors = new JsonObject();
        for (String key : REQUIRED_INFOS) {
            if (blank(str(infos, key))) addError(errors, key, "This value should not be blank.");
        }
        int civility = infos.get("civility").getAsInt();
        if (civility != 1 && civility != 2) addError(errors, "civility", "Choose a civility.");
        String birthday = str(infos, "birthday");
        if (!blank(birthday)) {
            try {
                if (LocalDate.parse(birthday, BIRTHDAY).plusYears(15).isAfter(LocalDate.now())) {
                    addError(errors, "birthday", "You must be at least 15 years old.");
                }
            } catch (DateTimeParseException e) {
                addError(errors, "birthday", "This value is not a valid date (dd/MM/yyyy).");
            }
        }
        if (errors.size() > 0) {
            invalid(exchange, errors);
            return;
        }
        a.infos = infos;
        ok(exchange, a.infos);
    }

    private static void setEmail(HttpExchange exchange, int site, Account a) throws IOException {
        JsonObject body = jsonBody(exchange);
        if (body == null) return;
        String email = str(body, "email");
        JsonObject errors = new JsonObject();
        checkEmail(errors, email);
        Account other = errors.size() > 0 ? null : find(email);
        if (other != null && other != a) addError(errors, "email", "This value is already used.");
        if (errors.size() > 0) {
            invalid(exchange, errors);
            return;
        }
        a.email = email.trim();
        ok(exchange, user(a, site));
    }

    private static void setPassword(HttpExchange exchange, int site, Account a) throws IOException {
        String password = StandInServer.form(exchange).get("plain_password");
        JsonObject errors = new JsonObject();
        checkPassword(errors, password);
        if (errors.size() > 0) {
            invalid(exchange, errors);
            return;
        }
        a.password = password;
        a.passwordRequestedAt = null;
        ok(exchange, user(a, site));
    }

    /** Takes the account off this site; an account on no site any more is gone. */
    private static void deleteUser(HttpExchange exchange, int site, Account a) throws IOException {
        a.sites.remove(site);
        a.tokens.remove(site);
        for (JsonElement s : siteNewsletters(site)) a.subscribed.remove(s.getAsJsonObject().get("id").getAsInt());
        if (a.sites.isEmpty()) accounts.remove(a);
        ok(exchange, message(200, "The account " + a.email + " has been deleted from site " + site + "."));
    }

    // ----- accounts -----

    private interface UserCall {
        void run(Account a) throws IOException;
    }

    /** Runs the call with the account of the x-auth-token on this site, or answers 401. */
    private static void withUser(HttpExchange exchange, int site, UserCall call) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("x-auth-token");
        for (Account a : accounts) {
            if (token != null && token.equals(a.tokens.get(site))) {
                call.run(a);
                return;
            }
        }
        fail(exchange, 401, token == null ? "The x-auth-token header is missing." : "Invalid API token.");
    }

    private static Account find(String email) {
        for (Account a : accounts) {
            if (a.email.equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    /** The APIUser of the account on this site; signs it in there (api_token) if it wasn't yet. */
    private static JsonObject user(Account a, int site) {
        JsonObject u = new JsonObject();
        u.addProperty("id", a.id);
        u.addProperty("username", a.email);
        u.addProperty("email", a.email);
        u.addProperty("email_crypt", sha256(a.email.toLowerCase()));
        u.addProperty("enabled", true);
        u.add("salt", JsonNull.INSTANCE);
        u.add("password", JsonNull.INSTANCE);
        u.add("confirmation_token", JsonNull.INSTANCE);
        u.addProperty("password_requested_at", a.passwordRequestedAt);
        u.addProperty("api_token", a.tokens.computeIfAbsent(site, s -> randomToken()));
        u.add("infos", a.infos.deepCopy());
        u.add("user_subscriptions", userSubscriptions(a, site));
        return u;
    }

    /** Every newsletter the site offers, each with whether the account is subscribed. */
    private static JsonArray userSubscriptions(Account a, int site) {
        JsonArray out = new JsonArray();
        for (JsonElement s : siteNewsletters(site)) {
            JsonObject us = new JsonObject();
            us.add("subscription", s.deepCopy());
            us.addProperty("subscribed", a.subscribed.contains(s.getAsJsonObject().get("id").getAsInt()));
            out.add(us);
        }
        return out;
    }

    /** The active newsletters of the site (none for a site id the data doesn't know). */
    private static JsonArray siteNewsletters(int site) {
        JsonArray out = new JsonArray();
        for (JsonElement s : newsletters.getOrDefault(site, new JsonArray())) {
            if (s.getAsJsonObject().get("is_active").getAsBoolean()) out.add(s.deepCopy());
        }
        return out;
    }

    /** An APIUserInfo with every key, read from the given object (strings, civility a number, 0 if none). */
    private static JsonObject infos(JsonObject in) {
        JsonObject out = new JsonObject();
        for (String key : INFO_KEYS) {
            if (key.equals("civility")) {
                Integer civility = integer(in, key);
                out.addProperty(key, civility == null ? 0 : civility);
            } else {
                out.addProperty(key, str(in, key));
            }
        }
        return out;
    }

    private static void load() {
        if (accounts != null) return;
        JsonObject data = StandInServer.data("account-users.json").getAsJsonObject();
        newsletters = new HashMap<>();
        data.getAsJsonObject("subscriptions").entrySet()
                .forEach(e -> newsletters.put(Integer.valueOf(e.getKey()), e.getValue().getAsJsonArray()));
        accounts = new ArrayList<>();
        nextId = 1;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.id = o.get("id").getAsInt();
            a.email = o.get("email").getAsString();
            a.password = o.get("password").getAsString();
            a.infos = infos(o.getAsJsonObject("infos"));
            o.getAsJsonArray("sites").forEach(s -> a.sites.add(s.getAsInt()));
            o.getAsJsonArray("subscribed").forEach(s -> a.subscribed.add(s.getAsInt()));
            accounts.add(a);
            nextId = Math.max(nextId, a.id + 1);
        }
    }

    // ----- requests and answers -----

    /** The JSON object body, or null once a 400 has been answered. */
    private static JsonObject jsonBody(HttpExchange exchange) throws IOException {
        try {
            JsonElement body = JsonParser.parseString(StandInServer.body(exchange));
            if (body.isJsonObject()) return body.getAsJsonObject();
        } catch (JsonSyntaxException e) {
            // answered below
        }
        fail(exchange, 400, "The body must be a JSON object.");
        return null;
    }

    private static boolean hasOrigins(HttpExchange exchange, JsonObject body) throws IOException {
        if (!blank(str(body, "support_insc_origin")) && !blank(str(body, "opportunity_insc_origin"))) return true;
        fail(exchange, 400, "support_insc_origin and opportunity_insc_origin are required.");
        return false;
    }

    private static void checkEmail(JsonObject errors, String email) {
        if (blank(email)) addError(errors, "email", "This value should not be blank.");
        else if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) addError(errors, "email", "This value is not a valid email address.");
    }

    private static void checkPassword(JsonObject errors, String password) {
        if (blank(password)) addError(errors, "password", "This value should not be blank.");
        else if (password.length() < 6) addError(errors, "password", "This value is too short. It should have 6 characters or more.");
    }

    private static void addError(JsonObject errors, String field, String message) {
        if (!errors.has(field)) errors.add(field, new JsonArray());
        JsonObject m = new JsonObject();
        m.addProperty("message", message);
        errors.getAsJsonArray(field).add(m);
    }

    private static void invalid(HttpExchange exchange, JsonObject errors) throws IOException {
        JsonObject body = message(400, "Validation Failed");
        body.add("errors", errors);
        send(exchange, 400, body);
    }

    /** An error without field errors: the app shows its message (and reads its code). */
    private static void fail(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject body = message(status, message);
        body.add("errors", new JsonObject());
        send(exchange, status, body);
    }

    private static JsonObject message(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        return body;
    }

    private static void ok(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, body);
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        StandInServer.send(exchange, status, "application/json; charset=utf-8", JSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static Integer integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) return null;
        double d = e.getAsDouble();
        return d == Math.rint(d) ? (int) d : null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String randomToken() {
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    private static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02x", b));
        return out.toString();
    }

    private AccountApi() {
    }
}
