// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP answer. The JSON factories follow the envelopes the app's converter accepts:
 * flat objects, the double "data" envelope for list models, and exact model shapes.
 */
final class Reply {
    final int status;
    final String type;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    static JsonObject emptyMeta() {
        return Json.obj("messages", new JsonArray(), "events", new JsonArray());
    }

    static Reply json(int status, JsonElement e) {
        return new Reply(status, "application/json; charset=utf-8", Json.GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    /** A model sent flat, with an empty meta added. */
    static Reply flat(JsonObject model) {
        if (!model.has("meta")) model.add("meta", emptyMeta());
        return json(200, model);
    }

    /** A list model whose own field is "data": {"data":{"data":[...]},"meta":{...}}. */
    static Reply wrappedList(JsonArray items) {
        return wrapped(Json.obj("data", items));
    }

    /** {"data":{...},"meta":{...}} */
    static Reply wrapped(JsonObject inner) {
        return json(200, Json.obj("data", inner, "meta", emptyMeta()));
    }

    /** The model's exact shape, nothing added. */
    static Reply exact(JsonElement model) {
        return json(200, model);
    }

    /** A RequestData answer: only meta, optionally with events. */
    static Reply done(String... events) {
        JsonObject meta = emptyMeta();
        for (String e : events) meta.getAsJsonArray("events").add(Json.obj("type", e));
        return json(200, Json.obj("meta", meta));
    }

    static Reply error(ApiError e) {
        return json(e.kind.status, e.body());
    }

    static Reply bytes(String type, byte[] body) {
        return new Reply(200, type, body);
    }

    static Reply text(String type, String body) {
        return bytes(type, body.getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String title, String bodyHtml) {
        String page = "<!doctype html><html lang=\"de\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>"
                + bodyHtml + "</body></html>";
        return text("text/html; charset=utf-8", page);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
