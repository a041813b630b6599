// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;

import static stub.backend.Router.Auth.OPTIONAL;
import static stub.backend.Router.Auth.SESSION;

/**
 * Consents: marketing permissions (funnel-connect), GDPR consents per consent text and
 * channel, the aggregated ad/pass-data consent and the login inquiry.
 */
final class ConsentApi {
    private ConsentApi() {}

    static void register(Router r, Store store) {
        r.get("funnel-connect/info", OPTIONAL, c -> Reply.flat(permissions(store, c, "")));
        r.get("funnel-connect/info/{id}", OPTIONAL, c -> Reply.flat(permissions(store, c, c.param("id"))));
        r.post("funnel-connect/info", OPTIONAL, c -> {
            JsonObject p = record(store, c, c.form("identifier"));
            JsonObject perms = Json.child(c.body(), "permissions");
            if (perms.size() == 0) throw ApiError.field("permissions", "value_missing", "permissions are required");
            for (String k : List.of("LI-OM", "LI-OPT", "LI-NBA")) if (perms.has(k)) p.addProperty(k, Json.bool(perms, k));
            JsonObject notes = Json.child(c.body(), "notifications");
            for (String k : List.of("LI-OM", "LI-OPT", "LI-NBA")) if (notes.has(k)) Json.child(p, "notifications").addProperty(k, Json.bool(notes, k));
            p.addProperty("changed", Account.now());
            return Reply.flat(view(p));
        });

        r.get("msisdn/{m}/gdpr/consents", SESSION, c -> {
            JsonObject gdpr = Json.child(c.customer, "gdpr");
            JsonArray list = new JsonArray();
            for (JsonObject t : texts(store)) {
                String type = Json.str(t, "consent_type");
                JsonObject state = Json.child(gdpr, type);
                JsonArray channels = new JsonArray();
                JsonObject active = Json.child(state, "channels");
                for (String ch : Json.strings(t.getAsJsonArray("channels"))) {
                    channels.add(Json.obj("ad_channel_type", ch, "active", active.has(ch), "change_date", Json.str(active, ch, Json.str(state, "changed"))));
                }
                list.add(Json.obj("id", Json.str(t, "id"), "consent_type", type, "version", Json.str(t, "version"),
                        "hash", hash(Json.str(t, "text")), "text", Json.str(t, "text"), "config_type", Json.str(t, "config_type"),
                        "active", Json.bool(state, "active"), "channels", channels, "notes", new JsonObject()));
            }
            return Reply.wrappedList(list);
        });

        // The body lists every accepted consent; a consent left out is withdrawn when the form offers it
        // (channels or a flag), and kept when it does not (config type "none": a text with no box).
        r.post("msisdn/{m}/gdpr/consents", SESSION, c -> {
            Account.of(store, c).requireWrite("gdpr");
            JsonArray given = Json.list(c.body(), "channels");
            for (JsonObject g : Json.objects(given)) {
                JsonObject t = Json.find(Json.list(store.content(), "gdpr_texts"), "consent_type", Json.str(g, "consent_type"));
                if (t == null) throw ApiError.field("consent_type", "value_mismatch", "unknown consent type " + Json.str(g, "consent_type"));
                if (!hash(Json.str(t, "text")).equals(Json.str(g, "consent_hash"))) throw ApiError.field("consent_hash", "value_mismatch", "the consent text has changed");
                List<String> allowed = Json.strings(t.getAsJsonArray("channels"));
                for (String ch : Json.strings(Json.list(g, "channels"))) {
                    if (!allowed.contains(ch)) throw ApiError.field("channels", "value_mismatch", "unknown channel " + ch);
                }
            }
            for (JsonObject t : texts(store)) {
                String type = Json.str(t, "consent_type");
                JsonObject g = Json.find(given, "consent_type", type);
                if (g == null && "none".equals(Json.str(t, "config_type"))) continue;
                List<String> channels = g == null ? List.of() : Json.strings(Json.list(g, "channels"));
                boolean withChannels = "channels".equals(Json.str(t, "config_type"));
                setConsent(c.customer, type, g != null && (!withChannels || !channels.isEmpty()), withChannels ? channels : List.of());
            }
            return Reply.done();
        });

        r.get("msisdn/{m}/gdpr/consents/aggregated", SESSION, c -> Reply.flat(aggregated(store, c.customer)));
        r.get("msisdn/{m}/ad-consent", SESSION, c -> Reply.flat(aggregated(store, c.customer)));
        r.post("msisdn/{m}/gdpr/consents/aggregated", SESSION, c -> {
            Account.of(store, c).requireWrite("consents");
            JsonObject b = c.body();
            if (!b.has("ad_consent") && !b.has("pass_data")) throw ApiError.field("ad_consent", "value_missing", "ad_consent or pass_data is required");
            for (String[] pair : new String[][] {{"ad_consent", "ad_consent_text_hash", "BEW"}, {"pass_data", "pass_data_text_hash", "DAT"}}) {
                if (!b.has(pair[0])) continue;
                boolean yes = Json.bool(b, pair[0]);
                JsonObject t = Json.find(Json.list(store.content(), "gdpr_texts"), "consent_type", pair[2]);
                if (yes && (t == null || !hash(Json.str(t, "text")).equals(Json.str(b, pair[1])))) {
                    throw ApiError.field(pair[1], "value_mismatch", "the consent text has changed");
                }
                setConsent(c.customer, pair[2], yes, yes && t != null ? Json.strings(t.getAsJsonArray("channels")) : List.of());
            }
            return Reply.done();
        });
        r.post("msisdn/{m}/gdpr/consents/aggregated/inquiry", SESSION, c -> {
            Account a = Account.of(store, c);
            a.requireScope("mydata", "mydata:read", "mydata:write", "mydata:write:consents");
            if (Json.str(Json.child(c.body(), "context"), "type").isEmpty()) throw ApiError.field("context", "value_missing", "context.type is required");
            JsonObject gdpr = Json.child(c.customer, "gdpr");
            boolean blacklisted = Json.bool(Json.child(c.customer, "consents"), "blacklisted");
            return Reply.flat(Json.obj("inquire_ad_consent", !blacklisted && !Json.bool(Json.child(gdpr, "BEW"), "decided"),
                    "inquire_pass_data", !blacklisted && !Json.bool(Json.child(gdpr, "DAT"), "decided")));
        });
    }

    static String hash(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(d).substring(0, 32);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JsonObject> texts(Store store) {
        return Json.objects(Json.list(store.content(), "gdpr_texts"));
    }

    private static void setConsent(JsonObject rec, String type, boolean active, List<String> channels) {
        JsonObject state = Json.child(Json.child(rec, "gdpr"), type);
        JsonObject before = Json.child(state, "channels");
        JsonObject now = new JsonObject();
        String today = Account.date(Account.today());
        for (String ch : channels) now.addProperty(ch, Json.str(before, ch, today));
        if (active != Json.bool(state, "active") || !now.keySet().equals(before.keySet())) state.addProperty("changed", today);
        state.addProperty("active", active);
        state.addProperty("decided", true);
        state.add("channels", now);
    }

    private static JsonObject aggregated(Store store, JsonObject rec) {
        JsonObject gdpr = Json.child(rec, "gdpr");
        JsonObject bew = Json.find(Json.list(store.content(), "gdpr_texts"), "consent_type", "BEW");
        return Json.obj("ad_consent", Json.bool(Json.child(gdpr, "BEW"), "active"), "pass_data", Json.bool(Json.child(gdpr, "DAT"), "active"),
                "blacklisted", Json.bool(Json.child(rec, "consents"), "blacklisted"), "hash", bew == null ? "" : hash(Json.str(bew, "text")));
    }

    /** The customer's permission record, or an anonymous one keyed by identifier. */
    private static JsonObject record(Store store, Call c, String identifier) {
        if (c.customer != null) {
            JsonObject p = Json.child(c.customer, "permissions");
            if (!Json.has(p, "identifier")) p.addProperty("identifier", "umdid-" + store.hex(8));
            p.addProperty("state", "known");
            return p;
        }
        String id = identifier.isEmpty() ? "umdid-" + store.hex(8) : identifier;
        return store.anonymousPermissions.computeIfAbsent(id, k -> Json.obj("identifier", k, "state", "anonymous",
                "LI-OM", false, "LI-OPT", false, "LI-NBA", false, "notifications", new JsonObject()));
    }

    private static JsonObject permissions(Store store, Call c, String identifier) {
        return view(record(store, c, identifier));
    }

    private static JsonObject view(JsonObject p) {
        JsonObject notes = Json.child(p, "notifications");
        return Json.obj("identifier", Json.str(p, "identifier"), "state", Json.str(p, "state"),
                "permissions", Json.obj("LI-OM", Json.bool(p, "LI-OM"), "LI-OPT", Json.bool(p, "LI-OPT"), "LI-NBA", Json.bool(p, "LI-NBA")),
                "notifications", Json.obj("LI-OM", Json.bool(notes, "LI-OM"), "LI-OPT", Json.bool(notes, "LI-OPT"), "LI-NBA", Json.bool(notes, "LI-NBA")));
    }
}
