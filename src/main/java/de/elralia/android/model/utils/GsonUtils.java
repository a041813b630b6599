/*
 * Supplies a lazily built shared Gson and two JSON helpers. getGson builds the instance once under
 * the class lock: lenient, with adapters for ErrorData, FormFieldError and JSONObject, plus the
 * model adapters from GsonHelper.addApiModel. flatObject turns nested JSON objects into one map
 * with underscore-joined keys through the recursive multiToLinearJson. parseErrorBody reads a
 * failed Retrofit response's error body into RequestData. Parse failures are printed and yield an
 * empty map or null instead of an exception.
 */
package de.elralia.android.model.utils;

import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.elralia.android.model.apimodel.ErrorData;
import de.elralia.android.model.apimodel.FormFieldError;
import de.elralia.android.model.apimodel.RequestData;
import de.elralia.android.model.apimodel.adapter.ErrorDataAdapter;
import de.elralia.android.model.apimodel.adapter.FormFieldErrorDataAdapter;
import de.elralia.android.model.apimodel.adapter.ObjectDataAdapter;
import de.elralia.android.model.apimodel.adapter.RequestDataAdapter;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.ResponseBody;

import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.Result;

public final class GsonUtils {

    private static Gson sGson;

    private GsonUtils() {

    }

    /**
     * synchronized makes the null check and the creation atomic, so concurrent first callers share
     * one instance.
     */
    public static synchronized Gson getGson() {
        if (sGson == null) {
            sGson = GsonHelper.addApiModel(new GsonBuilder()
                    .setLenient()
                    .registerTypeAdapter(ErrorData.class, new ErrorDataAdapter())
                    .registerTypeAdapter(FormFieldError.class, new FormFieldErrorDataAdapter())
                    .registerTypeAdapter(JSONObject.class, new ObjectDataAdapter())

            ).create();
        }

        return sGson;
    }

    public static HashMap<String, String> flatObject(String jsonString) {
        HashMap<String, String> result = new HashMap<>();

        try {

            // A string that is not a JSON object throws here, and the method returns the empty
            // map.
            JSONObject jsonObject = new JSONObject(jsonString);

            multiToLinearJson(jsonObject, result, 0, "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Nullable
    public static RequestData parseErrorBody(@Nullable Result response) {
        if (response != null && response.response() != null && response.response().errorBody() != null) {
            ResponseBody body = response.response().errorBody();
            JsonParser parser = new JsonParser();
            JsonElement element;
            try {
                BufferedSource source = body.source();
                // Buffers the whole body, then reads a clone of the buffer, so the original bytes
                // stay available to any later reader of the body.
                source.request(Long.MAX_VALUE); // request the entire body.
                element = parser.parse(source.buffer().clone().readString(Charset.forName("UTF-8")));
                return new RequestDataAdapter().deserialize(element, null, null);
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    private static void multiToLinearJson(JSONObject jsonObject, HashMap<String, String> result, int level, String prefix) {
        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // Example: {"a":{"b":1,"c":[2]}} yields a_b → "1" and a_c → "[2]". Only objects are
            // descended into, never arrays. Distinct paths such as "a_b" and a→b produce the same
            // key, and the one iterated later overwrites the other.
            String generatedKey = TextUtils.isEmpty(prefix) ? key : prefix + "_" + key;
            try {
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    multiToLinearJson((JSONObject) value, result, level + 1, generatedKey);
                } else {
                    // A JSON null is stored as the text "null".
                    result.put(generatedKey, value.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
