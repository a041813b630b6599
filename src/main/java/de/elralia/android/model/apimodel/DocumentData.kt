/*
 * Gson model of a document whose content arrives as a Base64 string, with the raw bytes exposed
 * through data.
 */
package de.elralia.android.model.apimodel

import android.util.Base64

import de.elralia.android.annotation.ApiModel

import com.google.gson.annotations.SerializedName

@ApiModel
class DocumentData(
    id: String,
    title: String,
    mContent: String,
    type: String,
    uri: String,
    isAlreadyAccessed: Boolean
) : RequestData() {
    @SerializedName("id")
    val id: String = id

    @SerializedName("title")
    val title: String = title

    @SerializedName("content")
    private val mContent: String = mContent

    @SerializedName("type")
    val type: String = type

    @SerializedName("uri")
    val uri: String = uri

    @SerializedName("already_accessed")
    var isAlreadyAccessed: Boolean = isAlreadyAccessed

    /**
     * Decoded again on every access, not cached; Base64.DEFAULT tolerates line breaks, and
     * malformed input throws IllegalArgumentException.
     */
    val data: ByteArray
        get() = Base64.decode(mContent, Base64.DEFAULT)
}
