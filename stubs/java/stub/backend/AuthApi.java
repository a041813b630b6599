// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.regex.Pattern;

import static stub.backend.Router.Auth.NONE;
import static stub.backend.Router.Auth.SESSION;

/** Login, token refresh, logout, password reset, password change and the validation rules. */
final class AuthApi {
    private AuthApi() {}

    static void register(Router r, Store store) {
        r.post("authenticate", NONE, c -> {
            String username = c.form("username");
            String password = Json.str(c.body(), "password");
            new ApiError.Form()
                    .check(!username.isEmpty(), "msisdn", "value_missing", "username is required")
                    .check(!password.isEmpty(), "password", "value_missing", "password is required")
                    .throwIfInvalid();
            JsonObject rec = store.customer(username);
            if (rec == null || !password.equals(Json.str(rec, "password"))) {
                throw ApiError.of(ApiError.Kind.CREDENTIALS, "msisdn or password is wrong");
            }
            Account a = new Account(store, rec, c.origin);
            Store.Session s = store.openSession(a.msisdn());
            return withSession(Reply.flat(loginData(a, s)), s);
        });

        Router.Handler refresh = c -> {
            Store.Session s = store.sessionByRefresh(c.form("refreshToken"));
            if (s == null) throw ApiError.of(ApiError.Kind.REFRESH, "unknown refresh token");
            if (s.ended) {
                store.close(s);
                throw ApiError.of(ApiError.Kind.SESSION_ENDED, "the session was ended");
            }
            store.issue(s);
            Account a = new Account(store, store.customer(s.msisdn), c.origin);
            return withSession(Reply.flat(loginData(a, s)), s);
        };
        r.post("reauthenticate", NONE, refresh);
        r.post("reauthenticate/{x}", NONE, refresh);

        r.get("authenticate/logout", NONE, c -> {
            Store.Session s = store.session(c.q("id_token_hint"));
            if (s != null) store.close(s);
            return Reply.done().header("Set-Cookie", "_OTO_SID_JWT=; Path=/; Max-Age=0");
        });

        r.get("password-reset/options", NONE, c -> {
            String msisdn = Store.normalize(c.q("msisdn"));
            if (msisdn.length() < 8) throw ApiError.field("msisdn", "value_mismatch", "not a mobile number");
            JsonObject rec = store.customer(msisdn);
            if (rec == null) {
                return Reply.flat(Json.obj("email", false, "sms", false, "birthday", false, "sim_activation_needed", false,
                        "no_account", true, "email_shortened", "", "msisdn", msisdn, "msisdn_shortened", shorten(msisdn)));
            }
            Account a = new Account(store, rec, c.origin);
            String email = Json.str(a.data(), "email");
            return Reply.flat(Json.obj(
                    "email", !email.isEmpty() && "successful".equals(Json.str(rec, "email_validation")),
                    "sms", !Json.bool(a.sim(), "passivated"),
                    "birthday", !Json.str(a.data(), "birthdate").isEmpty(),
                    "sim_activation_needed", !"active".equals(Json.str(a.sim(), "status")),
                    "no_account", false,
                    "email_shortened", shortenEmail(email),
                    "msisdn", a.msisdn(),
                    "msisdn_shortened", shorten(a.msisdn())));
        });

        r.post("password-reset/sms", NONE, c -> sendCode(store, c, "sms"));
        r.post("password-reset/email", NONE, c -> sendCode(store, c, "email"));

        r.post("password-reset/set", NONE, c -> {
            String token = c.form("token");
            String password = Json.str(c.body(), "password");
            JsonObject code = null;
            for (JsonObject m : store.outbox) {
                if (!token.isEmpty() && token.equalsIgnoreCase(Json.str(m, "code")) && !Json.bool(m, "used")
                        && System.currentTimeMillis() < Json.dbl(m, "expires_at")) code = m;
            }
            if (code == null) throw ApiError.field("token", "value_mismatch", "unknown or expired code");
            JsonObject rec = store.customer(Json.str(code, "msisdn"));
            LocalDate birth = Account.parseDate(Json.str(rec.getAsJsonObject("customer"), "birthdate"));
            String given = c.form("birthday");
            new ApiError.Form()
                    .check(given.isEmpty() || birth == null || birth.equals(Account.parseDate(given)), "birthday", "value_mismatch", "birthday does not match")
                    .check(passwordOk(store, password), "password", "value_mismatch", "password does not meet the rules")
                    .throwIfInvalid();
            rec.addProperty("password", password);
            code.addProperty("used", true);
            store.closeAll(Json.str(code, "msisdn"));
            return Reply.done();
        });

        r.post("msisdn/{m}/change-password", SESSION, c -> {
            String old = Json.str(c.body(), "old");
            String neu = Json.str(c.body(), "new");
            new ApiError.Form()
                    .check(old.equals(Json.str(c.customer, "password")), "old", "value_mismatch", "current password is wrong")
                    .check(passwordOk(store, neu), "new", "value_mismatch", "password does not meet the rules")
                    .check(!neu.equals(old), "new", "same_as_old", "the new password equals the old one")
                    .throwIfInvalid();
            c.customer.addProperty("password", neu);
            return Reply.done();
        });

        r.get("validation/rules", NONE, c -> Reply.wrappedList(Json.list(store.content(), "validation_rules").deepCopy()));
    }

    static JsonObject loginData(Account a, Store.Session s) {
        JsonObject d = a.data();
        boolean incomplete = Json.str(d, "email").isEmpty() || Json.str(d, "birthdate").isEmpty();
        return Json.obj("token", s.token, "refreshToken", s.refresh, "msisdn", a.msisdn(), "userType", a.userType(),
                "name", a.name(), "incomplete", incomplete, "phone_number", Json.str(d, "phone_number"),
                "brand", Json.str(a.store.settings(), "brand"), "avatar_id", Json.str(d, "avatar_id"),
                "avatar_url", a.avatarUrl(), "contract_state", Json.str(d, "contract_state"),
                "scope", String.join(" ", a.scopes()));
    }

    private static Reply withSession(Reply reply, Store.Session s) {
        return reply.header("X-Nonce", s.nonce).header("Set-Cookie", "_OTO_SID_JWT=" + s.token + "; Path=/; HttpOnly");
    }

    private static Reply sendCode(Store store, Call c, String channel) {
        String msisdn = Store.normalize(c.form("msisdn"));
        JsonObject rec = store.customer(msisdn);
        if (rec == null) throw ApiError.field("msisdn", "unknown", "no customer with this number");
        String email = Json.str(rec.getAsJsonObject("customer"), "email");
        if (channel.equals("email") && email.isEmpty()) throw ApiError.field("msisdn", "no_email", "no e-mail address on file");
        int cooldown = Json.num(store.settings(), "reset_code_cooldown_seconds");
        long now = System.currentTimeMillis();
        for (JsonObject m : store.outbox) {
            if (msisdn.equals(Json.str(m, "msisdn")) && channel.equals(Json.str(m, "channel"))
                    && now - Json.dbl(m, "sent_at") < cooldown * 1000L) {
                throw ApiError.of(ApiError.Kind.COOLDOWN, "a code was sent less than " + cooldown + " s ago");
            }
        }
        String code = channel.equals("sms")
                ? "EL-" + String.format("%06d", store.randomInt(1_000_000))
                : store.hex(16);
        String text = channel.equals("sms")
                ? "Dein Code zum Zurücksetzen des Passworts: " + code
                : "Link zum Zurücksetzen des Passworts: elralia://app/passwort-vergessen?email_token=" + code;
        store.outbox.add(Json.obj("channel", channel, "msisdn", msisdn, "to", channel.equals("sms") ? msisdn : email,
                "code", code, "text", text, "sent_at", now,
                "expires_at", now + 1000L * Json.num(store.settings(), "reset_code_ttl_seconds"), "used", false));
        return Reply.flat(Json.obj("cooldown", cooldown));
    }

    static boolean passwordOk(Store store, String password) {
        if (password == null || password.isEmpty()) return false;
        JsonObject rule = Json.find(Json.list(store.content(), "validation_rules"), "id", "password");
        if (rule == null) return true;
        for (JsonObject k : Json.objects(rule.getAsJsonArray("constraints"))) {
            if ("regex".equals(Json.str(k, "type")) && !Pattern.compile(Json.str(k, "pattern")).matcher(password).matches()) return false;
        }
        return true;
    }

    static String shorten(String msisdn) {
        return msisdn.length() <= 6 ? msisdn : msisdn.substring(0, 4) + "*".repeat(msisdn.length() - 6) + msisdn.substring(msisdn.length() - 2);
    }

    static String shortenEmail(String email) {
        int at = email.indexOf('@');
        return at < 1 ? "" : email.charAt(0) + "***" + email.substring(at);
    }
}
