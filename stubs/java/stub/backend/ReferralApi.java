// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;

import static stub.backend.Router.Auth.SESSION;

/**
 * Friend referral: eligibility and bookings, the share link, the history; and the plain page
 * behind the share link, where a friend's sign-up adds a booking for the referrer.
 */
final class ReferralApi {
    private ReferralApi() {}

    static void register(Router r, Store store) {
        r.get("msisdn/{m}/friend-referral/status", SESSION, c -> {
            Account a = referrer(store, c);
            JsonObject ref = Json.child(a.rec, "referral");
            String reason = ineligibility(a);
            JsonArray current = new JsonArray();
            for (JsonObject b : Json.objects(Json.list(ref, "bookings"))) {
                if (!"expired".equals(Json.str(b, "status"))) {
                    current.add(Json.obj("effective_date", Json.str(b, "effective_date"), "active_from", Json.str(b, "active_from"),
                            "status", Json.str(b, "status"), "label", Json.str(b, "label")));
                }
            }
            return Reply.flat(Json.obj(
                    "friend_referral_eligibility", Json.obj("is_eligible_for_referral", reason.isEmpty(), "ineligibility_reason", reason),
                    "current_referral_bookings", current,
                    "total_available_referrals", String.valueOf(Json.num(ref, "max")),
                    "used_referrals", String.valueOf(used(ref))));
        });

        r.get("msisdn/{m}/friend-referral/link", SESSION, c -> {
            Account a = referrer(store, c);
            JsonObject ref = Json.child(a.rec, "referral");
            if (Json.str(ref, "token").isEmpty()) ref.addProperty("token", store.hex(6));
            return Reply.flat(Json.obj("referral_link", c.origin + "/web/referral/" + Json.str(ref, "token"), "referral_token", Json.str(ref, "token")));
        });

        r.get("msisdn/{m}/friend-referral/history", SESSION, c -> {
            Account a = referrer(store, c);
            JsonArray list = new JsonArray();
            for (JsonObject b : Json.objects(Json.list(Json.child(a.rec, "referral"), "bookings"))) {
                JsonObject item = b.deepCopy();
                item.remove("friend");
                list.add(item);
            }
            return Reply.wrappedList(list);
        });

        r.page("GET", "/web/referral/{token}", c -> {
            Account a = byToken(store, c);
            if (a == null) return Reply.html("Einladung nicht gefunden", "<p>Dieser Einladungslink ist ungültig.</p>");
            return Reply.html("Einladung von " + Json.str(a.data(), "first_name"),
                    "<p>Werde Kunde und sichere dir und deinem Freund einen Bonus.</p>"
                            + "<form method=\"post\"><label>Dein Name <input name=\"name\"></label> "
                            + "<button type=\"submit\">Jetzt Tarif bestellen</button></form>");
        });
        r.page("POST", "/web/referral/{token}", c -> {
            Account a = byToken(store, c);
            if (a == null) return Reply.html("Einladung nicht gefunden", "<p>Dieser Einladungslink ist ungültig.</p>");
            String reason = ineligibility(a);
            if (!reason.isEmpty()) return Reply.html("Einladung nicht möglich", "<p>Grund: " + Reply.esc(reason) + "</p>");
            Map<String, String> form = c.formPost();
            String name = form.getOrDefault("name", "").isEmpty() ? "Freund" : form.get("name");
            LocalDate today = Account.today();
            JsonObject ref = Json.child(a.rec, "referral");
            Json.list(ref, "bookings").add(Json.obj("campaign_id", Json.str(ref, "campaign_id"), "effective_date", Account.date(today.plusDays(14)),
                    "booking_date", Account.date(today), "active_from", Account.date(today.plusDays(14)),
                    "expiration_date", Account.date(today.plusDays(14).plusMonths(12)), "status", "pending",
                    "label", "Empfehlung: " + name, "friend", name));
            return Reply.html("Danke, " + name + "!", "<p>Deine Bestellung ist eingegangen.</p>");
        });
    }

    private static Account referrer(Store store, Call c) {
        Account a = Account.of(store, c);
        a.requireScope("myfrd", "myfrd:read");
        return a;
    }

    private static Account byToken(Store store, Call c) {
        for (JsonObject rec : Json.objects(store.customers())) {
            if (c.param("token").equals(Json.str(Json.child(rec, "referral"), "token"))) return new Account(store, rec, c.origin);
        }
        return null;
    }

    static int used(JsonObject ref) {
        int n = 0;
        for (JsonObject b : Json.objects(Json.list(ref, "bookings"))) if (!"expired".equals(Json.str(b, "status"))) n++;
        return n;
    }

    /** "" when the customer may invite; otherwise the reason. */
    static String ineligibility(Account a) {
        JsonObject ref = Json.child(a.rec, "referral");
        if (!a.hasScope("myfrd")) return "read_only";
        if (Json.num(a.data(), "dunning_level") > 0) return "DUNNING_LEVEL_TOO_HIGH";
        if (Json.bool(a.contract(), "canceled")) return "contract_canceled";
        if (used(ref) >= Json.num(ref, "max")) return "MAX_REFERRAL_COUNT_REACHED";
        return "";
    }
}
