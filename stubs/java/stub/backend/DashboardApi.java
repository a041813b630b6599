// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stub.backend.Router.Auth.SESSION;

/** The Status tab: contract, consumption, balance, notifications, marketing, NBA, contract summary. */
final class DashboardApi {
    private DashboardApi() {}

    static void register(Router r, Store store) {
        r.get("msisdn/{m}/contract-data", SESSION, c -> Reply.flat(contractData(Account.of(store, c))));
        r.get("msisdn/{m}/consumptions", SESSION, c -> Reply.flat(Account.of(store, c).consumptionData()));

        r.get("msisdn/{m}/consumptions/flatrates", SESSION, c -> {
            Account a = Account.of(store, c);
            JsonArray flatrates = new JsonArray();
            List<JsonObject> items = new ArrayList<>();
            if (a.tariff() != null) items.add(a.tariff());
            a.activeOptions().forEach(p -> items.add(p[1]));
            for (JsonObject item : items) {
                JsonObject rules = item.getAsJsonObject("rules");
                if (rules != null) Json.objects(rules.getAsJsonArray("flatrates")).forEach(f -> flatrates.add(f.deepCopy()));
            }
            return Reply.flat(Json.obj("flatrates", flatrates));
        });

        r.get("msisdn/{m}/cumulative-consumption/cost", SESSION, c -> {
            Account a = Account.of(store, c);
            a.requireScope("mydashboard:cumulativeconsumption");
            JsonArray costs = new JsonArray();
            for (Map.Entry<String, Integer> e : a.costsByMonth().entrySet()) {
                costs.add(Json.obj("cost", String.valueOf(e.getValue()), "month", e.getKey()));
            }
            return Reply.flat(Json.obj("cumulative_costs", costs));
        });

        r.get("msisdn/{m}/balance", SESSION, c -> {
            Account a = Account.of(store, c);
            return Reply.flat(Json.obj("total", a.balance(), "bonus", a.bonus()));
        });

        r.get("msisdn/{m}/notifications/low-balance", SESSION, c -> {
            Account a = Account.of(store, c);
            boolean low = !a.postpaid() && a.balance() < Json.num(store.settings(), "low_balance_threshold");
            return Reply.flat(Json.obj("low_balance", low, "cooldown", cooldown(store),
                    "booking_date", Account.date(Account.firstOfNextMonth())));
        });

        r.get("msisdn/{m}/notifications/low-volume", SESSION, c -> {
            Account a = Account.of(store, c);
            boolean low = a.dataLeftPercent() < Json.num(store.settings(), "low_volume_percent");
            String offer = "";
            for (JsonObject o : Json.objects(Json.list(store.catalogue(), "options"))) {
                if (offer.isEmpty() && Account.allowance(o, "data") > 0 && a.optionAllowed(o) && !a.optionBooked(Json.str(o, "id"))) offer = Json.str(o, "id");
            }
            return Reply.flat(Json.obj("low_volume", low, "cooldown", cooldown(store), "tariff_option_id", low ? offer : ""));
        });

        r.get("msisdn/{m}/notifications/paused-tariff-option", SESSION, c -> {
            Account a = Account.of(store, c);
            boolean paused = !a.postpaid() && a.tariff() != null && a.balance() < Json.num(a.tariff(), "basic_fee");
            return Reply.flat(Json.obj("paused", paused, "cooldown", cooldown(store)));
        });

        r.get("msisdn/{m}/notifications/esim-ready-to-pair", SESSION, c -> {
            Account a = Account.of(store, c);
            JsonObject esim = Json.child(a.sim(), "esim");
            boolean ready = "E_SIM".equals(Json.str(a.sim(), "sim_type")) && "READY_FOR_DOWNLOAD".equals(Json.str(esim, "esim_provision_status"));
            return Reply.flat(Json.obj("ready_to_pair", ready, "cooldown", cooldown(store)));
        });

        r.get("msisdn/{m}/marketing/banner/dashboard", SESSION, c -> {
            Account a = Account.of(store, c);
            JsonArray banners = new JsonArray();
            Json.objects(Json.list(store.content(), "banners")).stream()
                    .filter(b -> Account.forUserType(b, a.userType()))
                    .filter(b -> !booked(a, Json.str(b, "target")))
                    .sorted(Comparator.comparingInt(b -> Json.num(b, "priority")))
                    .forEach(b -> banners.add(banner(store, a, b)));
            return Reply.wrappedList(banners);
        });

        r.get("msisdn/{m}/marketing/callouts", SESSION, c -> {
            Account a = Account.of(store, c);
            JsonArray callouts = new JsonArray();
            for (JsonObject p : Json.objects(Json.list(store.catalogue(), "promotions"))) {
                JsonObject rules = Json.child(p, "rules");
                if (!rules.has("callout") || !Account.forUserType(p, a.userType()) || a.promotionBooked(Json.str(p, "id"))) continue;
                callouts.add(callout(p, rules));
            }
            return Reply.wrappedList(callouts);
        });

        r.get("msisdn/{m}/offers/nba", SESSION, c -> {
            Account a = Account.of(store, c);
            a.requireScope("mydashboard:nba", "mydashboard:puc");
            JsonObject best = null;
            for (JsonObject t : Json.objects(Json.list(store.catalogue(), "tariffs"))) {
                JsonObject rules = Json.child(t, "rules");
                if (!rules.has("nba_article") || !Account.forUserType(t, a.userType()) || booked(a, Json.str(t, "id"))) continue;
                if (best == null || Json.num(t, "basic_fee") > Json.num(best, "basic_fee")) best = t;
            }
            if (best == null) throw ApiError.of(ApiError.Kind.NOT_FOUND, "no offer for this customer");
            JsonObject article = best.getAsJsonObject("rules").getAsJsonObject("nba_article").deepCopy();
            JsonObject costs = Json.obj("_iid", Json.str(article, "_eid") + "-" + Json.str(best, "id"),
                    "payment_fee", Json.obj("unit", Json.num(article, "monthly_fee"), "currency", "EUR"),
                    "single_payment_fee", Json.obj("unit", Json.num(article, "single_fee"), "currency", "EUR"));
            article.remove("monthly_fee");
            article.remove("single_fee");
            article.add("tariff_map", Json.obj(Json.str(best, "id"), costs));
            return Reply.flat(Json.obj("headline", "Dein nächster Tarif: " + Json.str(best, "headline"),
                    "copy", "Mit neuem Smartphone und mehr Datenvolumen.",
                    "bookable_tariff", a.render(best), "orderable_article", Json.withOrigin(article, c.origin)));
        });

        r.get("msisdn/{m}/contract-summary/document", SESSION, c -> {
            Account a = Account.of(store, c);
            List<String> lines = new ArrayList<>();
            lines.add("Kunde: " + a.name() + ", Rufnummer " + a.msisdn());
            lines.add("Stand: " + Account.today());
            if (a.tariff() != null) lines.add("Tarif: " + Json.str(a.tariff(), "headline") + " - " + euro(Json.num(a.tariff(), "basic_fee")) + " mtl.");
            for (JsonObject[] p : a.activeOptions()) lines.add("Option: " + Json.str(p[1], "headline") + " - " + euro(Json.num(p[1], "basic_fee")));
            lines.add("Monatlicher Grundpreis gesamt: " + euro(a.monthlyFees()));
            byte[] pdf = Pdf.page("Vertragszusammenfassung", lines);
            return Reply.flat(Json.obj("content", Base64.getEncoder().encodeToString(pdf)));
        });
    }

    static JsonObject contractData(Account a) {
        JsonObject k = a.contract();
        JsonObject sim = a.sim();
        JsonObject porting = Json.child(a.rec, "porting");
        boolean canceled = Json.bool(k, "canceled");
        String portingState = Json.str(porting, "state", "none");
        JsonObject esim = Json.child(sim, "esim");
        return Json.obj(
                "puk_1", Json.str(sim, "puk_1"),
                "provider_identifier", Json.str(k, "provider_identifier"),
                "icc_id", Json.str(sim, "icc_id"),
                "contract_id", Json.str(a.data(), "contract_id"),
                "cancellation_reasons", Json.list(a.store.content(), "cancellation_reasons").deepCopy(),
                "possible_cancellation_date", Account.date(a.possibleCancellationDate()),
                "cancellation_date", Json.str(k, "cancellation_date"),
                "cancelable", !canceled && "ACT".equals(Json.str(a.data(), "contract_state")),
                "canceled", canceled,
                "mnp_contract", Json.bool(k, "mnp_contract"),
                "mnp_possible", List.of("none", "canceled").contains(portingState) && !Json.bool(k, "mnp_contract"),
                "billing_mode", a.postpaid() ? "post" : "pre",
                // Only a porting that was asked for has a state; without one the app offers the form.
                "belated_mnp", "none".equals(portingState) ? null : Json.obj("msisdn", Json.str(porting, "msisdn"),
                        "contract_id", Json.str(a.data(), "contract_id"), "state", portingState,
                        "porting_state_type", Json.str(porting, "porting_date_type")),
                "sim_card", Json.obj("passivated", Json.bool(sim, "passivated"),
                        "passivateable", !Json.bool(sim, "passivated") && a.hasScope("mysimcardpassivation"),
                        "sim_type", Json.str(sim, "sim_type"), "status", Json.str(sim, "status"),
                        "esim_status", Json.obj("serial_number", Json.str(esim, "serial_number"), "eid", Json.str(esim, "eid"),
                                "puk", Json.str(esim, "puk"), "esim_status", Json.str(esim, "esim_status"),
                                "esim_provision_status", Json.str(esim, "esim_provision_status"))),
                "early_contract_renewal_fee", Json.num(k, "early_contract_renewal_fee"));
    }

    static boolean booked(Account a, String id) {
        return id.equals(Json.str(a.contract(), "tariff_id")) || a.optionBooked(id) || a.promotionBooked(id);
    }

    static JsonObject banner(Store store, Account a, JsonObject b) {
        JsonObject out = b.deepCopy();
        out.remove("id");
        out.remove("target");
        out.remove("rules");
        JsonObject target = store.item(Json.str(b, "target"));
        if (target != null) {
            if (!out.has("tiles_txt_hl")) out.addProperty("tiles_txt_hl", Json.str(target, "headline"));
            if (!out.has("tiles_txt_sl")) out.addProperty("tiles_txt_sl", Json.str(target, "subline"));
            double volume = Json.dbl(target, "inclusive_volume");
            if (volume > 0) out.addProperty("tiles_volume", trim(volume) + " " + Json.str(target, "inclusive_volume_unit", "GB"));
            out.addProperty("tiles_price_value", Json.num(target, "basic_fee"));
            if ("promotion".equals(Json.str(target, "type"))) {
                JsonObject item = a.render(target);
                out.add("promo", Json.obj("id", Json.str(target, "id"), "context", Json.str(target, "context"),
                        "targets", item.get("targets"), "details", Json.str(item, "details"),
                        "ad_consent", Json.bool(target, "ad_consent"), "ad_consent_req_bew", Json.bool(target, "ad_consent_req_bew"),
                        "ad_consent_req_dat", Json.bool(target, "ad_consent_req_dat"),
                        "ad_consent_headline", Json.str(target, "ad_consent_headline"), "ad_consent_subline", Json.str(target, "ad_consent_subline")));
            } else {
                // A product banner names its tariff or option as the promo's one target (the app opens its detail).
                boolean tariff = "tariff".equals(Json.str(target, "type"));
                JsonArray one = Json.arr(a.render(target));
                out.add("promo", Json.obj("id", Json.str(target, "id"), "context", tariff ? "tariff" : "tariff_option",
                        "targets", Json.obj("tariffs", tariff ? one : new JsonArray(), "tariff_options", tariff ? new JsonArray() : one,
                                "hardware_classes", new JsonArray())));
            }
        }
        return (JsonObject) Json.withOrigin(out, a.origin);
    }

    static JsonObject callout(JsonObject promotion, JsonObject rules) {
        JsonObject k = rules.getAsJsonObject("callout");
        DateTimeFormatter iso = DateTimeFormatter.ISO_INSTANT;
        LocalDate today = Account.today();
        JsonArray targets = new JsonArray();
        for (String t : Json.strings(rules.getAsJsonArray("target_tariffs"))) targets.add(Json.obj("id", t, "type", "tariff"));
        for (String t : Json.strings(rules.getAsJsonArray("target_options"))) targets.add(Json.obj("id", t, "type", "tariff_option"));
        return Json.obj("targets", targets,
                "promo_ids", Json.arr(Json.obj("id", Json.str(promotion, "id"), "context", Json.str(promotion, "context"),
                        "hardware_requirement", Json.str(promotion, "hardware_requirement", "sim_only"))),
                "copy", Json.str(k, "copy"), "secondary_copy", Json.str(k, "secondary_copy"), "theme", Json.str(k, "theme"),
                "start_date", iso.format(today.minusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC)),
                "end_date", iso.format(today.plusDays(Json.num(k, "days_left")).atTime(22, 59, 59).toInstant(ZoneOffset.UTC)),
                "type", Json.str(k, "type", "timer"), "counter_start", Json.num(k, "counter_start"),
                "text_info", Json.obj("copy", Json.str(promotion, "copy"), "headline", Json.str(promotion, "headline")),
                "color_scheme", Json.str(k, "color_scheme"));
    }

    /** The notices' cooldown goes out in days, the unit the app reads (ElraliaNotificationManager). */
    static int cooldown(Store store) {
        return Json.num(store.settings(), "notification_cooldown_days");
    }

    static String euro(int cents) {
        return String.format("%d,%02d EUR", cents / 100, Math.abs(cents % 100));
    }

    static String trim(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v).replace('.', ',');
    }
}
