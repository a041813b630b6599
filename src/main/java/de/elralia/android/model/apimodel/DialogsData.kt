/*
 * Keeps the raw "data" JSON object and hands out individual dialog entries by name.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep

import com.google.gson.JsonObject

import com.google.gson.annotations.SerializedName

@Keep
class DialogsData(@SerializedName("data") private val dialogData:JsonObject) {
    /**
     * entryName must name a key whose value is a JSON object.
     */
    fun getDialog(entryName:String?):JsonObject = dialogData.get(entryName).getAsJsonObject()
}
