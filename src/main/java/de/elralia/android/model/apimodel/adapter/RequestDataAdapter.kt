/*
 * Parses any element as the base RequestData class with a new default Gson. The requested type is
 * ignored, so a non-null result is a plain RequestData and never a subclass.
 */
package de.elralia.android.model.apimodel.adapter

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import de.elralia.android.model.apimodel.RequestData
import java.lang.reflect.Type

class RequestDataAdapter : JsonDeserializer<RequestData> {

    /**
     * Here the type and context are nullable, unlike in the other adapters, and neither is read.
     */
    override fun deserialize(json: JsonElement, type: Type?, jsonDeserializationContext: JsonDeserializationContext?): RequestData? {
        var requestData: RequestData? = null

        try {

            val gson = Gson()

            requestData = gson.fromJson(json, RequestData::class.java) as RequestData?

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return requestData
    }
}
