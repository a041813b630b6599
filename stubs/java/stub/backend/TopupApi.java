// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stub.backend.Router.Auth.SESSION;

/** Prepaid top-ups: status, single top-up, automatic top-up, voucher codes. */
final class TopupApi {
    static final List<String> AUTO_STATES = List.of("", "threshold", "threshold_mmo", "timed_monthly", "timed_date");

    private TopupApi() {}

    static void register(Router r, Store store) {
        r.get("msisdn/{m}/topup/status", SESSION, c -> {
            Account a = prepaid(store, c);
            JsonObject auto = Json.child(a.rec, "auto_topup");
            return Reply.flat(Json.obj("auto_topup_status", Json.str(auto, "status"), "auto_topup_amount", Json.num(auto, "amount"),
                    "auto_topup_threshold", Json.num(auto, "threshold"), "topups", amounts(store).deepCopy(),
                    "single_payment_types", Json.strArray(paymentTypes(a))));
        });

        r.post("msisdn/{m}/topup/single", SESSION, c -> {
            Account a = prepaid(store, c);
            int amount = Json.num(c.body(), "amount");
            if (!amountListed(store, amount)) {
                throw ApiError.field("amount", "value_mismatch", "amount must be one of " + amounts(store));
            }
            String type = c.form("payment_type");
            if (type.equals("paypal")) {
                String media = c.form("payment_token");
                boolean paid = store.flexmodes.values().stream().anyMatch(f -> media.equals(Json.str(f, "media_id"))
                        && a.msisdn().equals(Json.str(f, "msisdn")) && "paypal".equals(Json.str(f, "type")) && !Json.bool(f, "spent"));
                if (!paid) throw ApiError.field("payment_token", "value_mismatch", "no completed PayPal payment with this token");
                store.flexmodes.values().stream().filter(f -> media.equals(Json.str(f, "media_id"))).forEach(f -> f.addProperty("spent", true));
            } else if ("none".equals(Json.str(Json.child(a.rec, "payment"), "type", "none"))) {
                throw ApiError.of(ApiError.Kind.PAYMENT_PENDING, "no payment method on file");
            }
            a.credit(amount, "topup", type.equals("paypal") ? "Aufladung per PayPal" : "Aufladung");
            // The charge is taken for processing: 202, as the app expects of a single top-up.
            return Reply.json(202, Json.obj("meta", Reply.emptyMeta()));
        });

        r.post("msisdn/{m}/topup/auto", SESSION, c -> {
            Account a = prepaid(store, c);
            String status = c.form("auto_topup_status");
            int amount = Json.num(c.body(), "auto_topup_amount");
            boolean threshold = status.isEmpty() || status.startsWith("threshold");
            new ApiError.Form()
                    .check(AUTO_STATES.contains(status), "auto_topup_status", "value_mismatch", "unknown auto top-up type")
                    .check(status.isEmpty() || amountListed(store, amount) || "threshold_mmo".equals(status), "auto_topup_amount", "value_mismatch", "amount must be one of " + amounts(store))
                    .check(!threshold || status.isEmpty() || c.body().has("auto_topup_threshold"), "auto_topup_threshold", "value_missing", "threshold is required")
                    .check(status.isEmpty() || !"none".equals(Json.str(Json.child(a.rec, "payment"), "type", "none")), "payment", "value_missing", "automatic top-up needs a payment method")
                    .throwIfInvalid();
            JsonObject auto = Json.child(a.rec, "auto_topup");
            auto.addProperty("status", status);
            auto.addProperty("amount", status.isEmpty() ? 0 : amount);
            auto.addProperty("threshold", threshold && !status.isEmpty() ? Json.num(c.body(), "auto_topup_threshold") : 0);
            return Reply.done();
        });

        r.post("msisdn/{m}/topup/voucher", SESSION, c -> {
            Account a = prepaid(store, c);
            String code = c.form("code").replace(" ", "").toUpperCase();
            if (!code.matches("[0-9A-Z]{8,20}")) throw ApiError.field("code", code.isEmpty() ? "value_missing" : "value_mismatch", "not a voucher code");
            JsonObject voucher = Json.find(Json.list(store.catalogue(), "vouchers"), "code", code);
            if (voucher == null) throw ApiError.field("code", "invalid", "unknown voucher code");
            if (Json.has(voucher, "redeemed_by")) throw ApiError.field("code", "already_used", "the voucher was already redeemed");
            voucher.addProperty("redeemed_by", a.msisdn());
            a.credit(Json.num(voucher, "amount"), Json.str(voucher, "kind", "voucher"), "Aufladung mit Guthabenkarte");
            return Reply.done();
        });
    }

    private static Account prepaid(Store store, Call c) {
        Account a = Account.of(store, c);
        if (a.postpaid()) throw ApiError.of(ApiError.Kind.FORBIDDEN, "top-ups are for prepaid customers");
        return a;
    }

    private static JsonArray amounts(Store store) {
        return Json.list(store.settings(), "topup_amounts");
    }

    private static boolean amountListed(Store store, int amount) {
        return Json.strings(amounts(store)).stream().anyMatch(s -> Integer.parseInt(s) == amount);
    }

    /** PayPal always; direct debit or card when stored. */
    static List<String> paymentTypes(Account a) {
        List<String> types = new ArrayList<>();
        String stored = Json.str(Json.child(a.rec, "payment"), "type", "none");
        if (!stored.equals("none")) types.add(stored);
        types.add("paypal");
        return types;
    }
}
