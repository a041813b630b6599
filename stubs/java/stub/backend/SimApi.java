// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stub.backend.Router.Auth.SESSION;

/** SIM lock, eSIM status, replacement SIM, number porting in (belated MNP) and out. */
final class SimApi {
    static final List<String> OPEN_PORTING = List.of("created", "sent", "negotiation_started", "negotiation_sent", "negotiation_concluded");

    private SimApi() {}

    static void register(Router r, Store store) {
        r.post("msisdn/{m}/sim-card/passivate", SESSION, c -> {
            Account a = Account.of(store, c);
            a.requireScope("mysimcardpassivation");
            if (Json.bool(a.sim(), "passivated")) throw ApiError.of(ApiError.Kind.CONFLICT, "the SIM card is already locked");
            a.sim().addProperty("passivated", true);
            a.sim().addProperty("status", "passivated");
            return Reply.done();
        });

        r.get("msisdn/{m}/sim-card/esim/status", SESSION, c -> {
            Account a = Account.of(store, c);
            if (!"E_SIM".equals(Json.str(a.sim(), "sim_type"))) throw ApiError.of(ApiError.Kind.NOT_FOUND, "the customer has no eSIM");
            return Reply.exact(Json.obj("data", Json.child(a.sim(), "esim").deepCopy()));
        });

        r.get("msisdn/{m}/replacement-sim-card", SESSION, c -> {
            Account a = Account.of(store, c);
            JsonObject order = order(a);
            JsonArray cards = new JsonArray();
            for (JsonObject card : Json.objects(Json.list(store.catalogue(), "replacement_sims"))) {
                JsonObject out = card.deepCopy();
                out.remove("rules");
                if (Account.forUserType(card, a.userType())) cards.add(out);
            }
            return Reply.flat(Json.obj("msisdn", a.msisdn(), "contract_id", Json.str(a.data(), "contract_id"),
                    "order_date", Json.str(order, "order_date"),
                    "activatable", order != null && !Json.bool(order, "activated"),
                    "orderable", order == null, "available_sim_cards", cards));
        });

        r.post("msisdn/{m}/replacement-sim-card/order", SESSION, c -> {
            Account a = Account.of(store, c);
            a.requireScope("mysimcard", "mydata:write");
            if (order(a) != null) throw ApiError.of(ApiError.Kind.CONFLICT, "a replacement SIM is already on its way");
            String article = c.form("article_number");
            if (article.isEmpty()) throw ApiError.field("article_number", "value_missing", "choose a SIM card");
            JsonObject card = Json.find(Json.list(store.catalogue(), "replacement_sims"), "article_number", article);
            if (card == null || !Account.forUserType(card, a.userType())) throw ApiError.field("article_number", "value_mismatch", "unknown SIM card");
            boolean preactivated = Json.bool(c.body(), "activated");
            if (preactivated && !Json.strings(card.getAsJsonArray("possible_activation_settings")).contains("PREACTIVATED")) {
                throw ApiError.field("activated", "value_mismatch", "this card can't be sent activated");
            }
            a.charge(Json.num(card, "basic_fee") + Json.num(card, "shipping_fee"), "Ersatz-SIM " + Json.str(card, "name"));
            JsonObject o = Json.obj("article_number", article, "order_date", Account.date(Account.today()), "activated", false);
            a.rec.add("replacement_order", o);
            if (preactivated) activate(store, a, o);
            return Reply.done();
        });

        r.post("msisdn/{m}/replacement-sim-card/activation", SESSION, c -> {
            Account a = Account.of(store, c);
            JsonObject o = order(a);
            if (o == null || Json.bool(o, "activated")) throw ApiError.of(ApiError.Kind.CONFLICT, "no replacement SIM waiting for activation");
            activate(store, a, o);
            return Reply.done();
        });

        r.get("msisdn/{m}/mnp", SESSION, c -> {
            JsonObject p = Json.child(c.customer, "porting");
            if (Json.str(p, "state", "none").equals("none")) throw ApiError.of(ApiError.Kind.NOT_FOUND, "no porting was requested");
            return Reply.flat(Json.obj("msisdn", Json.str(p, "msisdn"), "state", Json.str(p, "state", "none"),
                    "porting_date", Json.str(p, "porting_date"), "porting_date_type", Json.str(p, "porting_date_type")));
        });

        r.post("msisdn/{m}/bmnp/initiate", SESSION, c -> {
            Account a = Account.of(store, c);
            if (OPEN_PORTING.contains(Json.str(Json.child(a.rec, "porting"), "state"))) throw ApiError.of(ApiError.Kind.CONFLICT, "a porting is already running");
            JsonObject m = Json.child(c.body(), "mobile_number_portability");
            String number = Store.normalize(Json.str(m, "porting_msisdn"));
            String provider = Json.str(m, "provider_key");
            new ApiError.Form()
                    .check(number.matches("01\\d{8,11}"), "porting_msisdn", number.isEmpty() ? "value_missing" : "value_mismatch", "not a mobile number")
                    .check(Json.find(Json.list(store.content(), "mnp_providers"), "id", provider) != null, "provider_key", "value_mismatch", "unknown provider")
                    .check(!Json.str(m, "first_name").isBlank(), "first_name", "value_missing", "first name is required")
                    .check(!Json.str(m, "last_name").isBlank(), "last_name", "value_missing", "last name is required")
                    .check(Account.parseDate(Json.str(m, "birth_date")) != null, "birth_date", "value_mismatch", "not a date")
                    .check(List.of("AS_SOON_AS_POSSIBLE", "CONTRACT_END").contains(Json.str(m, "porting_date_type")), "porting_date_type", "value_mismatch", "AS_SOON_AS_POSSIBLE or CONTRACT_END")
                    .check(Json.bool(m, "porting_consent"), "porting_consent", "value_missing", "consent is required")
                    .throwIfInvalid();
            String id = TariffApi.newProcess(store, a, "bmnp", number, List.of());
            JsonObject p = store.processes.get(id);
            p.add("request", m.deepCopy());
            p.addProperty("sim_type", Json.str(Json.child(c.body(), "product"), "sim_type"));
            return Reply.flat(Json.obj("process_id", id));
        });
        r.get("msisdn/{m}/bmnp/{pid}/document", SESSION, c -> {
            Account a = Account.of(store, c);
            JsonObject p = TariffApi.process(store, c, "bmnp");
            JsonObject m = p.getAsJsonObject("request");
            List<String> lines = new ArrayList<>();
            lines.add("Kunde: " + a.name() + ", Rufnummer " + a.msisdn());
            lines.add("Mitzunehmende Rufnummer: " + Json.str(p, "target"));
            lines.add("Bisheriger Anbieter: " + Json.str(m, "provider_key"));
            lines.add("Inhaber: " + Json.str(m, "first_name") + " " + Json.str(m, "last_name") + ", geboren " + Json.str(m, "birth_date"));
            lines.add("Zeitpunkt: " + Json.str(m, "porting_date_type"));
            return Reply.bytes("application/pdf", Pdf.page("Auftrag Rufnummernmitnahme", lines));
        });
        r.post("msisdn/{m}/bmnp/{pid}/confirm", SESSION, c -> {
            Account a = Account.of(store, c);
            JsonObject p = store.processes.get(c.param("pid"));
            if (p == null) throw ApiError.of(ApiError.Kind.NOT_FOUND, "unknown porting process");
            TariffApi.confirmable(c, p, "bmnp");
            String type = Json.str(p.getAsJsonObject("request"), "porting_date_type").equals("CONTRACT_END") ? "eoc" : "asap";
            String date = type.equals("asap") ? Account.date(Account.today().plusDays(7)) : Account.date(Account.today().plusMonths(1));
            a.rec.add("porting", Json.obj("msisdn", Json.str(p, "target"), "state", "created", "porting_date", date, "porting_date_type", type));
            p.addProperty("status", "confirmed");
            return Reply.done();
        });

        r.get("msisdn/{m}/mnp-out", SESSION, c -> Reply.flat(mnpOut(store, c)));
        r.get("msisdn/{m}/mnp-out.pdf", SESSION, c -> {
            JsonObject o = mnpOut(store, c);
            List<String> lines = new ArrayList<>();
            for (String k : List.of("request_date", "msisdn", "first_name", "last_name", "birth_date", "service_provider_code",
                    "porting_date", "termination_date", "opt_in_validity")) lines.add(k + ": " + Json.str(o, k));
            return Reply.bytes("application/pdf", Pdf.page("Bestätigung Rufnummernmitnahme", lines));
        });
    }

    private static JsonObject order(Account a) {
        return a.rec.has("replacement_order") && a.rec.get("replacement_order").isJsonObject()
                ? a.rec.getAsJsonObject("replacement_order") : null;
    }

    /** The new card replaces the old one: new ICCID, unlocked, type of the ordered article. */
    private static void activate(Store store, Account a, JsonObject order) {
        JsonObject card = Json.find(Json.list(store.catalogue(), "replacement_sims"), "article_number", Json.str(order, "article_number"));
        JsonObject sim = a.sim();
        String type = Json.str(card, "sim_type", "SIM_CARD");
        sim.addProperty("icc_id", "894921" + String.format("%013d", (long) store.randomInt(1_000_000_000) * 1000 + store.randomInt(1000)));
        sim.addProperty("puk_1", String.format("%08d", store.randomInt(100_000_000)));
        sim.addProperty("sim_type", type);
        sim.addProperty("status", "active");
        sim.addProperty("passivated", false);
        if (type.equals("E_SIM")) {
            sim.add("esim", Json.obj("serial_number", Json.str(sim, "icc_id"), "eid", "8904903200" + store.hex(11).toUpperCase(),
                    "puk", Json.str(sim, "puk_1"), "esim_status", "preactive", "esim_provision_status", "READY_FOR_DOWNLOAD"));
        } else {
            sim.remove("esim");
        }
        a.rec.remove("replacement_order");
    }

    private static JsonObject mnpOut(Store store, Call c) {
        Account a = Account.of(store, c);
        a.requireScope("mydata:read:mnpout");
        JsonObject o = a.rec.has("mnp_out") && a.rec.get("mnp_out").isJsonObject() ? a.rec.getAsJsonObject("mnp_out") : null;
        if (o == null) throw ApiError.of(ApiError.Kind.NOT_FOUND, "no porting out was requested");
        JsonObject d = a.data();
        return Json.obj("request_date", Json.str(o, "request_date"), "msisdn", a.msisdn(), "first_name", Json.str(d, "first_name"),
                "last_name", Json.str(d, "last_name"), "birth_date", Json.str(d, "birthdate"), "customer_type", a.userType(),
                "service_provider_code", Json.str(o, "service_provider_code"), "porting_date", Json.str(o, "porting_date"),
                "termination_date", Json.str(a.contract(), "cancellation_date").isEmpty()
                        ? Json.str(o, "porting_date") : Json.str(a.contract(), "cancellation_date"),
                "opt_in_validity", Json.str(o, "opt_in_validity"));
    }
}
