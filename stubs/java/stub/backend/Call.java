// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One incoming request, with its path parameters and (when authenticated) the session's customer. */
final class Call {
    final String method;
    final String path;
    final Map<String, String> query;
    final Map<String, String> params = new HashMap<>();
    final String origin;
    private final Map<String, List<String>> headers;
    private final byte[] raw;
    private JsonObject body;

    Store.Session session;
    JsonObject customer;

    Call(String method, String path, String rawQuery, Map<String, List<String>> headers, byte[] raw, String origin) {
        this.method = method;
        this.path = path;
        this.query = parseQuery(rawQuery);
        this.headers = headers;
        this.raw = raw;
        this.origin = origin;
    }

    String param(String name) {
        return params.getOrDefault(name, "");
    }

    String q(String name) {
        return query.getOrDefault(name, "");
    }

    String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
        }
        return "";
    }

    /** The JSON body; an empty body counts as {}. */
    JsonObject body() {
        if (body == null) {
            String s = new String(raw, StandardCharsets.UTF_8).trim();
            if (s.isEmpty()) {
                body = new JsonObject();
            } else {
                try {
                    JsonElement e = JsonParser.parseString(s);
                    if (!e.isJsonObject()) throw ApiError.of(ApiError.Kind.BAD_REQUEST, "body must be a JSON object");
                    body = e.getAsJsonObject();
                } catch (com.google.gson.JsonParseException ex) {
                    throw ApiError.of(ApiError.Kind.BAD_REQUEST, "body is not valid JSON");
                }
            }
        }
        return body;
    }

    String form(String field) {
        JsonObject b = body();
        if (b.has(field)) return Json.str(b, field).trim();
        return "";
    }

    /** Fields of an HTML form post (application/x-www-form-urlencoded). */
    Map<String, String> formPost() {
        Map<String, String> f = new LinkedHashMap<>();
        for (String pair : new String(raw, StandardCharsets.UTF_8).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8).trim());
        }
        return f;
    }

    String msisdn() {
        return session == null ? "" : session.msisdn;
    }

    /** Percent-decodes without turning "+" into a space: the app sends tokens with "+" raw. */
    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return q;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            q.put(decode(k), decode(v));
        }
        return q;
    }
}
