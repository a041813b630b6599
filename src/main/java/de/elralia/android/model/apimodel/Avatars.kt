/*
 * Gson model of an avatar list, each entry holding an id and a URL string; it extends RequestData
 * and carries @Keep so release shrinking keeps its fields.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@ApiModel
@Keep
data class Avatars(
    @SerializedName("avatars")
    @Expose
    val avatars: List<Avatar>
) : RequestData() {
    @Keep
    data class Avatar(
        @SerializedName("id")
        @Expose
        val id: String,
        @SerializedName("url")
        @Expose
        val url: String
    )
}
