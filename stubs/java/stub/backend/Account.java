// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One customer record of the store with what is computed from it: booked items, balance,
 * consumption, dates, and catalogue items rendered as the app's TariffItemData.
 */
final class Account {
    static final ZoneId ZONE = ZoneId.of("Europe/Berlin");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    static final String[] TYPES = {"data", "min", "sms"};

    final Store store;
    final JsonObject rec;
    final String origin;

    Account(Store store, JsonObject rec, String origin) {
        this.store = store;
        this.rec = rec;
        this.origin = origin;
    }

    static Account of(Store store, Call c) {
        if (c.customer == null) throw ApiError.of(ApiError.Kind.TOKEN, "no session");
        return new Account(store, c.customer, c.origin);
    }

    // --- identity ---

    JsonObject data() { return Json.child(rec, "customer"); }
    JsonObject contract() { return Json.child(rec, "contract"); }
    JsonObject sim() { return Json.child(rec, "sim"); }
    String msisdn() { return Json.str(data(), "msisdn"); }
    String userType() { return Json.str(rec, "user_type"); }
    boolean postpaid() { return "PUC".equals(userType()); }
    String name() { return (Json.str(data(), "first_name") + " " + Json.str(data(), "last_name")).trim(); }

    List<String> scopes() { return Json.strings(Json.list(rec, "scope")); }

    boolean hasScope(String... any) {
        List<String> mine = scopes();
        return Arrays.stream(any).anyMatch(mine::contains);
    }

    void requireScope(String... any) {
        if (!hasScope(any)) throw ApiError.of(ApiError.Kind.SCOPE, "needs one of the scopes " + String.join(", ", any));
    }

    /** Writes need "mydata:write" or the named sub-scope. */
    void requireWrite(String area) {
        requireScope("mydata:write", "mydata:write:" + area);
    }

    String avatarUrl() {
        JsonObject a = Json.find(Json.list(store.content(), "avatars"), "id", Json.str(data(), "avatar_id"));
        return a == null ? "" : url(Json.str(a, "url"));
    }

    String url(String path) {
        return path.replace("${origin}", origin);
    }

    // --- dates ---

    static LocalDate today() { return LocalDate.now(ZONE); }
    static String date(LocalDate d) { return d == null ? "" : d.toString(); }
    static String dateTime(LocalDate d) { return d.atTime(23, 59, 59).atZone(ZONE).format(DATE_TIME); }
    static String now() { return ZonedDateTime.now(ZONE).format(DATE_TIME); }
    static LocalDate endOfMonth(LocalDate d) { return d.withDayOfMonth(d.lengthOfMonth()); }
    static LocalDate firstOfNextMonth() { return today().plusMonths(1).withDayOfMonth(1); }

    /** Accepts yyyy-MM-dd and dd.MM.yyyy; null when neither fits. */
    static LocalDate parseDate(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            return LocalDate.parse(s.trim());
        } catch (DateTimeParseException e) {
            try {
                return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("d.M.yyyy"));
            } catch (DateTimeParseException e2) {
                return null;
            }
        }
    }

    /**
     * The first date the contract can end: terms of contract_period months (1 for contracts
     * without a minimum term) counted from the start date, with one month of notice.
     */
    LocalDate possibleCancellationDate() {
        LocalDate start = parseDate(Json.str(contract(), "start_date"));
        if (start == null) start = today().withDayOfMonth(1);
        JsonObject t = tariff();
        int period = Math.max(1, t == null ? 1 : Json.num(t, "contract_period"));
        LocalDate earliest = today().plusMonths(1);
        LocalDate end = start.plusMonths(period).minusDays(1);
        while (end.isBefore(earliest)) end = end.plusMonths(period);
        return end;
    }

    // --- booked items ---

    JsonObject tariff() { return store.tariff(Json.str(contract(), "tariff_id")); }

    JsonArray optionEntries() { return Json.list(rec, "options"); }

    JsonArray promotionEntries() { return Json.list(rec, "promotions"); }

    JsonObject optionEntry(String id) { return Json.find(optionEntries(), "id", id); }

    /** Days an item's own cycle lasts, 0 for items that follow the monthly cycle. */
    static int cycleDays(JsonObject item) {
        JsonObject d = item.getAsJsonObject("duration");
        if (d == null || !"day".equals(Json.str(d, "unit"))) return 0;
        return Json.num(d, "amount");
    }

    /** End of an option's current cycle; null once it has run out. */
    LocalDate optionExpiry(JsonObject entry, JsonObject item) {
        LocalDate booked = parseDate(Json.str(entry, "booked_on"));
        if (booked == null) booked = today();
        int days = cycleDays(item);
        if (days <= 0) {
            LocalDate end = endOfMonth(today());
            LocalDate canceledOn = parseDate(Json.str(entry, "cancellation_date"));
            if (Json.bool(entry, "canceled") && canceledOn != null && canceledOn.isBefore(today())) return null;
            return end;
        }
        LocalDate end = booked.plusDays(days - 1L);
        if (Json.bool(item, "automatic_extension") && !Json.bool(entry, "canceled")) {
            while (end.isBefore(today())) end = end.plusDays(days);
        }
        return end.isBefore(today()) ? null : end;
    }

    /** Booked options still running, as [entry, catalogue item] pairs. */
    List<JsonObject[]> activeOptions() {
        List<JsonObject[]> out = new ArrayList<>();
        for (JsonObject e : Json.objects(optionEntries())) {
            JsonObject item = store.option(Json.str(e, "id"));
            if (item != null && optionExpiry(e, item) != null) out.add(new JsonObject[] {e, item});
        }
        return out;
    }

    boolean optionBooked(String id) {
        return activeOptions().stream().anyMatch(p -> Json.str(p[1], "id").equals(id));
    }

    boolean promotionBooked(String id) {
        return Json.find(promotionEntries(), "id", id) != null;
    }

    static boolean forUserType(JsonObject item, String userType) {
        JsonObject rules = item.getAsJsonObject("rules");
        List<String> types = rules == null ? List.of() : Json.strings(rules.getAsJsonArray("user_types"));
        return types.isEmpty() || types.contains(userType);
    }

    /** Whether an option can be added to the current tariff. */
    boolean optionAllowed(JsonObject option) {
        if (!forUserType(option, userType())) return false;
        JsonObject rules = option.getAsJsonObject("rules");
        List<String> tariffs = rules == null ? List.of() : Json.strings(rules.getAsJsonArray("tariffs"));
        return tariffs.isEmpty() || tariffs.contains(Json.str(contract(), "tariff_id"));
    }

    // --- money ---

    int balance() {
        int sum = 0;
        for (JsonObject e : Json.objects(Json.list(rec, "ledger"))) if (!"bonus".equals(Json.str(e, "type"))) sum += Json.num(e, "amount");
        return sum;
    }

    int bonus() {
        int sum = 0;
        for (JsonObject e : Json.objects(Json.list(rec, "ledger"))) if ("bonus".equals(Json.str(e, "type"))) sum += Json.num(e, "amount");
        return sum;
    }

    void credit(int cents, String type, String text) {
        Json.list(rec, "ledger").add(Json.obj("date", date(today()), "amount", cents, "type", type, "text", text));
    }

    /** Prepaid: taken from the balance (refused when it is too low). Contract: put on the invoice. */
    void charge(int cents, String text) {
        if (cents <= 0) return;
        if (postpaid()) {
            Json.list(rec, "invoice_items").add(Json.obj("date", date(today()), "amount", cents, "text", text));
            return;
        }
        if (balance() < cents) {
            throw ApiError.of(ApiError.Kind.INSUFFICIENT_BALANCE,
                    "balance " + balance() + " is below the price " + cents);
        }
        credit(-cents, "charge", text);
    }

    /** The price of a booked item: monthly items of a contract are billed with the month's fees. */
    void chargeBooking(JsonObject item, String text) {
        if (postpaid() && cycleDays(item) == 0) return;
        charge(Json.num(item, "basic_fee"), text);
    }

    /** Prepaid: bonus credit. Contract: a credit on this month's invoice. */
    void grant(int cents, String text) {
        if (postpaid()) Json.list(rec, "invoice_items").add(Json.obj("date", date(today()), "amount", -cents, "text", text));
        else credit(cents, "bonus", text);
    }

    /** Monthly fee of the tariff and running monthly options. */
    int monthlyFees() {
        int sum = tariff() == null ? 0 : Json.num(tariff(), "basic_fee");
        for (JsonObject[] p : activeOptions()) if (cycleDays(p[1]) == 0) sum += Json.num(p[1], "basic_fee");
        return sum;
    }

    /** Costs per month (yyyy-MM -> cents): invoice items plus this month's fees. */
    Map<String, Integer> costsByMonth() {
        Map<String, Integer> months = new TreeMap<>();
        for (JsonObject e : Json.objects(Json.list(rec, "invoice_items"))) {
            String month = Json.str(e, "date");
            if (month.length() >= 7) months.merge(month.substring(0, 7), Json.num(e, "amount"), Integer::sum);
        }
        months.merge(today().toString().substring(0, 7), monthlyFees(), Integer::sum);
        return months;
    }

    // --- consumption ---

    /** Allowance of an item for one type: data in hundredths of a GB, minutes, SMS. */
    static int allowance(JsonObject item, String type) {
        return switch (type) {
            case "data" -> {
                double v = Json.dbl(item, "inclusive_volume");
                yield (int) Math.round("MB".equalsIgnoreCase(Json.str(item, "inclusive_volume_unit")) ? v / 10 : v * 100);
            }
            case "min" -> Json.num(item, "inclusive_min");
            case "sms" -> Json.num(item, "inclusive_sms");
            default -> 0;
        };
    }

    static String unit(String type) {
        return switch (type) {
            case "data" -> "GB";
            case "min" -> "min";
            default -> "SMS";
        };
    }

    /** One allowance of one booked item, with its share of the usage. */
    record Bucket(String type, JsonObject item, int max, int left, LocalDate expires, boolean ownCycle) {}

    /**
     * The usage recorded per type is taken from the monthly allowances first (tariff, then
     * options in booking order), then from options with their own cycle.
     */
    List<Bucket> buckets() {
        List<JsonObject[]> items = new ArrayList<>();
        if (tariff() != null) items.add(new JsonObject[] {null, tariff()});
        items.addAll(activeOptions());
        items.sort((a, b) -> Boolean.compare(cycleDays(a[1]) > 0, cycleDays(b[1]) > 0));
        JsonObject usage = Json.child(rec, "usage");
        List<Bucket> out = new ArrayList<>();
        for (String type : TYPES) {
            // Data use is recorded in MB, the allowances in hundredths of a GB.
            int used = type.equals("data") ? (int) Math.round(Json.num(usage, type) / 10.0) : Json.num(usage, type);
            for (JsonObject[] p : items) {
                int max = allowance(p[1], type);
                if (max <= 0) continue;
                int take = Math.min(used, max);
                used -= take;
                LocalDate expires = p[0] == null ? endOfMonth(today()) : optionExpiry(p[0], p[1]);
                out.add(new Bucket(type, p[1], max, max - take, expires, cycleDays(p[1]) > 0));
            }
        }
        return out;
    }

    JsonObject consumptionData() {
        Map<String, JsonObject> summary = new LinkedHashMap<>();
        JsonArray cycles = new JsonArray();
        for (Bucket b : buckets()) {
            if (b.ownCycle) {
                boolean gb = b.type.equals("data");
                cycles.add(Json.obj("type", b.type, "unit", unit(b.type),
                        "max", gb ? b.max / 100.0 : b.max, "left", gb ? b.left / 100.0 : b.left,
                        "title", Json.str(b.item, "headline"), "text_info", Json.str(b.item, "text_info"),
                        "expiration_date_time", dateTime(b.expires)));
                continue;
            }
            JsonObject s = summary.computeIfAbsent(b.type, t -> Json.obj("type", t, "unit", unit(t), "max", 0, "left", 0, "consumptions", new JsonArray()));
            s.addProperty("max", Json.num(s, "max") + b.max);
            s.addProperty("left", Json.num(s, "left") + b.left);
            // Each item's own row goes out in whole units: the app shows its max as it comes (ConsumptionItem).
            int scale = b.type.equals("data") ? 100 : 1;
            s.getAsJsonArray("consumptions").add(Json.obj("type", b.type, "unit", unit(b.type),
                    "max", Math.round((float) b.max / scale), "left", Math.round((float) b.left / scale),
                    "title", Json.str(b.item, "headline"), "expiration_date", date(b.expires)));
        }
        return Json.obj("consumption_summary", Json.el(new ArrayList<>(summary.values())), "individual_cycle", cycles);
    }

    /** The SingleConsumptionData entries of one booked item. */
    JsonArray consumptionsOf(String itemId) {
        JsonArray out = new JsonArray();
        for (Bucket b : buckets()) {
            if (!Json.str(b.item, "id").equals(itemId)) continue;
            out.add(Json.obj("type", b.type, "unit", unit(b.type), "max", b.max, "left", b.left,
                    "title", Json.str(b.item, "headline"), "expiration_date", date(b.expires), "consumptions", new JsonArray()));
        }
        return out;
    }

    /** Data left in percent of the data allowance; 100 without any data allowance. */
    int dataLeftPercent() {
        int max = 0, left = 0;
        for (Bucket b : buckets()) if (b.type.equals("data")) { max += b.max; left += b.left; }
        return max == 0 ? 100 : (int) (100L * left / max);
    }

    // --- rendering catalogue items as TariffItemData ---

    JsonObject render(JsonObject catalogueItem) {
        JsonObject o = catalogueItem.deepCopy();
        o.remove("rules");
        String id = Json.str(o, "id");
        String type = Json.str(o, "type");
        o.add("consumptions", new JsonArray());
        o.add("documents", Json.arr(Json.obj("url", origin + "/web/products/" + id, "name", "Produktinformationsblatt",
                "show_at", Json.arr("detail", "booking"))));
        o.addProperty("state", "");
        o.addProperty("state_date", "");
        o.addProperty("canceled", false);
        o.addProperty("cancelable", false);
        o.addProperty("cancellation_date", "");
        o.addProperty("possible_cancellation_date", "");
        switch (type) {
            case "tariff" -> renderTariff(o, id);
            case "tariff_option" -> renderOption(o, id, catalogueItem);
            case "promotion" -> renderPromotion(o, id, catalogueItem);
            default -> { }
        }
        return (JsonObject) Json.withOrigin(o, origin);
    }

    private void renderTariff(JsonObject o, String id) {
        boolean current = id.equals(Json.str(contract(), "tariff_id"));
        JsonObject pending = contract().getAsJsonObject("pending_tariff");
        boolean inProcess = pending != null && id.equals(Json.str(pending, "id"));
        if (current) {
            o.addProperty("state", "booked_single");
            o.addProperty("state_date", Json.str(contract(), "start_date"));
            o.add("consumptions", consumptionsOf(id));
            o.addProperty("canceled", Json.bool(contract(), "canceled"));
            o.addProperty("cancelable", !Json.bool(contract(), "canceled") && "ACT".equals(Json.str(data(), "contract_state")));
            o.addProperty("cancellation_date", Json.str(contract(), "cancellation_date"));
            o.addProperty("possible_cancellation_date", date(possibleCancellationDate()));
        } else if (inProcess) {
            o.addProperty("state", "in_process");
            o.addProperty("state_date", Json.str(pending, "date"));
        }
        boolean renewable = current && (Json.bool(data(), "contract_renewal_with_sim_only") || Json.bool(data(), "contract_renewal_with_hardware_only"));
        o.addProperty("renewable", renewable);
        o.addProperty("bookable", !current && !inProcess && pending == null && forUserType(o, userType()) && !Json.bool(contract(), "canceled"));
        JsonArray conditions = new JsonArray();
        if (!current || renewable) {
            LocalDate realization = postpaid() ? firstOfNextMonth() : today();
            int months = postpaid() ? Json.num(o, "contract_period") : 0;
            boolean renewal = postpaid() && (current || months > 0);
            if (!current || Json.bool(data(), "contract_renewal_with_sim_only")) {
                conditions.add(condition(false, Json.num(o, "transfer_fee"), months, realization, renewal));
            }
            // A contract customer may also switch within the running term, without a renewal.
            if (!current && renewal) conditions.add(condition(false, Json.num(o, "transfer_fee"), 0, realization, false));
            if (postpaid() && (!current || Json.bool(data(), "contract_renewal_with_hardware_only"))) {
                conditions.add(condition(true, Json.num(o, "transfer_fee"), 24, realization, true));
            }
        }
        o.add("available_conditions", conditions);
    }

    private JsonObject condition(boolean hardware, int fee, int months, LocalDate realization, boolean renewal) {
        return Json.obj("includes_hardware", hardware, "transfer_fee", fee, "new_duration_days", months == 0 ? 28 : 0,
                "new_duration_month", months, "next_dismissal_date", date(possibleCancellationDate()),
                "realization_date", date(realization), "requires_contract_renewal", renewal);
    }

    private void renderOption(JsonObject o, String id, JsonObject item) {
        JsonObject entry = null;
        for (JsonObject[] p : activeOptions()) if (Json.str(p[1], "id").equals(id)) entry = p[0];
        if (entry != null) {
            LocalDate expiry = optionExpiry(entry, item);
            boolean canceled = Json.bool(entry, "canceled");
            o.addProperty("state", "booked_single");
            o.addProperty("state_date", Json.str(entry, "booked_on"));
            o.add("consumptions", consumptionsOf(id));
            o.addProperty("canceled", canceled);
            o.addProperty("cancelable", !canceled);
            o.addProperty("cancellation_date", Json.str(entry, "cancellation_date"));
            o.addProperty("possible_cancellation_date", date(expiry));
            o.addProperty("expiration_date", date(expiry));
            o.addProperty("expiration_date_time", dateTime(expiry));
        }
        o.addProperty("bookable", entry == null && optionAllowed(item));
    }

    private void renderPromotion(JsonObject o, String id, JsonObject item) {
        JsonObject entry = Json.find(promotionEntries(), "id", id);
        if (entry != null) {
            o.addProperty("state", "booked_single");
            o.addProperty("state_date", Json.str(entry, "booked_on"));
        }
        o.addProperty("bookable", entry == null && forUserType(item, userType()));
        o.addProperty("details", "/web/promotions/" + id);  // the page the app shows in its web view
        JsonObject rules = item.getAsJsonObject("rules");
        JsonObject targets = Json.obj("tariffs", new JsonArray(), "tariff_options", new JsonArray(), "hardware_classes", new JsonArray());
        if (rules != null) {
            for (String t : Json.strings(rules.getAsJsonArray("target_tariffs"))) addTarget(targets, "tariffs", store.tariff(t));
            for (String t : Json.strings(rules.getAsJsonArray("target_options"))) addTarget(targets, "tariff_options", store.option(t));
        }
        o.add("targets", targets);
    }

    private static void addTarget(JsonObject targets, String key, JsonObject item) {
        if (item == null) return;
        targets.getAsJsonArray(key).add(Json.obj("id", Json.str(item, "id"), "type", Json.str(item, "type"),
                "headline", Json.str(item, "headline"), "basic_fee", Json.num(item, "basic_fee")));
    }
}
