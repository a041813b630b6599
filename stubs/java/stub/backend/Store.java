// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

/**
 * The in-memory state of one run: a working copy of the seed (customers, catalogue, content,
 * flags) plus sessions, processes, flex-mode payments and the outbox of codes and mails the
 * backend would have sent. Handlers run under this object's lock.
 */
final class Store {
    static final String SEED = "/stub/backend/seed.json";

    /** One login: access token, refresh token and nonce. */
    static final class Session {
        final String msisdn;
        String token;
        String refresh;
        String nonce;
        long expiresAt;
        boolean ended;

        Session(String msisdn) {
            this.msisdn = msisdn;
        }

        boolean expired() {
            return System.currentTimeMillis() >= expiresAt;
        }

        boolean usable() {
            return !ended && !expired();
        }
    }

    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private JsonObject db;
    private final Map<String, Session> byToken = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    final Map<String, JsonObject> processes = new HashMap<>();
    final Map<String, JsonObject> flexmodes = new HashMap<>();
    final Map<String, JsonObject> anonymousPermissions = new HashMap<>();
    final List<JsonObject> outbox = new ArrayList<>();
    final List<JsonObject> events = new ArrayList<>();
    private long sequence;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream(SEED)) {
            if (in == null) throw new IllegalStateException("seed " + SEED + " is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        reset();
    }

    synchronized void reset() {
        db = seed.deepCopy();
        byToken.clear();
        byRefresh.clear();
        processes.clear();
        flexmodes.clear();
        anonymousPermissions.clear();
        outbox.clear();
        events.clear();
        sequence = 0;
    }

    JsonObject settings() { return Json.child(db, "settings"); }
    JsonObject flags() { return Json.child(db, "flags"); }
    JsonObject content() { return Json.child(db, "content"); }
    JsonObject catalogue() { return Json.child(db, "catalogue"); }
    JsonArray customers() { return Json.list(db, "customers"); }

    boolean flag(String name) {
        return Json.bool(flags(), name);
    }

    synchronized void setFlag(String name, boolean on) {
        flags().addProperty(name, on);
    }

    JsonObject customer(String msisdn) {
        String n = normalize(msisdn);
        for (JsonObject c : Json.objects(customers())) {
            if (normalize(Json.str(c.getAsJsonObject("customer"), "msisdn")).equals(n)) return c;
        }
        return null;
    }

    JsonObject tariff(String id) { return Json.find(Json.list(catalogue(), "tariffs"), "id", id); }
    JsonObject option(String id) { return Json.find(Json.list(catalogue(), "options"), "id", id); }
    JsonObject promotion(String id) { return Json.find(Json.list(catalogue(), "promotions"), "id", id); }

    /** Any catalogue item (tariff, option, promotion) by id. */
    JsonObject item(String id) {
        JsonObject o = tariff(id);
        if (o == null) o = option(id);
        if (o == null) o = promotion(id);
        return o;
    }

    // --- sessions ---

    Session session(String token) {
        return byToken.get(token);
    }

    Session sessionByRefresh(String refresh) {
        return byRefresh.get(refresh);
    }

    Session openSession(String msisdn) {
        Session s = new Session(normalize(msisdn));
        issue(s);
        return s;
    }

    /** Gives the session a new access token, refresh token and nonce; the old ones stop working. */
    void issue(Session s) {
        if (s.token != null) byToken.remove(s.token);
        if (s.refresh != null) byRefresh.remove(s.refresh);
        s.token = hex(24);
        s.refresh = hex(24);
        s.nonce = hex(8);
        s.expiresAt = System.currentTimeMillis() + 1000L * Json.num(settings(), "token_ttl_seconds");
        byToken.put(s.token, s);
        byRefresh.put(s.refresh, s);
    }

    void close(Session s) {
        byToken.remove(s.token);
        byRefresh.remove(s.refresh);
    }

    /** Ends every session of one customer, e.g. after a password reset. */
    void closeAll(String msisdn) {
        for (Session s : new ArrayList<>(byToken.values())) if (s.msisdn.equals(normalize(msisdn))) close(s);
    }

    /** Access tokens stop working (401); refresh tokens stay valid. */
    synchronized void expireTokens() {
        byToken.values().forEach(s -> s.expiresAt = 0);
    }

    /** Sessions are marked as ended: requests answer 406 and refresh is refused. */
    synchronized void endSessions() {
        byToken.values().forEach(s -> s.ended = true);
    }

    // --- ids ---

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    String nextId(String prefix) {
        return prefix + "-" + (++sequence) + "-" + hex(3);
    }

    int randomInt(int bound) {
        return random.nextInt(bound);
    }

    /** Digits only, national form: "+49 151 2345" and "00491512345" both give "01512345". */
    static String normalize(String msisdn) {
        String d = msisdn == null ? "" : msisdn.replaceAll("\\D", "");
        if (d.startsWith("0049")) d = "0" + d.substring(4);
        else if (d.startsWith("49") && d.length() > 10) d = "0" + d.substring(2);
        return d;
    }
}
