/*
 * Parses ErrorData with a new default Gson and ignores the requested type and the context; a
 * parsing exception is printed and the method returns null instead of throwing.
 */
package de.elralia.android.model.apimodel.adapter

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import de.elralia.android.model.apimodel.ErrorData
import java.lang.reflect.Type

class ErrorDataAdapter : JsonDeserializer<ErrorData> {

    override fun deserialize(json: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): ErrorData? {
        var requestData: ErrorData? = null

        try {

            val gson = Gson()

            requestData = gson.fromJson(json, ErrorData::class.java) as ErrorData?

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A JSON null input also yields null.
        return requestData
    }
}
