/*
 * Holds the consent texts returned under "texts" and lets callers look one up by consent type.
 * Each ConsentMetaText carries a type, text, hash and a JSON notes object.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.JsonObject
import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
@ApiModel
class GDPRConsentMeta(metaTextList: List<ConsentMetaText>) : RequestData() {
    @Expose
    @SerializedName("texts")
    private val metaTextList = metaTextList

    @Keep
    class ConsentMetaText(
        consentType: String,
        text: String,
        hash: String,
        notes: JsonObject
    ) {
        @Expose
        @SerializedName("consent_type")
        val consentType: String = consentType

        @Expose
        @SerializedName("text")
        val text: String = text

        @SerializedName("hash")
        val hash: String = hash

        @SerializedName("notes")
        val notes: JsonObject = notes
    }

    /**
     * Scans in list order and returns the first entry with an equal consent type, or null when
     * none matches.
     */
    fun getText(consentType: String?): ConsentMetaText? {
        return metaTextList.firstOrNull { it.consentType == consentType }
    }
}
