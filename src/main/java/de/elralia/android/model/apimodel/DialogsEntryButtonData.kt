package de.elralia.android.model.apimodel

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as c_2

/**
 * Same title, url and external keys as DialogButtonData, without Parcelable support.
 */
@Keep
class DialogsEntryButtonData(
    @c_2("title") private val mTitle: String,
    @c_2("url") private val mUrl: String,
    @c_2("external") private val mExternal: Boolean
)
