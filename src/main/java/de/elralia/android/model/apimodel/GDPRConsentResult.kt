/*
 * Models the consent list response, where each entry under "data" describes one consent type with
 * its version, hash, text, active flag and per-channel states. GDPRConsentData looks entries up
 * here by hash to fill in each Channel's consent type.
 */
package de.elralia.android.model.apimodel

import androidx.annotation.Keep
import com.google.gson.JsonObject
import de.elralia.android.annotation.ApiModel
import com.google.gson.annotations.SerializedName

@ApiModel
class GDPRConsentResult(@SerializedName("data") val data: List<GDPRConsentData>) :
    RequestData() {

    /**
     * Returns the first entry whose consent type equals the argument, or null when the list has
     * none.
     */
    fun getText(consentType: String): GDPRConsentData? {
        return data.firstOrNull { it.consentType == consentType }
    }

    @Keep
    inner class GDPRConsentData(
        @SerializedName("id") val id: String,
        @SerializedName("consent_type") val consentType: String,
        @SerializedName("version") val version: String,
        @SerializedName("hash") val hash: String,
        @SerializedName("text") val text: String,
        @SerializedName("config_type") val configType: String,
        @SerializedName("active") var isActive: Boolean,
        @SerializedName("channels") val channels: List<GDPRConsentDataChannels>,
        @SerializedName("notes") val notes: JsonObject
    )

    @Keep
    inner class GDPRConsentDataChannels(
        @SerializedName("ad_channel_type") val adChannelType: String,
        @SerializedName("active") var isActive: Boolean,
        @SerializedName("change_date") val changeDate: String
    )

}
