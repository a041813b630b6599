// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static stub.backend.Router.Auth.SESSION;

/**
 * Tariffs, options and promotions: lists, details, booking overview, and the
 * initiate / document / confirm processes for tariff change, option booking and option
 * cancellation; contract cancellation.
 */
final class TariffApi {
    private TariffApi() {}

    static void register(Router r, Store store) {
        r.get("msisdn/{m}/tariffs", SESSION, c -> {
            Account a = Account.of(store, c);
            JsonArray list = new JsonArray();
            for (JsonObject t : Json.objects(Json.list(store.catalogue(), "tariffs"))) {
                if (Account.forUserType(t, a.userType()) || DashboardApi.booked(a, Json.str(t, "id"))) list.add(a.render(t));
            }
            return Reply.wrappedList(list);
        });
        r.get("msisdn/{m}/tariffs/{id}", SESSION, c -> Reply.flat(Account.of(store, c).render(item(store, c.param("id"), "tariff"))));

        r.get("msisdn/{m}/tariff-summary", SESSION, c -> {
            Account a = Account.of(store, c);
            JsonArray subscriptions = new JsonArray();
            if (a.tariff() != null) subscriptions.add(a.render(a.tariff()));
            a.activeOptions().forEach(p -> subscriptions.add(a.render(p[1])));
            JsonArray booked = subscriptions.deepCopy();
            for (JsonObject e : Json.objects(a.promotionEntries())) {
                JsonObject p = store.promotion(Json.str(e, "id"));
                if (p != null) booked.add(a.render(p));
            }
            return Reply.wrapped(Json.obj("data", booked, "subscription_items", subscriptions));
        });

        r.get("msisdn/{m}/tariff-options", SESSION, c -> {
            Account a = Account.of(store, c);
            boolean onlyBookable = "1".equals(c.q("filter[bookable]"));
            boolean onlyBooked = "1".equals(c.q("filter[booked]"));
            JsonArray list = new JsonArray();
            for (JsonObject o : Json.objects(Json.list(store.catalogue(), "options"))) {
                boolean booked = a.optionBooked(Json.str(o, "id"));
                boolean bookable = !booked && a.optionAllowed(o);
                if ((onlyBookable && !bookable) || (onlyBooked && !booked) || (!booked && !bookable)) continue;
                list.add(a.render(o));
            }
            return Reply.wrappedList(list);
        });

        r.put("msisdn/{m}/tariff-options/initiate", SESSION, c -> {
            Account a = Account.of(store, c);
            JsonObject product = Json.child(c.body(), "product");
            String id = Json.str(product, "tariff_option_id");
            JsonObject option = store.option(id);
            if (option == null) throw ApiError.field("tariff_option_id", "value_mismatch", "unknown tariff option");
            if (a.optionBooked(id) || !a.optionAllowed(option)) throw ApiError.of(ApiError.Kind.NOT_ELIGIBLE, "option " + id + " can't be booked");
            List<String> promos = promotionIds(store, a, product, id);
            return Reply.flat(Json.obj("process_id", newProcess(store, a, "option-booking", id, promos)));
        });

        r.put("msisdn/{m}/tariff-options/cancel/initiate", SESSION, c -> {
            Account a = Account.of(store, c);
            String id = c.form("tariff_option_id");
            JsonObject entry = cancelableEntry(a, id);
            return Reply.flat(Json.obj("process_id", newProcess(store, a, "option-cancel", Json.str(entry, "id"), List.of())));
        });
        r.get("msisdn/{m}/tariff-options/cancel/{pid}/document", SESSION, c -> processPdf(store, c, "option-cancel"));
        r.post("msisdn/{m}/tariff-options/cancel/{pid}/confirm", SESSION, c -> {
            Account a = Account.of(store, c);
            // The current code confirms a cancel process; older callers pass the option id itself.
            JsonObject p = store.processes.get(c.param("pid"));
            String optionId = p != null ? Json.str(p, "target") : c.param("pid");
            if (p != null) confirmable(c, p, "option-cancel");
            else requireConfirmed(c);
            JsonObject entry = cancelableEntry(a, optionId);
            JsonObject option = store.option(optionId);
            entry.addProperty("canceled", true);
            entry.addProperty("cancellation_date", Account.date(a.optionExpiry(entry, option)));
            if (p != null) p.addProperty("status", "confirmed");
            return Reply.done();
        });

        r.get("msisdn/{m}/tariff-options/{pid}/document", SESSION, c -> processPdf(store, c, "option-booking"));
        r.post("msisdn/{m}/tariff-options/{pid}/confirm", SESSION, c -> {
            Account a = Account.of(store, c);
            JsonObject p = store.processes.get(c.param("pid"));
            if (p == null) throw ApiError.of(ApiError.Kind.NOT_FOUND, "unknown booking process");
            confirmable(c, p, "option-booking");
            String id = Json.str(p, "target");
            JsonObject option = store.option(id);
            if (a.optionBooked(id)) throw ApiError.of(ApiError.Kind.CONFLICT, "option " + id + " is already booked");
            a.chargeBooking(option, "Option " + Json.str(option, "headline"));
            JsonArray entries = a.optionEntries();
            JsonObject old = Json.find(entries, "id", id);
            if (old != null) entries.remove(old);
            entries.add(Json.obj("id", id, "booked_on", Account.date(Account.today()), "canceled", false, "cancellation_date", ""));
            bookPromotions(a, Json.strings(p.getAsJsonArray("promotions")));
            p.addProperty("status", "confirmed");
            return Reply.done();
        });
        r.get("msisdn/{m}/tariff-options/{id}", SESSION, c -> Reply.flat(Account.of(store, c).render(item(store, c.param("id"), "tariff_option"))));

        r.get("msisdn/{m}/booking-overview", SESSION, c -> Reply.flat(bookingOverview(Account.of(store, c))));

        r.get("msisdn/{m}/promotions", SESSION, c -> {
            Account a = Account.of(store, c);
            JsonArray list = new JsonArray();
            for (JsonObject p : Json.objects(Json.list(store.catalogue(), "promotions"))) {
                if (Account.forUserType(p, a.userType()) || a.promotionBooked(Json.str(p, "id"))) list.add(a.render(p));
            }
            return Reply.wrappedList(list);
        });
        r.post("msisdn/{m}/promotions", SESSION, c -> {
            Account a = Account.of(store, c);
            List<String> ids = Json.strings(Json.list(c.body(), "promotions"));
            if (ids.isEmpty()) throw ApiError.field("promotions", "value_missing", "no promotion given");
            for (String id : ids) {
                JsonObject p = store.promotion(id);
                if (p == null || !Account.forUserType(p, a.userType())) throw ApiError.field("promotions", "value_mismatch", "unknown promotion " + id);
                if (a.promotionBooked(id)) throw ApiError.of(ApiError.Kind.CONFLICT, "promotion " + id + " is already booked");
            }
            bookPromotions(a, ids);
            return Reply.done("promo_booked_success");
        });
        r.get("msisdn/{m}/promotions/{id}/details", SESSION, c -> {
            JsonObject p = item(store, c.param("id"), "promotion");
            JsonObject detail = Json.child(Json.child(p, "rules"), "detail").deepCopy();
            return Reply.flat((JsonObject) Json.withOrigin(detail, c.origin));
        });
        r.get("msisdn/{m}/promotions/{id}/document", SESSION, c -> {
            Account a = Account.of(store, c);
            JsonObject p = store.processes.get(c.param("id"));
            JsonObject promo = p != null ? store.promotion(Json.str(p, "target")) : item(store, c.param("id"), "promotion");
            return Reply.bytes("application/pdf", Pdf.page("Vertragszusammenfassung Aktion", itemLines(a, promo, c.param("id"))));
        });
        r.get("msisdn/{m}/promotions/{id}", SESSION, c -> Reply.flat(Account.of(store, c).render(item(store, c.param("id"), "promotion"))));

        r.post("msisdn/{m}/tariff-change/initiate", SESSION, c -> {
            Account a = Account.of(store, c);
            JsonObject product = Json.child(c.body(), "product");
            String id = Json.str(product, "tariff_identifier");
            JsonObject tariff = store.tariff(id);
            if (tariff == null || !Account.forUserType(tariff, a.userType())) throw ApiError.field("tariff_identifier", "value_mismatch", "unknown tariff");
            if (id.equals(Json.str(a.contract(), "tariff_id"))) throw ApiError.of(ApiError.Kind.CONFLICT, "this is the current tariff");
            if (a.contract().has("pending_tariff") && a.contract().get("pending_tariff").isJsonObject()) {
                throw ApiError.of(ApiError.Kind.CONFLICT, "a tariff change is already pending");
            }
            if (Json.bool(a.contract(), "canceled")) throw ApiError.of(ApiError.Kind.NOT_ELIGIBLE, "the contract is canceled");
            List<String> promos = promotionIds(store, a, product, id);
            return Reply.flat(Json.obj("process_id", newProcess(store, a, "tariff-change", id, promos)));
        });
        r.get("msisdn/{m}/tariff-change/{pid}/document", SESSION, c -> processPdf(store, c, "tariff-change"));
        r.post("msisdn/{m}/tariff-change/{pid}/confirm", SESSION, c -> {
            Account a = Account.of(store, c);
            JsonObject p = store.processes.get(c.param("pid"));
            if (p == null) throw ApiError.of(ApiError.Kind.NOT_FOUND, "unknown tariff change");
            confirmable(c, p, "tariff-change");
            JsonObject tariff = store.tariff(Json.str(p, "target"));
            a.charge(Json.num(tariff, "transfer_fee"), "Tarifwechsel zu " + Json.str(tariff, "headline"));
            if (a.postpaid()) {
                a.contract().add("pending_tariff", Json.obj("id", Json.str(tariff, "id"), "date", Account.date(Account.firstOfNextMonth())));
            } else {
                a.contract().addProperty("tariff_id", Json.str(tariff, "id"));
                a.contract().addProperty("tariff_since", Account.date(Account.today()));
            }
            bookPromotions(a, Json.strings(p.getAsJsonArray("promotions")));
            p.addProperty("status", "confirmed");
            return Reply.done();
        });

        r.post("msisdn/{m}/contracts/{cid}/cancellation", SESSION, c -> {
            Account a = contractOf(store, c);
            if (Json.bool(a.contract(), "canceled")) throw ApiError.of(ApiError.Kind.CONFLICT, "the contract is already canceled");
            LocalDate date = Account.parseDate(c.form("cancel_date"));
            String reason = c.form("cancel_reason_key");
            new ApiError.Form()
                    .check(date != null && !date.isBefore(a.possibleCancellationDate()), "cancel_date", date == null ? "value_missing" : "value_mismatch",
                            "earliest date is " + a.possibleCancellationDate())
                    .check(Json.find(Json.list(store.content(), "cancellation_reasons"), "reason_key", reason) != null, "cancel_reason_key", "value_mismatch", "unknown reason")
                    .throwIfInvalid();
            a.contract().addProperty("canceled", true);
            a.contract().addProperty("cancellation_date", Account.date(date));
            a.contract().addProperty("cancel_reason_key", reason);
            a.contract().addProperty("cancel_reason_text", c.form("cancel_reason_text"));
            return Reply.done();
        });
        r.delete("msisdn/{m}/contracts/{cid}/cancellation", SESSION, c -> {
            Account a = contractOf(store, c);
            if (!Json.bool(a.contract(), "canceled")) throw ApiError.of(ApiError.Kind.CONFLICT, "the contract is not canceled");
            for (String k : List.of("cancel_reason_key", "cancel_reason_text")) a.contract().remove(k);
            a.contract().addProperty("canceled", false);
            a.contract().addProperty("cancellation_date", "");
            return Reply.done();
        });
    }

    static JsonObject item(Store store, String id, String type) {
        JsonObject o = store.item(id);
        if (o == null || !type.equals(Json.str(o, "type"))) throw ApiError.of(ApiError.Kind.NOT_FOUND, "no " + type + " " + id);
        return o;
    }

    private static Account contractOf(Store store, Call c) {
        Account a = Account.of(store, c);
        if (!c.param("cid").equals(Json.str(a.data(), "contract_id"))) throw ApiError.of(ApiError.Kind.NOT_FOUND, "unknown contract " + c.param("cid"));
        return a;
    }

    private static JsonObject cancelableEntry(Account a, String optionId) {
        for (JsonObject[] p : a.activeOptions()) {
            if (Json.str(p[1], "id").equals(optionId)) {
                if (Json.bool(p[0], "canceled")) throw ApiError.of(ApiError.Kind.CONFLICT, "option " + optionId + " is already canceled");
                return p[0];
            }
        }
        throw ApiError.field("tariff_option_id", "value_mismatch", "option " + optionId + " is not booked");
    }

    /** Promotion ids of an initiate body, checked against the promotion's targets. */
    private static List<String> promotionIds(Store store, Account a, JsonObject product, String targetId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject p : Json.objects(Json.list(product, "promotions"))) {
            String id = Json.str(p, "promotion_id");
            JsonObject promo = store.promotion(id);
            JsonObject rules = promo == null ? null : Json.child(promo, "rules");
            boolean targets = rules != null && (Json.strings(rules.getAsJsonArray("target_tariffs")).contains(targetId)
                    || Json.strings(rules.getAsJsonArray("target_options")).contains(targetId));
            if (!targets || !Account.forUserType(promo, a.userType())) throw ApiError.field("promotions", "value_mismatch", "promotion " + id + " does not apply");
            if (!a.promotionBooked(id)) ids.add(id);
        }
        return ids;
    }

    /** Books promotions; their credit incentives are granted at once. */
    static void bookPromotions(Account a, List<String> ids) {
        for (String id : ids) {
            if (a.promotionBooked(id)) continue;
            a.promotionEntries().add(Json.obj("id", id, "booked_on", Account.date(Account.today())));
            for (JsonObject inc : Json.objects(Json.list(a.store.promotion(id), "incentives"))) {
                if ("credit".equals(Json.str(inc, "type"))) a.grant(Json.num(Json.child(inc, "discount"), "unit"), Json.str(inc, "headline"));
            }
        }
    }

    static String newProcess(Store store, Account a, String kind, String target, List<String> promotions) {
        String id = store.nextId(kind);
        store.processes.put(id, Json.obj("id", id, "kind", kind, "msisdn", a.msisdn(), "target", target,
                "promotions", Json.strArray(promotions), "status", "initiated", "created", Account.now()));
        return id;
    }

    static JsonObject process(Store store, Call c, String kind) {
        JsonObject p = store.processes.get(c.param("pid"));
        if (p == null || !kind.equals(Json.str(p, "kind")) || !c.msisdn().equals(Json.str(p, "msisdn"))) {
            throw ApiError.of(ApiError.Kind.NOT_FOUND, "unknown " + kind + " process " + c.param("pid"));
        }
        return p;
    }

    static void confirmable(Call c, JsonObject p, String kind) {
        if (!kind.equals(Json.str(p, "kind")) || !c.msisdn().equals(Json.str(p, "msisdn"))) throw ApiError.of(ApiError.Kind.NOT_FOUND, "unknown process");
        if (!"initiated".equals(Json.str(p, "status"))) throw ApiError.of(ApiError.Kind.CONFLICT, "the process is " + Json.str(p, "status"));
        requireConfirmed(c);
    }

    static void requireConfirmed(Call c) {
        if (!Json.bool(c.body(), "contract_summary_confirmed")) {
            throw ApiError.field("contract_summary_confirmed", "value_missing", "the contract summary must be confirmed");
        }
    }

    /** The contract summary of a process; for option bookings the option id is accepted as well. */
    private static Reply processPdf(Store store, Call c, String kind) {
        Account a = Account.of(store, c);
        JsonObject p = store.processes.get(c.param("pid"));
        JsonObject item = p == null && kind.startsWith("option") ? store.option(c.param("pid")) : null;
        if (item == null) item = store.item(Json.str(process(store, c, kind), "target"));
        String title = switch (kind) {
            case "tariff-change" -> "Vertragszusammenfassung Tarifwechsel";
            case "option-cancel" -> "Bestätigung Kündigung der Option";
            default -> "Vertragszusammenfassung Option";
        };
        return Reply.bytes("application/pdf", Pdf.page(title, itemLines(a, item, c.param("pid"))));
    }

    static List<String> itemLines(Account a, JsonObject item, String reference) {
        List<String> lines = new ArrayList<>();
        lines.add("Kunde: " + a.name() + ", Rufnummer " + a.msisdn());
        lines.add("Vorgang: " + reference + " vom " + Account.today());
        lines.add("Produkt: " + Json.str(item, "headline") + " - " + Json.str(item, "subline"));
        lines.add("Grundpreis: " + DashboardApi.euro(Json.num(item, "basic_fee")));
        if (Json.dbl(item, "inclusive_volume") > 0) lines.add("Datenvolumen: " + DashboardApi.trim(Json.dbl(item, "inclusive_volume")) + " " + Json.str(item, "inclusive_volume_unit", "GB"));
        if (Json.num(item, "contract_period") > 0) lines.add("Mindestlaufzeit: " + Json.num(item, "contract_period") + " Monate");
        lines.add(Json.str(item, "copy"));
        return lines;
    }

    static JsonObject bookingOverview(Account a) {
        JsonArray volumeItems = new JsonArray();
        JsonArray costItems = new JsonArray();
        JsonArray additional = new JsonArray();
        double volume = 0;
        int costs = 0;
        List<JsonObject> items = new ArrayList<>();
        if (a.tariff() != null) items.add(a.tariff());
        a.activeOptions().forEach(p -> items.add(p[1]));
        for (JsonObject item : items) {
            JsonObject rendered = a.render(item);
            if (Account.allowance(item, "data") > 0) {
                volume += Account.allowance(item, "data") / 100.0;
                volumeItems.add(rendered);
            }
            if (Account.cycleDays(item) == 0) {
                costs += Json.num(item, "basic_fee");
                costItems.add(rendered);
            }
            // the card shows the costs to contract customers alone: a prepaid's options stand with the additional items
            if (Account.cycleDays(item) > 0 || !a.postpaid() && item != a.tariff()) additional.add(rendered);
        }
        for (JsonObject e : Json.objects(a.promotionEntries())) {
            JsonObject p = a.store.promotion(Json.str(e, "id"));
            if (p != null) additional.add(a.render(p));
        }
        return Json.obj("booked_tariff", a.tariff() == null ? null : a.render(a.tariff()),
                "aggregated_volumes", Json.obj("sum", volume, "sum_unit", "GB", "items", volumeItems),
                "aggregated_costs", Json.obj("sum", (double) costs, "items", costItems),
                "additional_items", additional);
    }
}
