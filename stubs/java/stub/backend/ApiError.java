// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * An error answer in the app's shape: top-level "error" with every string field present,
 * "full_code" set and "form_field_errors" always an array. The textbook carries a text
 * "err_<full_code>" for each kind.
 */
final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    enum Kind {
        BAD_REQUEST(400, "bad_request", "01-00-0000-0000-0400"),
        CREDENTIALS(401, "invalid_credentials", "01-01-0001-0000-0001"),
        TOKEN(401, "invalid_token", "01-01-0001-0000-0002"),
        REFRESH(401, "invalid_refresh_token", "01-01-0001-0000-0003"),
        FORBIDDEN(403, "forbidden", "01-01-0002-0000-0001"),
        SCOPE(403, "missing_scope", "01-01-0002-0000-0002"),
        NOT_FOUND(404, "not_found", "01-00-0000-0000-0404"),
        METHOD(405, "method_not_allowed", "01-00-0000-0000-0405"),
        SESSION_ENDED(406, "session_expired", "01-01-0001-0000-0004"),
        CONFLICT(409, "conflict", "01-02-0001-0000-0001"),
        VALIDATION(422, "validation_failed", "01-02-0002-0000-0001"),
        NOT_ELIGIBLE(422, "not_eligible", "01-03-0001-0000-0001"),
        LOTTERY_PLAYED(422, "lottery_already_played", "01-03-0009-0000-0002"),
        INSUFFICIENT_BALANCE(422, "insufficient_balance", "01-04-0001-0000-0001"),
        PAYMENT_PENDING(422, "payment_pending", "01-04-0002-0000-0001"),
        COOLDOWN(429, "cooldown", "01-01-0003-0000-0001"),
        INTERNAL(500, "internal_error", "01-00-0000-0000-0500"),
        MAINTENANCE(503, "maintenance", "01-00-0000-0000-0503");

        final int status;
        final String code;
        final String fullCode;

        Kind(int status, String code, String fullCode) {
            this.status = status;
            this.code = code;
            this.fullCode = fullCode;
        }
    }

    final Kind kind;
    private final JsonArray fields = new JsonArray();

    ApiError(Kind kind, String reason) {
        super(reason);
        this.kind = kind;
    }

    static ApiError of(Kind kind, String reason) {
        return new ApiError(kind, reason);
    }

    /** A 422 carrying one field error. */
    static ApiError field(String field, String type, String message) {
        return new ApiError(Kind.VALIDATION, message).and(field, type, message);
    }

    ApiError and(String field, String type, String message) {
        fields.add(Json.obj("field", field, "type", type, "debug_message", message));
        return this;
    }

    boolean hasFields() {
        return fields.size() > 0;
    }

    JsonObject body() {
        JsonObject error = Json.obj(
                "reason", getMessage() == null ? "" : getMessage(),
                "code", kind.code,
                "full_code", kind.fullCode,
                "status", kind.status,
                "debug_detail", "",
                "domain", "stub",
                "debug_trace", "",
                "debug_hint", "",
                "form_field_errors", fields.deepCopy());
        return Json.obj("error", error, "meta", Reply.emptyMeta());
    }

    /** Collects field errors of one form and throws them together. */
    static final class Form {
        private final ApiError error = new ApiError(Kind.VALIDATION, "form has invalid fields");

        Form check(boolean ok, String field, String type, String message) {
            if (!ok) error.and(field, type, message);
            return this;
        }

        void throwIfInvalid() {
            if (error.hasFields()) throw error;
        }
    }
}
