// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import static stub.backend.Router.Auth.OPTIONAL;
import static stub.backend.Router.Auth.SESSION;

/**
 * Trigger events, the scratch-card lottery, the plain web pages the app opens (documents,
 * product sheets, promotion and info pages, images, the payment widget, the e-mail confirmation
 * link) and the test controls under /__stub/.
 */
final class MiscApi {
    /** A 1x1 grey PNG served for every image URL. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private MiscApi() {}

    static void register(Router r, Store store) {
        r.post("event-gateway/events", OPTIONAL, c -> {
            String type = c.form("type");
            new ApiError.Form()
                    .check(type.matches("de\\.elralia\\.self-care\\.[a-z.-]+\\.v1"), "type", "value_mismatch", "unknown event type")
                    .check(!c.form("id").isEmpty(), "id", "value_missing", "event id is required")
                    .check(!c.form("subject").isEmpty(), "subject", "value_missing", "subject is required")
                    .throwIfInvalid();
            JsonObject e = c.body().deepCopy();
            e.addProperty("msisdn", c.msisdn());
            e.addProperty("received", Account.now());
            store.events.add(e);
            return Reply.done();
        });

        r.post("msisdn/{m}/lottery/lots", SESSION, c -> {
            JsonObject lottery = Json.child(c.customer, "lottery");
            if (!Json.bool(lottery, "eligible")) throw ApiError.of(ApiError.Kind.NOT_ELIGIBLE, "no lottery for this customer");
            if (lottery.has("lot")) throw ApiError.of(ApiError.Kind.LOTTERY_PLAYED, "the lottery was already played");
            JsonObject lot = Json.obj("id", store.nextId("lot"), "blank", !Json.bool(lottery, "wins"), "drawn_at", Account.now(), "submitted", false);
            lottery.add("lot", lot);
            return Reply.flat(Json.obj("id", Json.str(lot, "id"), "blank", Json.bool(lot, "blank")));
        });
        r.post("msisdn/{m}/lottery/submit", SESSION, c -> {
            Account a = Account.of(store, c);
            JsonObject lot = Json.child(Json.child(c.customer, "lottery"), "lot");
            String id = c.form("id");
            if (id.isEmpty()) throw ApiError.field("id", "value_missing", "lot id is required");
            if (!id.equals(Json.str(lot, "id"))) throw ApiError.field("id", "value_mismatch", "unknown lot");
            if (Json.bool(lot, "blank")) throw ApiError.of(ApiError.Kind.NOT_ELIGIBLE, "a blank can't be redeemed");
            if (Json.bool(lot, "submitted")) throw ApiError.of(ApiError.Kind.CONFLICT, "the prize was already redeemed");
            lot.addProperty("submitted", true);
            int prize = Json.num(Json.child(c.customer, "lottery"), "prize");
            a.grant(prize, "Gewinn Rubbellos");
            return Reply.done();
        });

        registerPages(r, store);
        registerControls(r, store);
    }

    private static void registerPages(Router r, Store store) {
        r.page("GET", "/web/img/{name}", c -> Reply.bytes("image/png", PNG));
        // The app's Lottie animations (loading and heading animations of the cancellation screens): an empty one.
        r.page("GET", "/web/animations/{name}", c -> Reply.text("application/json",
                "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":100,\"h\":100,\"nm\":\"" + c.param("name") + "\",\"ddd\":0,\"assets\":[],\"layers\":[]}"));
        r.page("GET", "/js/paypal-click-helper.static.js", c -> Reply.text("application/javascript", "/* PayPal click helper: nothing to do here. */\n"));

        r.page("GET", "/web/pages/{key}", c -> {
            JsonObject page = Json.child(Json.child(store.content(), "pages"), c.param("key"));
            String title = Json.str(page, "title", "Information");
            return Reply.html(title, "<p>" + Reply.esc(Json.str(page, "text", "Informationsseite „" + c.param("key") + "“.")) + "</p>");
        });

        r.page("GET", "/web/products/{id}", c -> {
            JsonObject item = store.item(c.param("id"));
            if (item == null) throw ApiError.of(ApiError.Kind.NOT_FOUND, "unknown product");
            List<String> lines = new java.util.ArrayList<>(List.of("Produkt: " + Json.str(item, "headline"), Json.str(item, "subline"),
                    "Grundpreis: " + DashboardApi.euro(Json.num(item, "basic_fee"))));
            if (Json.dbl(item, "inclusive_volume") > 0) lines.add("Datenvolumen: " + DashboardApi.trim(Json.dbl(item, "inclusive_volume")) + " GB");
            lines.add(Json.str(item, "copy"));
            return Reply.bytes("application/pdf", Pdf.page("Produktinformationsblatt", lines));
        });

        r.page("GET", "/web/promotions/{id}", c -> {
            JsonObject p = store.promotion(c.param("id"));
            if (p == null) throw ApiError.of(ApiError.Kind.NOT_FOUND, "unknown promotion");
            // The call to action goes through the app's JS bridge (JsBridge.cta), as PromoDetailWebviewFragment expects.
            return Reply.html(Json.str(p, "headline"), "<p>" + Reply.esc(Json.str(p, "subline")) + "</p><p>" + Reply.esc(Json.str(p, "copy")) + "</p>"
                    + "<button onclick=\"Android.cta(JSON.stringify({type: 'ctaMyPromoDetails', data: {primaryButtonType: 'redeem'}}))\">Jetzt sichern</button>");
        });

        // The contract renewal web shop (the textbook's OTLO013/015/016 lead here; a hardware renewal names its
        // article): the offer, and its form, which renews the contract of the session's customer and ends the
        // renewal through the app's JS bridge.
        r.page("GET", "/web/renewal", c -> {
            Account a = renewing(store, c);
            JsonObject tariff = renewalTariff(store, a, c.q("tariff"));
            String article = c.q("article");
            return Reply.html("Vertragsverlängerung", "<p>" + Reply.esc(Json.str(tariff, "headline") + " - " + Json.str(tariff, "subline")) + "</p>"
                    + "<p>Grundpreis: " + DashboardApi.euro(Json.num(tariff, "basic_fee")) + ", neue Mindestlaufzeit: "
                    + (article.isEmpty() ? Json.num(tariff, "contract_period") + " Monate" : "24 Monate, mit Smartphone " + Reply.esc(article)) + "</p>"
                    + "<form method=\"post\"><input type=\"hidden\" name=\"tariff\" value=\"" + Reply.esc(Json.str(tariff, "id")) + "\">"
                    + "<input type=\"hidden\" name=\"article\" value=\"" + Reply.esc(article) + "\">"
                    + "<button type=\"submit\">Jetzt verlängern</button></form>");
        });
        r.page("POST", "/web/renewal", c -> {
            Account a = renewing(store, c);
            Map<String, String> form = c.formPost();
            JsonObject tariff = renewalTariff(store, a, form.getOrDefault("tariff", ""));
            String article = form.getOrDefault("article", "");
            if (!Json.bool(a.data(), article.isEmpty() ? "contract_renewal_with_sim_only" : "contract_renewal_with_hardware_only")) {
                throw ApiError.of(ApiError.Kind.NOT_ELIGIBLE, "no " + (article.isEmpty() ? "SIM-only" : "hardware") + " renewal for this contract");
            }
            String id = Json.str(tariff, "id");
            a.contract().add("renewal", Json.obj("tariff_id", id, "article", article, "date", Account.date(Account.today()),
                    "term_months", article.isEmpty() ? Json.num(tariff, "contract_period") : 24));
            if (!id.equals(Json.str(a.contract(), "tariff_id"))) {
                a.contract().add("pending_tariff", Json.obj("id", id, "date", Account.date(Account.firstOfNextMonth())));
            }
            a.data().addProperty("contract_renewal_with_sim_only", false);
            a.data().addProperty("contract_renewal_with_hardware_only", false);
            return Reply.html("Vertrag verlängert", "<p>Danke, dein Vertrag ist verlängert: " + Reply.esc(Json.str(tariff, "headline")) + ".</p>"
                    + "<script>Android.contractRenewalSuccess(JSON.stringify({tariff: '" + Reply.esc(id) + "'}))</script>");
        });

        r.page("GET", "/web/documents/{id}", c -> {
            for (JsonObject rec : Json.objects(store.customers())) {
                JsonObject d = Json.find(Json.list(rec, "documents"), "id", c.param("id"));
                if (d == null) continue;
                if ("webview".equals(Json.str(d, "type"))) {
                    return Reply.html(Json.str(d, "title"), "<p>" + Reply.esc(Json.str(d, "date")) + "</p><p>"
                            + Reply.esc(Json.str(d, "text")).replace("\n", "<br>") + "</p>");
                }
                return Reply.bytes("application/pdf", CustomerApi.documentPdf(d));
            }
            throw ApiError.of(ApiError.Kind.NOT_FOUND, "unknown document");
        });

        r.page("GET", "/web/email-validation/{token}", c -> {
            for (JsonObject m : store.outbox) {
                if (!"email-validation".equals(Json.str(m, "channel")) || !c.param("token").equals(Json.str(m, "token"))) continue;
                JsonObject rec = store.customer(Json.str(m, "msisdn"));
                if (!Json.str(m, "to").equalsIgnoreCase(Json.str(rec.getAsJsonObject("customer"), "email"))) break;
                rec.addProperty("email_validation", "successful");
                return Reply.html("E-Mail-Adresse bestätigt", "<p>Danke, deine E-Mail-Adresse " + Reply.esc(Json.str(m, "to")) + " ist bestätigt.</p>");
            }
            return Reply.html("Link ungültig", "<p>Dieser Bestätigungslink ist ungültig oder veraltet.</p>");
        });

        // The payment widget, in plainest form: a card form (or a PayPal button) that completes the token.
        r.page("GET", "/web/flexmode/{token}", c -> {
            JsonObject f = store.flexmodes.get(c.param("token"));
            if (f == null) return Reply.html("Zahlung nicht gefunden", "<p>Unbekannter Zahlungsvorgang.</p>");
            String fields = "paypal".equals(Json.str(f, "type"))
                    ? "<p>Betrag: " + DashboardApi.euro(Json.num(f, "amount")) + "</p>"
                    : "<label>Karteninhaber <input name=\"holder\"></label><br><label>Kartennummer <input name=\"number\"></label><br>"
                    + "<label>Monat <input name=\"month\" size=\"2\"></label> <label>Jahr <input name=\"year\" size=\"4\"></label><br>";
            return Reply.html("paypal".equals(Json.str(f, "type")) ? "Mit PayPal bezahlen" : "Kreditkarte hinterlegen",
                    "<form method=\"post\">" + fields + "<button type=\"submit\">Bestätigen</button></form>");
        });
        r.page("POST", "/web/flexmode/{token}", c -> {
            Map<String, String> form = c.formPost();
            JsonObject f = CustomerApi.completeFlexmode(store, c.param("token"), form.getOrDefault("holder", "PayPal"),
                    form.getOrDefault("number", ""), form.getOrDefault("month", ""), form.getOrDefault("year", ""));
            return Reply.html("Zahlung bestätigt", "<form action=\"elralia://flexmode\" id=\"" + Reply.esc(Json.str(f, "token"))
                    + "\"><p>Du kannst jetzt zur App zurückkehren.</p></form>");
        });
    }

    /** The customer of the web view's session (its _OTO_SID_JWT cookie): a contract customer. */
    private static Account renewing(Store store, Call c) {
        Store.Session s = store.session(Router.bearer(c));
        if (s == null || !s.usable()) throw ApiError.of(ApiError.Kind.TOKEN, "no session");
        Account a = new Account(store, store.customer(s.msisdn), c.origin);
        if (!a.postpaid()) throw ApiError.of(ApiError.Kind.NOT_ELIGIBLE, "only a contract can be renewed");
        return a;
    }

    private static JsonObject renewalTariff(Store store, Account a, String id) {
        JsonObject tariff = store.tariff(id);
        if (tariff == null || !Account.forUserType(tariff, a.userType())) throw ApiError.of(ApiError.Kind.NOT_FOUND, "unknown tariff " + id);
        return tariff;
    }

    /** Controls for tests and manual runs; never under /api/. */
    private static void registerControls(Router r, Store store) {
        r.page("POST", "/__stub/reset", c -> { store.reset(); return Reply.json(200, Json.obj("reset", true)); });
        r.page("POST", "/__stub/expire-tokens", c -> { store.expireTokens(); return Reply.json(200, Json.obj("expired", true)); });
        r.page("POST", "/__stub/end-sessions", c -> { store.endSessions(); return Reply.json(200, Json.obj("ended", true)); });
        r.page("GET", "/__stub/flags", c -> Reply.json(200, store.flags()));
        r.page("POST", "/__stub/flags", c -> {
            c.body().entrySet().forEach(e -> store.flags().addProperty(e.getKey(), e.getValue().getAsBoolean()));
            return Reply.json(200, store.flags());
        });
        r.page("GET", "/__stub/outbox", c -> {
            JsonArray out = new JsonArray();
            String m = Store.normalize(c.q("msisdn"));
            store.outbox.stream().filter(x -> m.isEmpty() || m.equals(Json.str(x, "msisdn"))).forEach(out::add);
            return Reply.json(200, out);
        });
        r.page("GET", "/__stub/events", c -> Reply.json(200, Json.el(store.events)));
        r.page("POST", "/__stub/flexmode/{token}/complete", c -> Reply.json(200, CustomerApi.completeFlexmode(store, c.param("token"),
                c.form("holder"), c.form("number"), c.form("month"), c.form("year"))));
        r.page("POST", "/__stub/restricted/{msisdn}", c -> {
            JsonObject rec = store.customer(c.param("msisdn"));
            if (rec == null) throw ApiError.of(ApiError.Kind.NOT_FOUND, "unknown customer");
            rec.addProperty("restricted", !c.body().has("restricted") || Json.bool(c.body(), "restricted"));
            return Reply.json(200, Json.obj("restricted", Json.bool(rec, "restricted")));
        });
        r.page("POST", "/__stub/usage/{msisdn}", c -> {
            JsonObject rec = store.customer(c.param("msisdn"));
            if (rec == null) throw ApiError.of(ApiError.Kind.NOT_FOUND, "unknown customer");
            JsonObject usage = Json.child(rec, "usage");
            for (String type : Account.TYPES) if (c.body().has(type)) usage.addProperty(type, Json.num(usage, type) + Json.num(c.body(), type));
            return Reply.json(200, usage);
        });
    }
}
