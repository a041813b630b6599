// Part of the stand-in for the carrier's REST backend, which can't be had here.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** Small helpers over Gson's tree model. */
final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {}

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement e) return e;
        if (v instanceof String s) return new JsonPrimitive(s);
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Collection<?> c) {
            JsonArray a = new JsonArray();
            c.forEach(x -> a.add(el(x)));
            return a;
        }
        if (v instanceof Map<?, ?> m) {
            JsonObject o = new JsonObject();
            m.forEach((k, x) -> o.add(String.valueOf(k), el(x)));
            return o;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** obj("a", 1, "b", "x") */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object x : items) a.add(el(x));
        return a;
    }

    static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    static String str(JsonObject o, String k) {
        return str(o, k, "");
    }

    static String str(JsonObject o, String k, String def) {
        if (!has(o, k)) return def;
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k) {
        return has(o, k) && o.get(k).isJsonPrimitive() ? (int) Math.round(o.get(k).getAsDouble()) : 0;
    }

    static double dbl(JsonObject o, String k) {
        return has(o, k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsDouble() : 0;
    }

    static boolean bool(JsonObject o, String k) {
        if (!has(o, k) || !o.get(k).isJsonPrimitive()) return false;
        JsonPrimitive p = o.getAsJsonPrimitive(k);
        return p.isBoolean() ? p.getAsBoolean() : "true".equalsIgnoreCase(p.getAsString()) || "1".equals(p.getAsString());
    }

    /** The child object under k, created and attached when missing. */
    static JsonObject child(JsonObject o, String k) {
        if (!has(o, k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    /** The child array under k, created and attached when missing. */
    static JsonArray list(JsonObject o, String k) {
        if (!has(o, k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonPrimitive()) out.add(e.getAsString());
        return out;
    }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonObject o : objects(a)) if (value != null && value.equals(str(o, key, null))) return o;
        return null;
    }

    static JsonArray strArray(Collection<String> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    /** A deep copy with every occurrence of "${origin}" in string values replaced. */
    static JsonElement withOrigin(JsonElement e, String origin) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            return s.contains("${origin}") ? new JsonPrimitive(s.replace("${origin}", origin)) : e;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(withOrigin(x, origin)));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(en -> o.add(en.getKey(), withOrigin(en.getValue(), origin)));
            return o;
        }
        return e;
    }
}
