package app.session;

import com.google.gson.JsonObject;

/**
 * Shared parameters and body builder for requests to the upstream API.
 */
public final class RequestParams {

    public static final RequestParams INSTANCE = new RequestParams();

    public static String contractId;
    public static String token;

    public static final int MAX_ATTEMPTS = 8;

    /** Set the contract ID used by request operations. */
    public static final void setContractId(String value) { contractId = value; }

    /** Set the authentication token used by request operations. */
    public static final void setToken(String value) { token = value; }

    /** Assemble the JSON body for upstream requests. */
    public static final JsonObject buildRequestBody() {
        // token and contract_id are read from the static fields and are added as JSON null if
        // their setters have not run.
        JsonObject body = new JsonObject();
        body.addProperty("os", "android");
        body.addProperty("token", token);
        // build_version is sent as a JSON number, version as a string.
        body.addProperty("build_version", 3080100);
        body.addProperty("version", "3.8.1");
        body.addProperty("contract_id", contractId);
        return body;
    }
}
