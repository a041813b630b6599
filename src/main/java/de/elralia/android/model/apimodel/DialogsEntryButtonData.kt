/*
 * The title, URL and external flag of one dialog button, as Gson maps it from JSON.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class DialogsEntryButtonData(
    @SerializedName("title") private val mTitle: String,
    @SerializedName("url") private val mUrl: String,
    @SerializedName("external") private val mExternal: Boolean
)
