/*
 * Bridges Gson's tree model to org.json by writing the element back to a JSON string and parsing
 * that string with JSONObject.
 */
package de.elralia.android.model.apimodel.adapter

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import org.json.JSONObject

class ObjectDataAdapter : JsonDeserializer<JSONObject> {

    override fun deserialize(json: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): JSONObject? {
        var requestData: JSONObject? = null



        try {

            val gson = Gson()

            // Arrays, primitives and JSON null make the JSONObject constructor throw, so the
            // result stays null.
            requestData = JSONObject(gson.toJson(json))

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return requestData
    }
}
