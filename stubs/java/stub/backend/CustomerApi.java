// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;

import static stub.backend.Router.Auth.SESSION;

/** Customer data, profile changes, payment data, flex-mode payments, documents, data export, contact. */
final class CustomerApi {
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    static final Pattern ZIP = Pattern.compile("\\d{5}");
    static final Pattern PHONE = Pattern.compile("\\+?[0-9 /-]{6,20}");

    private CustomerApi() {}

    static void register(Router r, Store store) {
        r.get("msisdn/{m}/customer-data", SESSION, c -> Reply.flat(customerData(Account.of(store, c))));

        r.put("msisdn/{m}/customer/contact", SESSION, c -> {
            Account a = Account.of(store, c);
            a.requireWrite("contact");
            JsonObject b = c.body();
            JsonObject addr = Json.child(b, "address");
            String email = Json.str(b, "email").trim();
            String phone = Json.str(b, "contact_number").trim();
            new ApiError.Form()
                    .check(!Json.str(addr, "street").isBlank(), "street", "value_missing", "street is required")
                    .check(!Json.str(addr, "house_number").isBlank(), "house_number", "value_missing", "house number is required")
                    .check(ZIP.matcher(Json.str(addr, "zip").trim()).matches(), "zip", Json.str(addr, "zip").isBlank() ? "value_missing" : "value_mismatch", "zip must have five digits")
                    .check(!Json.str(addr, "city").isBlank(), "city", "value_missing", "city is required")
                    .check(email.isEmpty() || EMAIL.matcher(email).matches(), "email", "value_mismatch", "not an e-mail address")
                    .check(phone.isEmpty() || PHONE.matcher(phone).matches(), "contact_number", "value_mismatch", "not a phone number")
                    .throwIfInvalid();
            JsonObject d = a.data();
            for (String k : List.of("street", "house_number", "zip", "city", "address_supplement")) d.addProperty(k, Json.str(addr, k).trim());
            d.addProperty("contact_number", phone);
            if (!email.isEmpty()) changeEmail(a, email);
            return Reply.done();
        });

        r.put("msisdn/{m}/customer/email", SESSION, c -> {
            Account a = Account.of(store, c);
            a.requireWrite("contact");
            String email = c.form("email");
            if (!EMAIL.matcher(email).matches()) throw ApiError.field("email", email.isEmpty() ? "value_missing" : "value_mismatch", "not an e-mail address");
            changeEmail(a, email);
            return Reply.done();
        });

        r.put("msisdn/{m}/customer/invoice-channel", SESSION, c -> {
            Account a = Account.of(store, c);
            a.requireWrite("billing");
            String channel = c.form("billing_delivery");
            if (!List.of("mail", "email", "online").contains(channel)) throw ApiError.field("billing_delivery", "value_mismatch", "mail, email or online");
            if (channel.equals("email") && Json.str(a.data(), "email").isEmpty()) throw ApiError.field("email", "value_missing", "no e-mail address on file");
            a.data().addProperty("billing_delivery", channel);
            return Reply.done();
        });

        r.put("msisdn/{m}/customer/avatar", SESSION, c -> {
            Account a = Account.of(store, c);
            a.requireWrite("avatar");
            String id = c.form("avatar_id");
            if (!id.isEmpty() && Json.find(Json.list(store.content(), "avatars"), "id", id) == null) {
                throw ApiError.field("avatar_id", "value_mismatch", "unknown avatar");
            }
            a.data().addProperty("avatar_id", id);
            return Reply.done();
        });

        r.get("msisdn/{m}/email-validation", SESSION, c -> Reply.flat(Json.obj("status", Json.str(c.customer, "email_validation"))));
        r.post("msisdn/{m}/email-validation", SESSION, c -> {
            Account a = Account.of(store, c);
            String email = Json.str(a.data(), "email");
            if (email.isEmpty()) throw ApiError.field("email", "value_missing", "no e-mail address on file");
            if ("successful".equals(Json.str(c.customer, "email_validation"))) throw ApiError.of(ApiError.Kind.CONFLICT, "the address is already confirmed");
            sendValidationMail(store, a, c.origin);
            return Reply.flat(Json.obj("status", Json.str(c.customer, "email_validation")));
        });

        r.get("msisdn/{m}/payment-data", SESSION, c -> {
            JsonObject p = Json.child(c.customer, "payment");
            return Reply.flat(Json.obj("owner", Json.str(p, "owner"), "iban", maskIban(Json.str(p, "iban")),
                    "type", Json.str(p, "type", "none"), "cc_number", Json.str(p, "cc_number"),
                    "cc_provider", Json.str(p, "cc_provider"), "cc_expiration_date", Json.str(p, "cc_expiration_date")));
        });

        r.put("msisdn/{m}/payment-data/debit", SESSION, c -> {
            Account a = Account.of(store, c);
            a.requireWrite("payment");
            String owner = c.form("owner");
            String iban = c.form("iban").replace(" ", "").toUpperCase();
            new ApiError.Form()
                    .check(!owner.isEmpty(), "owner", "value_missing", "account holder is required")
                    .check(ibanOk(iban), "iban", iban.isEmpty() ? "value_missing" : "value_mismatch", "not a valid IBAN")
                    .throwIfInvalid();
            c.customer.add("payment", Json.obj("type", "debit", "owner", owner, "iban", iban,
                    "cc_number", "", "cc_provider", "", "cc_expiration_date", ""));
            return Reply.done();
        });

        r.put("msisdn/{m}/payment-data/credit_card", SESSION, c -> {
            Account a = Account.of(store, c);
            a.requireWrite("payment");
            String mediaId = c.form("flex_mode_id");
            JsonObject flex = null;
            for (JsonObject f : store.flexmodes.values()) {
                if (mediaId.equals(Json.str(f, "media_id")) && a.msisdn().equals(Json.str(f, "msisdn")) && "cc".equals(Json.str(f, "type"))) flex = f;
            }
            if (flex == null) throw ApiError.field("flex_mode_id", "value_mismatch", "no completed card payment with this id");
            JsonObject card = flex.getAsJsonObject("card");
            c.customer.add("payment", Json.obj("type", "cc", "owner", Json.str(c.body(), "owner", Json.str(card, "holder")), "iban", "",
                    "cc_number", Json.str(c.body(), "cc_number", Json.str(card, "last4_digits")),
                    "cc_provider", Json.str(c.body(), "cc_provider", Json.str(flex, "brand")),
                    "cc_expiration_date", Json.str(c.body(), "cc_expiration_date",
                            Json.str(card, "expiry_year") + "-" + Json.str(card, "expiry_month"))));
            return Reply.done();
        });

        r.post("market/{tenant}/flexmode-token/{type}", SESSION, c -> {
            String type = c.param("type");
            if (!List.of("cc", "paypal").contains(type)) throw ApiError.field("payment_type", "value_mismatch", "cc or paypal");
            int amount = Json.num(c.body(), "amount");
            if (type.equals("paypal") && amount <= 0) throw ApiError.field("amount", "value_missing", "paypal needs an amount");
            String token = store.hex(16);
            store.flexmodes.put(token, Json.obj("token", token, "type", type, "msisdn", c.msisdn(), "amount", amount,
                    "status", "pending", "created", Account.now()));
            return Reply.flat(Json.obj("flexmode_token", token));
        });

        r.get("market/{tenant}/flexmode-token/{token}", SESSION, c -> {
            JsonObject f = store.flexmodes.get(c.param("token"));
            if (f == null || !c.msisdn().equals(Json.str(f, "msisdn"))) throw ApiError.of(ApiError.Kind.NOT_FOUND, "unknown flex-mode token");
            if (!"completed".equals(Json.str(f, "status"))) throw ApiError.of(ApiError.Kind.PAYMENT_PENDING, "the payment widget was not completed");
            return Reply.exact(Json.obj("data", Json.obj("brand", Json.str(f, "brand"), "card", f.get("card").deepCopy(),
                    "flexmode_token", Json.str(f, "token"), "media_id", Json.str(f, "media_id"))));
        });

        r.get("msisdn/{m}/evn-setting", SESSION, c -> Reply.flat(Json.obj("status", Json.str(c.customer, "evn", "disabled"))));
        r.put("msisdn/{m}/evn-setting", SESSION, c -> {
            Account.of(store, c).requireWrite("evn");
            String status = c.form("status");
            if (!List.of("full", "short", "disabled").contains(status)) throw ApiError.field("status", "value_mismatch", "full, short or disabled");
            c.customer.addProperty("evn", status);
            return Reply.done();
        });

        r.get("msisdn/{m}/service-options", SESSION, c -> Reply.exact(serviceOptions(c.customer)));
        r.post("msisdn/{m}/service-options", SESSION, c -> {
            Account.of(store, c).requireScope("mydata:write");
            JsonObject b = c.body();
            if (!b.has("anonymous_call_rejection")) throw ApiError.field("anonymous_call_rejection", "value_missing", "a boolean is required");
            Json.child(c.customer, "service_options").addProperty("anonymous_call_rejection", Json.bool(b, "anonymous_call_rejection"));
            return Reply.exact(serviceOptions(c.customer));
        });

        r.get("msisdn/{m}/documents", SESSION, c -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : Json.objects(Json.list(c.customer, "documents"))) list.add(document(d, c.origin, false));
            return Reply.wrappedList(list);
        });
        r.get("msisdn/{m}/documents/{id}", SESSION, c -> {
            JsonObject d = Json.find(Json.list(c.customer, "documents"), "id", c.param("id"));
            if (d == null) throw ApiError.of(ApiError.Kind.NOT_FOUND, "unknown document");
            d.addProperty("already_accessed", true);
            return Reply.flat(document(d, c.origin, true));
        });

        r.get("msisdn/{m}/gdpr/data-portability", SESSION, c -> {
            JsonArray rows = new JsonArray();
            exportRows(Account.of(store, c)).forEach(row -> rows.add(Json.obj("name", row[0], "value", row[1])));
            return Reply.exact(Json.obj("data", rows));
        });
        r.post("msisdn/{m}/gdpr/data-portability.csv", SESSION, c -> {
            if (!Json.str(c.body(), "password").equals(Json.str(c.customer, "password"))) {
                throw ApiError.field("password", "value_mismatch", "password is wrong");
            }
            StringBuilder csv = new StringBuilder("name;value\n");
            for (String[] row : exportRows(Account.of(store, c))) csv.append(row[0]).append(';').append(row[1].replace(';', ',')).append('\n');
            return Reply.text("text/csv; charset=utf-8", csv.toString())
                    .header("Content-Disposition", "attachment; filename=\"daten.csv\"");
        });

        r.post("msisdn/{m}/device-token", SESSION, c -> {
            String token = c.form("token");
            if (token.isEmpty()) throw ApiError.field("token", "value_missing", "device token is required");
            String contract = Json.str(Account.of(store, c).data(), "contract_id");
            if (!contract.equals(c.form("contract_id"))) throw ApiError.field("contract_id", "value_mismatch", "not this customer's contract");
            JsonArray tokens = Json.list(c.customer, "device_tokens");
            JsonObject old = Json.find(tokens, "token", token);
            if (old != null) tokens.remove(old);
            JsonObject entry = c.body().deepCopy();
            entry.addProperty("registered", Account.now());
            tokens.add(entry);
            return Reply.json(201, Json.obj("meta", Reply.emptyMeta()));
        });

        r.post("msisdn/{m}/contact", SESSION, c -> {
            String email = c.form("email");
            String phone = c.form("phone");
            new ApiError.Form()
                    .check(!c.form("firstname").isEmpty(), "firstname", "value_missing", "first name is required")
                    .check(!c.form("lastname").isEmpty(), "lastname", "value_missing", "last name is required")
                    .check(!c.form("message").isEmpty(), "message", "value_missing", "message is required")
                    .check(!email.isEmpty() || !phone.isEmpty(), email.isEmpty() ? "email" : "phone", "value_missing", "e-mail or phone is required")
                    .check(email.isEmpty() || EMAIL.matcher(email).matches(), "email", "value_mismatch", "not an e-mail address")
                    .check(phone.isEmpty() || PHONE.matcher(phone).matches(), "phone", "value_mismatch", "not a phone number")
                    .check(List.of("", "mr", "mrs").contains(c.form("salutation")), "salutation", "value_mismatch", "mr or mrs")
                    .throwIfInvalid();
            JsonObject msg = c.body().deepCopy();
            msg.addProperty("channel", "contact");
            msg.addProperty("msisdn", c.msisdn());
            msg.addProperty("sent_at", System.currentTimeMillis());
            store.outbox.add(msg);
            return Reply.done();
        });
    }

    static JsonObject customerData(Account a) {
        JsonObject d = a.data().deepCopy();
        d.addProperty("msisdn", a.msisdn());
        d.addProperty("customer_type", a.userType());
        d.addProperty("scope", String.join(" ", a.scopes()));
        d.addProperty("avatar_url", a.avatarUrl());
        String email = Json.str(d, "email");
        String validation = Json.str(a.rec, "email_validation");
        d.addProperty("billing_delivery_validation_state", email.isEmpty() ? "none"
                : switch (validation) {
                    case "successful" -> "valid";
                    case "pending" -> "created";
                    default -> "not_validated";
                });
        return d;
    }

    static void changeEmail(Account a, String email) {
        if (email.equalsIgnoreCase(Json.str(a.data(), "email"))) return;
        a.data().addProperty("email", email);
        a.rec.addProperty("email_validation", "not_validated");
    }

    /** Puts a confirmation link into the outbox; opening it (GET /web/email-validation/{token}) confirms. */
    static void sendValidationMail(Store store, Account a, String origin) {
        String token = store.hex(16);
        a.rec.addProperty("email_validation", "pending");
        store.outbox.add(Json.obj("channel", "email-validation", "msisdn", a.msisdn(), "to", Json.str(a.data(), "email"),
                "token", token, "link", origin + "/web/email-validation/" + token, "sent_at", System.currentTimeMillis()));
    }

    /** Marks a pending flex-mode payment as done, as the external payment widget would. */
    static JsonObject completeFlexmode(Store store, String token, String holder, String number, String month, String year) {
        JsonObject f = store.flexmodes.get(token);
        if (f == null) throw ApiError.of(ApiError.Kind.NOT_FOUND, "unknown flex-mode token");
        String digits = number.replaceAll("\\D", "");
        boolean paypal = "paypal".equals(Json.str(f, "type"));
        if (!paypal && digits.length() < 12) throw ApiError.field("cc_number", "value_mismatch", "card number too short");
        String brand = paypal ? "PAYPAL" : digits.startsWith("4") ? "VISA" : digits.startsWith("5") ? "MASTER" : "AMEX";
        f.addProperty("status", "completed");
        f.addProperty("brand", brand);
        f.addProperty("media_id", "media-" + store.hex(8));
        f.add("card", Json.obj("holder", holder, "last4_digits", paypal ? "" : digits.substring(digits.length() - 4),
                "expiry_year", paypal ? "" : year, "expiry_month", paypal ? "" : month));
        return f;
    }

    static JsonObject serviceOptions(JsonObject rec) {
        JsonObject o = Json.child(rec, "service_options");
        return Json.obj("data", Json.arr(Json.obj("name", "anonymous_call_rejection",
                "value", String.valueOf(Json.bool(o, "anonymous_call_rejection")))));
    }

    static JsonObject document(JsonObject d, String origin, boolean withContent) {
        String content = withContent && !"webview".equals(Json.str(d, "type"))
                ? Base64.getEncoder().encodeToString(documentPdf(d)) : "";
        return Json.obj("id", Json.str(d, "id"), "title", Json.str(d, "title"), "content", content,
                "type", Json.str(d, "type"), "uri", origin + "/web/documents/" + Json.str(d, "id"),
                "already_accessed", Json.bool(d, "already_accessed"));
    }

    static byte[] documentPdf(JsonObject d) {
        return Pdf.page(Json.str(d, "title"), Arrays.asList((Json.str(d, "date") + "\n" + Json.str(d, "text")).split("\n")));
    }

    static List<String[]> exportRows(Account a) {
        JsonObject d = a.data();
        List<String[]> rows = new java.util.ArrayList<>();
        for (String k : List.of("salutation", "first_name", "last_name", "birthdate", "msisdn", "customer_id", "contract_id",
                "street", "house_number", "address_supplement", "zip", "city", "email", "contact_number", "billing_delivery", "activation_date")) {
            rows.add(new String[] {k, Json.str(d, k)});
        }
        rows.add(new String[] {"user_type", a.userType()});
        rows.add(new String[] {"tariff", a.tariff() == null ? "" : Json.str(a.tariff(), "headline")});
        for (JsonObject[] p : a.activeOptions()) rows.add(new String[] {"tariff_option", Json.str(p[1], "headline")});
        rows.add(new String[] {"payment_type", Json.str(Json.child(a.rec, "payment"), "type", "none")});
        rows.add(new String[] {"evn", Json.str(a.rec, "evn")});
        return rows;
    }

    static boolean ibanOk(String iban) {
        if (!iban.matches("[A-Z]{2}\\d{2}[A-Z0-9]{11,30}")) return false;
        String moved = iban.substring(4) + iban.substring(0, 4);
        StringBuilder digits = new StringBuilder();
        for (char ch : moved.toCharArray()) digits.append(Character.isDigit(ch) ? String.valueOf(ch) : String.valueOf(ch - 'A' + 10));
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    static String maskIban(String iban) {
        return iban.length() < 8 ? iban : iban.substring(0, 4) + "*".repeat(iban.length() - 8) + iban.substring(iban.length() - 4);
    }
}
