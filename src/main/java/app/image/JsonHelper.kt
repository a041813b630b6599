/*
 * Provides one shared Gson instance and helpers that turn JSON into app objects or flat maps.
 * getGson builds the Gson on its first call, lenient, with adapters for error, form-field and
 * JSONObject types plus whatever GsonConfigurator registers, and returns that same instance
 * afterwards. parseRequestData reads the error body of a failed Retrofit result into RequestData.
 * parseToMap flattens a JSON string into a map with underscore-joined keys through the recursive
 * flattenJson.
 */
package app.image

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import de.elralia.android.model.apimodel.ErrorData
import de.elralia.android.model.apimodel.FormFieldError
import de.elralia.android.model.apimodel.RequestData
import de.elralia.android.model.apimodel.adapter.ErrorDataAdapter
import de.elralia.android.model.apimodel.adapter.FormFieldErrorDataAdapter
import de.elralia.android.model.apimodel.adapter.ObjectDataAdapter
import de.elralia.android.model.apimodel.adapter.RequestDataAdapter
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject
import retrofit2.adapter.rxjava.Result
import java.nio.charset.StandardCharsets

object JsonHelper {
    private lateinit var sGson: Gson

    /**
     * Synchronized so that two threads cannot both find the field uninitialized and build separate
     * instances.
     */
    @JvmStatic
    @Synchronized
    fun getGson(): Gson {
        if (!this::sGson.isInitialized) {
            sGson = GsonConfigurator.registerTypeAdapters(GsonBuilder()
                    .setLenient()
                    .registerTypeAdapter(ErrorData::class.java, ErrorDataAdapter())
                    .registerTypeAdapter(FormFieldError::class.java, FormFieldErrorDataAdapter())
                    .registerTypeAdapter(JSONObject::class.java, ObjectDataAdapter()))
                    .create()
        }
        return sGson
    }

    @JvmStatic
    fun parseRequestData(throwable: Result<*>?): RequestData? {
        // Stays null when there is no response, no error body, or parsing throws; such errors are
        // only printed.
        var requestData: RequestData? = null
        throwable?.response()?.let {
            it.errorBody()?.let { respErr ->
                try {
                    val source = respErr.source()
                    // Requesting Long.MAX_VALUE buffers the whole body, and reading from a clone
                    // leaves the source's own buffer unconsumed.
                    source.request(Long.MAX_VALUE)
                    val buffer: Buffer = source.buffer.clone()

                    // the error body is always read as UTF-8
                    val element = JsonParser.parseString(buffer.readString(StandardCharsets.UTF_8))
                    requestData = RequestDataAdapter().deserialize(element, null, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
        return requestData
    }

    /**
     * Returns an empty map for null, for invalid JSON or for a top level that is not an object.
     * For example, {"a":{"b":1},"c":"x"} gives a_b=1 and c=x.
     */
    fun parseToMap(jsonStr: String?): java.util.HashMap<String, String> {
        val map = java.util.HashMap<String, String>()

        try {
            val obj = jsonStr?.let { JSONObject(it) }
            obj?.let {
                flattenJson(obj, map, 0, "")
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return map
    }

    /**
     * Flatten JSONObject in order to parse Fields
     */
    fun flattenJson(element: JSONObject, flattenedJSOn: HashMap<String, String>, recursionDepth: Int, key: String) {
        element.keys().forEach { mapKey ->

            var nextKey = mapKey

            // eg. key 'aws_member' already contains a key 'aws_member_id'
            if(!TextUtils.isEmpty(key)) {
                nextKey = "${key}_$mapKey"
            }

            try {
                // Only nested objects recurse; arrays, numbers, booleans and JSONObject.NULL are
                // stored through toString, so an array is kept as its JSON text.
                when (val value = element.get(mapKey)){
                    is JSONObject -> flattenJson(value, flattenedJSOn, recursionDepth + 1, nextKey)
                    else -> flattenedJSOn[nextKey] = value.toString()
                }

            } catch (exception: JSONException){
                exception.printStackTrace()
            }
        }

    }
}
