/*
 * Turns an element into a FormFieldError with a new default Gson, so adapters registered on the
 * outer Gson are not consulted; the type and context arguments are never read.
 */
package de.elralia.android.model.apimodel.adapter

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import de.elralia.android.model.apimodel.FormFieldError
import java.lang.reflect.Type

class FormFieldErrorDataAdapter : JsonDeserializer<FormFieldError> {

    override fun deserialize(json: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): FormFieldError? {
        var requestData: FormFieldError? = null

        try {
            val gson = Gson()
            requestData = gson.fromJson(json, FormFieldError::class.java) as FormFieldError?

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Stays null when parsing throws, since the exception is only printed.
        return requestData
    }
}
