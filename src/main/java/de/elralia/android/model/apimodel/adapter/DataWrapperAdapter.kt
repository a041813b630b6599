/*
 * Unwraps API envelopes into RequestData. When the top-level object has a non-null "data" member,
 * that member is parsed as the requested type and the envelope's meta is copied onto the result.
 * Otherwise the whole object is parsed as is. Non-object input, or any exception while parsing,
 * yields null; the exception is only printed.
 */
package de.elralia.android.model.apimodel.adapter

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import de.elralia.android.model.apimodel.RequestData
import java.lang.reflect.Type

class DataWrapperAdapter : JsonDeserializer<RequestData> {

    override fun deserialize(json: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): RequestData? {
        var requestData: RequestData? = null

        try {
            // A plain Gson is used instead of the context, so this deserializer is not re-entered
            // when the same type is parsed below.
            val gson = Gson()
            if (json.isJsonObject) {
                val dataElement = json.asJsonObject.get("data")

                // A missing key and an explicit JSON null take the same path, and both branches
                // parse the whole object.
                if (dataElement == null || dataElement is JsonNull) {
                    requestData = if (dataElement != null)
                        (gson.fromJson(
                            json,
                            type
                        ) as RequestData?)
                    else
                        gson.fromJson(json, type)

                } else {
                    // Parse the wrapped "data" element and keep the meta of the surrounding envelope
                    requestData = gson.fromJson(
                        dataElement,
                        type
                    ) as RequestData?

                    val meta = gson.fromJson(json, RequestData::class.java)

                    requestData?.meta = meta.meta

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return requestData
    }

}
